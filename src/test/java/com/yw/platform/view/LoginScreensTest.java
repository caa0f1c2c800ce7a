/*
 * Tests how ywLogin chooses between failing, quick registration, a silent login and the login
 * screen. The choice depends on whether init succeeded, whether a login history exists and whether
 * auto-login is on. Other tests drive the login screen's input checks, links and back key, the
 * history popup, quick registration as a guest, the demo launcher's enter button and the game's
 * two account-switch buttons. Results reach the listener in order and are taken one at a time with
 * code(); the screens are read through open() and shown(). Starting PlatformServer with other
 * credentials makes init refuse the demo app.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.click;
import static support.Sdk.finish;
import static support.Sdk.init;
import static support.Sdk.shown;
import static support.Sdk.string;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nortetix.car.nortetix.R;
import com.yw.platform.Game;
import com.yw.platform.MainActivity;
import com.yw.platform.YWPlatform;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWSystemControl;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.PlatformServer;

/** ywLogin, the login and quick registration screens, the demo's enter button and switching accounts. */
public class LoginScreensTest extends LoginScreensBase {

	@Test
	public void ywLoginFollowsInitAndHistory() {
		PlatformServer.start("other_app", "other_key");
		// Under the other credentials init returns -101; ywLogin then reports -5 without starting
		// any activity.
		assertEquals(-101, init(game, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		YWPlatform.getInstance().ywLogin(game, listener);
		assertEquals(-5, code());
		assertNull(shadowOf(game).getNextStartedActivity());

		PlatformServer.start();
		assertEquals(0, init(game, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		YWPlatform.getInstance().ywLogin(game, listener);
		// With init accepted and the history cleared in setUp, ywLogin shows quick registration.
		assertTrue(open() instanceof YWInnerQuickRegView);

		PlatformServer.addAccount(USER, PWD);
		login(USER, PWD);
		// This logout keeps the auto-login setting, so the next ywLogin logs in from the history
		// with 0 and opens no screen.
		YWPlatform.getInstance().ywLogout(YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, game);
		YWPlatform.getInstance().ywLogin(game, listener);
		assertEquals(0, code());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(YWPlatform.getInstance().isLogined(game));

		// With auto-login off, the login screen appears instead, filled from the latest history
		// entry.
		YWPlatform.getInstance().setAutoLogin(game, false);
		YWPlatform.getInstance().ywLogin(game, listener);
		YWFrameInnerView login = open();
		assertTrue(login instanceof YWInnerLoginView);
		assertEquals(USER, text(login, R.id.yw_account_login_account));
		assertEquals(PWD, text(login, R.id.yw_account_login_password));
	}

	@Test
	public void loginScreenChecksLinksAndSignsIn() {
		PlatformServer.addAccount(USER, PWD);
		YWFrameInnerView login = loginScreen();
		// Each row holds an account, a password and the expected toast: empty account,
		// two-character account, empty password, two-character password.
		String[][] refused = { { "", PWD, string(R.string.yw_account_null_warning) },
				{ "ab", PWD, string(R.string.yw_account_format_error) }, { USER, "", string(R.string.yw_pwd_null_error) },
				{ USER, "12", string(R.string.yw_pwd_format_error) } };
		for (String[] r : refused) {
			type(login, R.id.yw_account_login_account, r[0]);
			type(login, R.id.yw_account_login_password, r[1]);
			click(login, R.id.yw_account_login_log);
			assertEquals(r[2], toast());
		}
		assertNull(ShadowDialog.getLatestDialog()); // the progress dialog shows only while a request runs
		// Input refused locally reports no login result to the game.
		assertTrue(codes.isEmpty());

		// The account field still holds USER from the last row, so only the password is wrong; the
		// server answers -9 with its mismatch toast.
		type(login, R.id.yw_account_login_password, "wrong99");
		click(login, R.id.yw_account_login_log);
		assertEquals(-9, code());
		assertEquals("用户名与密码不匹配，请重新输入", toast());

		// Each link opens its screen, and back returns to the same login screen instance, not a
		// new one.
		assertTrue(click(login, R.id.yw_account_login_reg) instanceof YWInnerCustomRegisterView);
		YWChangeCenterView.back(centre.get());
		assertTrue(click(shown(), R.id.yw_login_forget_password) instanceof YWInnerFindPasswordView);
		YWChangeCenterView.back(centre.get());
		assertTrue(shown() == login);
		centre.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key on the activity while the login screen shows reports -6 to the game.
		assertEquals(-6, code());

		type(login, R.id.yw_account_login_account, USER); // shown again, the screen refilled its fields from the (empty) history
		type(login, R.id.yw_account_login_password, PWD);
		click(login, R.id.yw_account_login_log);
		assertEquals(0, code());
		// On success the result is 0, the control centre finishes and the SDK holds USER with the
		// session the server last issued for it.
		assertTrue(centre.get().isFinishing());
		assertEquals(USER, YWPlatform.getInstance().ywGetAccount(game));
		assertEquals(PlatformServer.lastSessionId(USER), YWPlatform.getInstance().ywGetSessionId());
	}

	@Test
	public void loginHistoryPopup() {
		PlatformServer.addAccount(USER, PWD);
		PlatformServer.addAccount("player02", PWD);
		// Two logins leave two history entries, so the popup lists two rows.
		login("player02", PWD);
		login(USER, PWD);
		YWPlatform.getInstance().setAutoLogin(game, false);
		YWPlatform.getInstance().ywLogin(game, listener);
		YWFrameInnerView login = open();
		login.findViewById(R.id.yw_login_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Adapter rows = ((ListView) popup.getContentView()).getAdapter();
		assertEquals(2, rows.getCount());
		// a row that offered to delete the other account, recycled for the current one, deletes nothing
		ViewGroup row = (ViewGroup) rows.getView(0, rows.getView(1, null, null), null);
		// performClick returns false only when no click listener ran, so the recycled image has no
		// delete action and the history keeps both entries.
		assertFalse(row.getChildAt(1).performClick()); // its image, whose id the adapter set to the row's index
		assertEquals(2, YWControlCenter.getInstance().getHistoryLoginInfo(game).size());

		click(login, R.id.yw_account_login_reg); // leaving the screen closes the popup
		YWChangeCenterView.back(centre.get());
		assertTrue(shown() == login);
		// Back on the same screen, the more button still opens a popup.
		login.findViewById(R.id.yw_login_more).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void quickRegistrationMakesAGuestAndLogsIn() {
		YWPlatform.getInstance().ywLogin(game, listener);
		// With no history, ywLogin shows quick registration; its button creates a guest account
		// and logs it in.
		click(open(), R.id.yw_quick_reg);
		assertEquals(0, code());
		assertTrue(centre.get().isFinishing());
		String guest = YWPlatform.getInstance().ywGetAccount(game);
		// The account is flagged as a guest, and its session matches the last one the server
		// issued for it.
		assertTrue(YWPlatform.getInstance().ywGetUserIsTourist());
		assertEquals(PlatformServer.lastSessionId(guest), YWPlatform.getInstance().ywGetSessionId());
	}

	@Test
	public void demoEnterButton() throws Exception {
		PlatformServer.addAccount(USER, PWD);
		login(USER, PWD); // the history, with auto-login on
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher's enter button acts only once init has finished, so the test waits for
		// auto-login, the button and init together.
		until(() -> YWPlatform.getInstance().isAutoLogin(demo) && demo.findViewById(R.id.enter) != null
				&& YWControlCenter.getInstance().isAppInit(demo));
		demo.findViewById(R.id.enter).performClick();
		until(() -> shadowOf(game).peekNextStartedActivity() != null);
		// With a history and auto-login on, enter goes straight to Game without showing the login
		// screen.
		assertEquals(Game.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		demo.findViewById(R.id.enter).performClick(); // the demo turned auto-login off: the login screen
		open();
		centre.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Backing out of the login screen opened by enter shows a failure toast.
		until(() -> "登录失败".equals(toast()));

		PlatformServer.start("other_app", "other_key");
		MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> refused.findViewById(R.id.enter) != null);
		refused.findViewById(R.id.enter).performClick();
		// Under refused credentials, enter reports the app as unauthorised.
		until(() -> "应用未授权".equals(toast()));
		// isInitingApp is a private static flag, read by reflection with a null target.
		Field initing = YWSystemControl.class.getDeclaredField("isInitingApp");
		initing.setAccessible(true);
		until(() -> {
			try {
				return !initing.getBoolean(null); // the refused init has ended before the next test inits
			} catch (IllegalAccessException e) {
				// The lambda cannot throw a checked exception, so the access error is rethrown as
				// an assertion failure.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void switchAccountWithAndWithoutRestart() {
		PlatformServer.addAccount(USER, PWD);
		login(USER, PWD);
		Game g = Robolectric.buildActivity(Game.class).setup().get();
		((Button) g.findViewById(R.id.switch_restart)).performClick();
		until(() -> "游戏将重新启动".equals(toast()));
		// The restart button toasts, starts the launcher and finishes the game.
		Intent restart = shadowOf(g).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(g.isFinishing());
		// the restarted launcher's enter button shows the login screen and logs nobody in
		String session = PlatformServer.lastSessionId(USER);
		MainActivity demo = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		until(() -> demo.findViewById(R.id.enter) != null && YWControlCenter.getInstance().isAppInit(demo));
		demo.findViewById(R.id.enter).performClick();
		assertTrue(open() instanceof YWInnerLoginView);
		assertEquals(session, PlatformServer.lastSessionId(USER));
		// The control centre is closed before the second game activity is built.
		finish(centre);

		Game g2 = Robolectric.buildActivity(Game.class).setup().get();
		((Button) g2.findViewById(R.id.switch_no_restart)).performClick();
		until(() -> "玩家将要注销游戏帐号".equals(toast()));
		YWFrameInnerView login = open();
		// Switching without restart logs out and opens the login screen filled with the last
		// account from the history.
		assertEquals(USER, text(login, R.id.yw_account_login_account));
		click(login, R.id.yw_account_login_log);
		until(() -> "新帐号登录成功".equals(toast()));
		// Logging in again toasts success and starts Game once more.
		assertEquals(Game.class.getName(), shadowOf(g2).getNextStartedActivity().getComponent().getClassName());
	}
}
