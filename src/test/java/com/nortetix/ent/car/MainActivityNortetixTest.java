/*
 * Drives MainActivityNortetix through the calls Unity makes and checks, in order, the messages
 * UnityPlayer records for the object name registered in setUp. Each test starts PlatformServer,
 * resets it, empties the message list and clears the login history. next() reads recorded messages
 * one at a time through the read index, so every message a test causes must be consumed in order.
 * A test shows that nothing else was sent by comparing read with the list size. SDK screens open
 * through screen(), which idles the main looper and launches what the game asked for; close()
 * finishes them, and tearDown closes any screen a test left open.
 */
package com.nortetix.ent.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.clearHistory;
import static support.Sdk.click;
import static support.Sdk.launch;
import static support.Sdk.payOnPage;
import static support.Sdk.shown;
import static support.Sdk.type;
import static support.Sdk.until;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortetix.car.nortetix.R;
import com.unity3d.player.UnityPlayer;
import com.yw.platform.ControlCenterActivity;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.view.YWFloatMenuView;
import com.yw.platform.view.YWInnerLoginView;
import com.yw.platform.view.YWInnerQuickRegView;
import com.yw.platform.view.YWUnameAndPwdEditView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformServer;
import support.Sdk;

/** The Unity bridge: its methods called as Unity calls them, the messages Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNortetixTest {
	/**
	 * The game activity, fully set up before each test; most tests call the bridge through it.
	 */
	private MainActivityNortetix unity;
	/**
	 * The SDK screen opened by screen(), or null once close() has run; tearDown checks it to know
	 * whether a screen is still open.
	 */
	private ActivityController<ControlCenterActivity> screen;
	/**
	 * Index of the next unread message in UnityPlayer.messages. JUnit builds a new instance for
	 * each test method, so it starts at zero every time.
	 */
	private int read;

	@Before
	public void setUp() {
		// start() comes before reset() because several tests stop the server, and each test needs
		// it running from the same state.
		PlatformServer.start();
		PlatformServer.reset();
		// The list is static and shared by all tests, so it is emptied here to line up with read
		// starting at zero.
		UnityPlayer.messages.clear();
		YWCallBackListener.mExitPlatformListener = null; // static: may be left by an earlier test
		unity = Robolectric.buildActivity(MainActivityNortetix.class).setup().get();
		// Every expected message begins with this name, as in "GameSDK.onLogin(success)".
		unity.RegisterRevU3DMsgObjName("GameSDK");
		clearHistory(unity); // the SDK's database helper is a static singleton
	}

	@After
	public void tearDown() {
		// Starts the server again in case the test stopped it, before any leftover screen is
		// closed.
		PlatformServer.start();
		if (screen != null) {
			close();
		}
	}

	/** the next message Unity receives, as "object.method(message)" */
	private String next() {
		// Waits through until() for a message beyond read, then returns it and advances read by
		// one, so each message is returned exactly once.
		until(() -> UnityPlayer.messages.size() > read);
		return UnityPlayer.messages.get(read++);
	}

	private void init(boolean autoLogin) {
		// The orientation argument 1 is the landscape value that
		// initReportsOkFailedOrNetworkFailed checks. The only message expected afterwards is a
		// successful init.
		unity.initSDK(PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY, false, 1, autoLogin);
		assertEquals("GameSDK.onSDKInitialized(ok)", next());
	}

	/** starts the SDK screen the game was asked to start, as Android would */
	private YWFrameInnerView screen() {
		// The looper is idled first so any start the game posted has run before launch() picks up
		// the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		screen = launch(unity);
		// Returns the inner view the screen shows, so callers can check its type and click inside
		// it.
		return shown();
	}

	/** the screen closes (finished by the SDK or left by the player) */
	private void close() {
		// Idling after finish lets the callbacks that closing triggers, such as login_cancel,
		// arrive before the next assertion.
		Sdk.finish(screen);
		screen = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void quickRegLogin() {
		unity.login();
		YWFrameInnerView quickReg = screen();
		assertTrue(quickReg instanceof YWInnerQuickRegView);
		// One click both registers a guest and logs in, as the success message read next confirms.
		quickReg.findViewById(R.id.yw_quick_reg).performClick();
		assertEquals("GameSDK.onLogin(success)", next());
		close();
	}

	private void loginAs(YWFrameInnerView login, String name, String pwd) {
		// Fills the account and password fields of the login view, then presses its login button;
		// the answer comes back as a message.
		type(login, R.id.yw_account_login_account, name);
		type(login, R.id.yw_account_login_password, pwd);
		login.findViewById(R.id.yw_account_login_log).performClick();
	}

	@Test
	public void initReportsOkFailedOrNetworkFailed() {
		// A wrong key is answered with failed and a stopped server with network_failed, each as
		// its own message before the good init succeeds.
		unity.initSDK(PlatformServer.DEMO_APP_ID, "other_key", false, 1, false);
		assertEquals("GameSDK.onSDKInitialized(failed)", next());
		PlatformServer.stop();
		unity.initSDK(PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY, false, 1, false);
		assertEquals("GameSDK.onSDKInitialized(network_failed)", next());
		PlatformServer.start();
		init(false);
		// the orientation asked for (1, landscape) is the one the SDK screens take
		unity.login();
		screen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
	}

	@Test
	public void loginReportsSuccessKeyInvalidFailedAndCancel() {
		unity.login();
		// Calling login before init reports login_app_key_invalid rather than opening a screen.
		assertEquals("GameSDK.onLogin(login_app_key_invalid)", next());
		init(false);
		quickRegLogin();
		assertTrue(unity.isLogined());
		assertFalse(unity.isAutoLogin()); // as initSDK asked, though the SDK turns it on at login
		assertTrue(unity.getUserIsTourist());
		assertTrue(unity.getUid() > 0);
		// The session id must match the one the server last issued for this account.
		assertEquals(PlatformServer.lastSessionId(unity.getAccount()), unity.getSessionId());

		// with a login history and no auto-login, login shows the login screen
		unity.login();
		YWFrameInnerView login = screen();
		assertTrue(login instanceof YWInnerLoginView);
		loginAs(login, unity.getAccount(), "wrong_pwd");
		assertEquals("GameSDK.onLogin(login_failed)", next());
		// the screen closes while the login is under way
		loginAs(login, unity.getAccount(), "wrong_pwd");
		// The screen is closed before the second wrong-password answer comes back, and this must
		// report login_cancel.
		close();
		assertEquals("GameSDK.onLogin(login_cancel)", next());
		// Gives the late login answer 500 ms to arrive; the equality below proves it sent no
		// further message to Unity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(read, UnityPlayer.messages.size());
	}

	@Test
	public void logoutResetsOrKeepsAutoLogin() {
		// With auto-login asked for at init, logout(false) clears uid, account and session but
		// keeps auto-login on.
		init(true);
		quickRegLogin();
		assertTrue(unity.isAutoLogin());
		unity.logout(false);
		assertEquals("GameSDK.onLogout(logout_success)", next());
		assertFalse(unity.isLogined());
		assertNull(unity.getSessionId());
		assertNull(unity.getAccount());
		assertEquals(0, unity.getUid());
		assertTrue(unity.isAutoLogin());
		// auto-login: no screen
		unity.login();
		assertEquals("GameSDK.onLogin(success)", next());
		// logout(true), by contrast, turns auto-login off.
		unity.logout(true);
		assertEquals("GameSDK.onLogout(logout_success)", next());
		assertFalse(unity.isAutoLogin());
	}

	@Test
	public void switchAccountLogsInAnotherOrRestarts() {
		// The second account is added before init so the switch can log in with it; its uid is
		// compared after the switch.
		long uid = PlatformServer.addAccount("player02", "secret02");
		init(true);
		quickRegLogin();
		// switchAccount(false) first reports user_switch_account, then opens a login screen where
		// the other account logs in.
		unity.switchAccount(false);
		assertEquals("GameSDK.onSwitchAccount(user_switch_account)", next());
		loginAs(screen(), "player02", "secret02");
		assertEquals("GameSDK.onSwitchAccount(switch_account_success)", next());
		close();
		assertEquals(uid, unity.getUid());
		assertFalse(unity.getUserIsTourist());
		assertTrue(unity.isAutoLogin());

		// switchAccount(true) instead reports restart, starts com.yw.platform.MainActivity and
		// finishes the game activity.
		unity.switchAccount(true);
		assertEquals("GameSDK.onSwitchAccount(restart)", next());
		Intent restart = shadowOf(unity).getNextStartedActivity();
		assertEquals(com.yw.platform.MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(unity.isFinishing());
	}

	/** the pay centre's Alipay page: the page the stand-in serves answers through payInterface, as its script does */
	private void payOnWebPage() throws Exception {
		unity.pay(10, "元宝", "order-1", 5, "desc", "s1", "c1", "c2", "c3");
		// Picks Alipay, then its button, and pays on the first child of the yw_game_main view
		// group, which is cast to WebView.
		View alipay = click(screen(), R.id.yw_pay_way_alipay);
		payOnPage((WebView) ((ViewGroup) click(alipay, R.id.yw_alipay_button).findViewById(R.id.yw_game_main))
				.getChildAt(0));
		// Closed each time so the next pay call opens a fresh screen.
		close();
	}

	@Test
	public void payReportsFailedSuccessOrCancel() throws Exception {
		init(false);
		quickRegLogin();
		payOnWebPage();
		// An unmarked order answers failed; markNextOrderPaid makes the next attempt answer
		// success.
		assertEquals("GameSDK.onPay(failed)", next());
		PlatformServer.markNextOrderPaid();
		payOnWebPage();
		assertEquals("GameSDK.onPay(success)", next());
		// Opening the pay screen and closing it without paying must report cancel and leave no
		// other message unread.
		unity.pay(10, "元宝", "order-2", 5, "desc", "s1", "c1", "c2", "c3");
		screen();
		close();
		assertEquals("GameSDK.onPay(cancel)", next());
		assertEquals(read, UnityPlayer.messages.size());
	}

	@Test
	public void floatIconBindQuitAndScreenOff() {
		init(false);
		quickRegLogin();
		unity.openFloatIcon();
		shadowOf(Looper.getMainLooper()).idle();
		// The static YWFloatMenuView.win holds the icon view; whether it is attached to a window
		// tells whether the icon is showing.
		View icon = YWFloatMenuView.win;
		assertTrue(icon.isAttachedToWindow());
		unity.closeFloatIcon();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(icon.isAttachedToWindow());
		// A second close with no icon open shows a toast instead of failing.
		unity.closeFloatIcon();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先创建悬浮按钮", ShadowToast.getTextOfLatestToast());

		// After quitSDK nothing is sent while the bind screen is open; quit_sdk arrives only once
		// that screen closes.
		unity.quitSDK();
		unity.bindAccount();
		assertTrue(screen() instanceof YWUnameAndPwdEditView);
		assertEquals(read, UnityPlayer.messages.size());
		close();
		assertEquals("GameSDK.onQuitSDK(quit_sdk)", next());

		unity.setScreenOff(30);
		shadowOf(Looper.getMainLooper()).idle();
		// setScreenOff takes seconds and the system setting holds milliseconds, so 30 becomes
		// 30000.
		assertEquals(30000, Settings.System.getInt(unity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}

	/** A device that refuses the settings write (no WRITE_SETTINGS permission). */
	public static class NoWriteSettings extends MainActivityNortetix {
		/**
		 * Set to true only after construction, so later calls to getContentResolver throw
		 * SecurityException.
		 */
		boolean denied;

		@Override
		public ContentResolver getContentResolver() {
			if (denied)
				throw new SecurityException("WRITE_SETTINGS not granted");
			return super.getContentResolver();
		}
	}

	@Test
	public void screenOffWithoutTheSettingsPermissionDoesNotCrash() {
		// Built without setup(), so no lifecycle runs. The test passes if neither setScreenOff nor
		// the looper idle lets the exception escape.
		NoWriteSettings game = Robolectric.buildActivity(NoWriteSettings.class).get();
		game.denied = true;
		game.setScreenOff(30);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
