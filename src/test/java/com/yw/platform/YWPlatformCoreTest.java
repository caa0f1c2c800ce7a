/*
 * Calls YWPlatform and the Sdk helpers directly on the application context, with no game screen,
 * and checks return codes, getters and what PlatformServer recorded. setUp starts and resets the
 * server and logs out, so each test begins logged out. Callback results are caught in atomic
 * holders and awaited with until(); 99 marks a status not yet answered. Several tests check that
 * PlatformServer.plainRequests() stays empty, or stop the server to get the network-failure codes.
 * The crash tests replace the default uncaught-exception handler and restore it in finally.
 */
package com.yw.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.init;
import static support.Sdk.login;
import static support.Sdk.quickReg;
import static support.Sdk.until;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.nortetix.car.nortetix.R;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.utils.HttpClientApi;
import com.yw.platform.utils.SavingFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlatformServer;
import support.Sdk;

/** The SDK calls that need no screen, through YWPlatform against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YWPlatformCoreTest {
	/**
	 * Shared singleton: login state carries between tests unless setUp clears it.
	 */
	private final YWPlatform sdk = YWPlatform.getInstance();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		// Ends any session a previous test left, using the variant that leaves the auto-login
		// setting as it is.
		sdk.ywLogout(YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, ctx);
	}

	/**
	 * Holds a throwable raised on another thread or passed to a default handler, since such an
	 * exception would not fail the test by itself.
	 */
	private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();

	private int reg(String user, String pwd) throws Exception {
		// Every registration uses the same email, so only name and password vary across the codes
		// checked.
		return Sdk.reg(ctx, user, pwd, "user@mail.example");
	}

	@Test
	public void demoShowsSplashThenMainScreenAndInitIsAnswered() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The main screen's views are absent at first; after 100 ms of looper time they are
			// shown.
			assertNull(demo.findViewById(R.id.enter));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(demo.findViewById(R.id.enter).isShown() && demo.findViewById(R.id.show_menu).isShown());
			// Init completion is seen only through the printed listener line with code 0.
			until(() -> out.toString().contains("OnInitCompleteListener: code =0|"));
			// processLoading runs on its own thread; anything it throws is recorded, and the
			// recorded value must still be null after join.
			Thread loading = new Thread(demo::processLoading);
			loading.setUncaughtExceptionHandler((t, e) -> failure.set(e));
			loading.start();
			loading.join();
			assertNull(failure.get());
		} finally {
			System.setOut(console);
		}
		assertEquals("[]", PlatformServer.plainRequests().toString());
		// A wrong key gives -101, and with the server stopped init gives -3.
		assertEquals(-101, init(ctx, PlatformServer.DEMO_APP_ID, "NOT_THE_KEY"));
		PlatformServer.stop();
		assertEquals(-3, init(ctx, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
	}

	@Test
	public void loginWithNameAndPassword() {
		long uid = PlatformServer.addAccount("alice01", "secret1");
		// A wrong password gives -9 and leaves no login; the right one gives 0, and the getters
		// then match the account.
		assertEquals(-9, login(ctx, "alice01", "wrong01"));
		assertFalse(sdk.isLogined(ctx));
		assertEquals(0, login(ctx, "alice01", "secret1"));
		assertEquals(PlatformServer.lastSessionId("alice01"), sdk.ywGetSessionId());
		assertEquals(uid, sdk.ywGetUid());
		assertEquals("alice01", sdk.ywGetAccount(ctx));
		assertFalse(sdk.ywGetUserIsTourist());
		// The successful login also puts the account first in the login history.
		assertEquals("alice01", YWControlCenter.getInstance().getHistoryLoginInfo(ctx).get(0).getName());
	}

	@Test
	public void userRegChecksInputThenAsksTheServer() throws Exception {
		// Expected codes: empty name -1, short name -2, empty password -3, short password -4, a
		// name with @ -5. A valid pair gives 0, and registering the same name again gives -6.
		assertEquals(-1, reg("", "secret1"));
		assertEquals(-2, reg("ab", "secret1"));
		assertEquals(-3, reg("newuser1", ""));
		assertEquals(-4, reg("newuser1", "ab"));
		assertEquals(-5, reg("newuser1@", "secret1"));
		assertEquals(0, reg("newuser1", "secret1"));
		assertEquals("newuser1", sdk.ywGetAccount(ctx));
		assertEquals(PlatformServer.lastSessionId("newuser1"), sdk.ywGetSessionId());
		assertEquals(-6, reg("newuser1", "secret2"));
		assertEquals("[]", PlatformServer.plainRequests().toString());
		PlatformServer.stop();
		// With the server stopped, registration gives -100, where init gave -3 in the same case.
		assertEquals(-100, reg("newuser2", "secret1"));
	}

	@Test
	public void quickRegMakesAGuestAndLogsIn() throws Exception {
		assertEquals(0, quickReg(ctx));
		assertEquals(PlatformServer.lastSessionId(sdk.ywGetAccount(ctx)), sdk.ywGetSessionId());
		assertTrue(sdk.isLogined(ctx) && sdk.ywGetUserIsTourist());
		// A guest's uid edit count is 0, while a logged-out user or a named account reads 1.
		assertEquals(0, sdk.ywGetUidEditCount());
		PlatformServer.stop();
		assertEquals(-100, quickReg(ctx));
	}

	@Test
	public void sessionIsValidUntilLogoutSession() {
		PlatformServer.addAccount("bob0001", "secret1");
		assertEquals(0, login(ctx, "bob0001", "secret1"));
		// 99 is a value no answer takes here, so a change means the callback ran; getAndSet(99)
		// rearms the holder for the next check.
		final AtomicInteger status = new AtomicInteger(99), logout = new AtomicInteger(99);
		YWCallBackListener.OnLoginStatusListener check = new YWCallBackListener.OnLoginStatusListener() {
			public void finishLogoutProcess(int c) {
				status.set(c);
			}
		};
		sdk.checkLoginStatus(ctx, check);
		until(() -> status.get() != 99);
		// 0 while the session is live.
		assertEquals(0, status.getAndSet(99));
		assertEquals("[]", PlatformServer.plainRequests().toString());
		sdk.logoutSession(ctx, new YWCallBackListener.OnLogoutSessionListener() {
			public void finishLogoutProcess(int c) {
				logout.set(c);
			}
		});
		until(() -> logout.get() != 99);
		assertEquals(0, logout.get());
		// Ending the session clears it on the server as well as the local login.
		assertNull(PlatformServer.lastSessionId("bob0001"));
		assertFalse(sdk.isLogined(ctx));
		sdk.checkLoginStatus(ctx, check);
		until(() -> status.get() != 99);
		// The same check answers 1 once the session has ended.
		assertEquals(1, status.getAndSet(99));

		// Rearmed so the wait below sees the second answer and not the first.
		logout.set(99);
		sdk.logoutSession(ctx, new YWCallBackListener.OnLogoutSessionListener() {
			public void finishLogoutProcess(int c) {
				logout.set(c);
			}
		});
		until(() -> logout.get() != 99);
		assertEquals(1, logout.get()); // no session to end
		PlatformServer.stop();
		// With the server stopped, the status check also answers 1.
		sdk.checkLoginStatus(ctx, check);
		until(() -> status.get() != 99);
		assertEquals(1, status.get());
	}

	@Test
	public void logoutAutoLoginGettersAndCookie() {
		assertFalse(sdk.isLogined(ctx));
		assertEquals(0, sdk.ywGetUid());
		assertNull(sdk.ywGetSessionId());
		assertNull(sdk.ywGetAccount(ctx));
		assertEquals(1, sdk.ywGetUidEditCount());
		assertEquals("nortetix_V1.2", sdk.ywGetVersion());
		// Auto-login is on at the start and can be turned off; a successful login turns it back
		// on.
		assertTrue(sdk.isAutoLogin(ctx));
		sdk.setAutoLogin(ctx, false);
		assertFalse(sdk.isAutoLogin(ctx));

		PlatformServer.addAccount("carol01", "secret1");
		assertEquals(0, login(ctx, "carol01", "secret1"));
		assertTrue(sdk.isAutoLogin(ctx));
		assertEquals(1, sdk.ywGetUidEditCount());
		String sid = sdk.ywGetSessionId();
		// The cookie list must hold the session cookie as name=value followed by its domain; on
		// failure the message shows the whole list.
		assertTrue(sdk.getCookie(ctx).toString(), sdk.getCookie(ctx).stream().anyMatch(c -> c.startsWith("YWSESSID=" + sid + "; domain=")));
		// The non-reset logout clears the login but keeps auto-login on.
		sdk.ywLogout(YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, ctx);
		assertFalse(sdk.isLogined(ctx));
		assertTrue(sdk.isAutoLogin(ctx));

		assertEquals(0, login(ctx, "carol01", "secret1"));
		// The reset variant clears the session id and turns auto-login off.
		sdk.ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, ctx);
		assertNull(sdk.ywGetSessionId());
		assertFalse(sdk.isAutoLogin(ctx));
	}

	/**
	 * Submits one game step with fixed values, waits for the callback, and returns its code and
	 * message joined by a space.
	 */
	private String step() {
		final AtomicReference<String> got = new AtomicReference<String>();
		sdk.ywStepController(ctx, "002", "双线三区", "小小战士", 2, "角色完成新手任务", "备注",
				new YWCallBackListener.onStepControllerListener() {
					public void finishStepProcess(int code, String msg) {
						got.set(code + " " + msg);
					}
				});
		until(() -> got.get() != null);
		return got.get();
	}

	/**
	 * Same pattern as step(), for the game log call.
	 */
	private String gameLog() {
		final AtomicReference<String> got = new AtomicReference<String>();
		sdk.ywSubmitGameLog(ctx, "002", "双线三区", "10000", "小小战士", "99", "备注",
				new YWCallBackListener.onSubmitGameLogListener() {
					public void finishStepProcess(int code, String msg) {
						got.set(code + " " + msg);
					}
				});
		until(() -> got.get() != null);
		return got.get();
	}

	@Test
	public void gameReportsSucceedOnlyForTheLoggedInUserOfAKnownApp() {
		assertEquals(0, init(ctx, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		// Before any login both reports answer code 1. After login they answer 0, and they answer
		// 1 again once the server runs under another app id and key.
		assertEquals("1 提交出现异常", step());
		assertEquals("1 提交出现异常", gameLog());
		PlatformServer.addAccount("dave001", "secret1");
		assertEquals(0, login(ctx, "dave001", "secret1"));
		assertEquals("0 提交成功", step());
		assertEquals("0 提交成功", gameLog());
		PlatformServer.start("OTHER_APP_ID", "OTHER_APP_KEY");
		assertEquals("1 提交出现异常", step());
		assertEquals("1 提交出现异常", gameLog());
	}

	@Test
	public void uncaughtExceptionAfterInitWritesTheCrashFile() throws Exception {
		assertEquals(0, init(ctx, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		// The exception reaches the handler that init installed, which must write a crash_ file
		// with the message and a stack frame of this class.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		});
		crashing.start();
		crashing.join();
		boolean written = false;
		for (File f : SavingFiles.getCrashExternalRoot().listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// The |= keeps true once any file matches, so other files in the folder do not matter.
			written |= f.getName().startsWith("crash_") && text.contains("IllegalStateException: crash for the log")
					&& text.contains("at " + getClass().getName());
		}
		assertTrue(written);
	}

	@Test
	public void crashIsHandedOnWithoutACrashFolderAndLoggedWithoutAHandler() throws Exception {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// Made accessible through reflection so fresh instances can be created without going
		// through init.
		Constructor<YWApp> make = YWApp.class.getDeclaredConstructor();
		make.setAccessible(true);
		try {
			Thread.setDefaultUncaughtExceptionHandler(null);
			IllegalStateException crash = new IllegalStateException("crash");
			// With no default handler installed, this call must return without throwing.
			make.newInstance().uncaughtException(Thread.currentThread(), crash);
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure.set(e));
			YWApp app = make.newInstance();
			File notAFolder = File.createTempFile("storage", ".file");
			// Pointing external storage at a plain file leaves no crash folder. The crash must
			// then reach the default handler, which records it.
			ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
			assertNull(SavingFiles.getCrashExternalRoot());
			app.uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, failure.get());
		} finally {
			// Puts back the handler that was installed before the test, so later tests keep it.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	@Test
	public void clauseScreenStartsAndSwitchWithoutAnyListenerShowsTheLoginEntry() {
		// what Android checks after onCreate: super.onCreate ran
		assertTrue((Boolean) ReflectionHelpers.getField(Robolectric.buildActivity(YWUserRegClauseActivity.class).create().get(), "mCalled"));
		assertEquals(0, init(ctx, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the static listener makes the switch run with none at all; the game must then
		// start ControlCenterActivity.
		YWCallBackListener.mOnSwitchAccountListener = null;
		sdk.ywSwitchAccount(game, null);
		assertEquals(ControlCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twoMapGetSendsBothMapsEncoded() {
		// The space in the name checks that the parameter maps are URL-encoded when sent.
		PlatformServer.addAccount("erin 01", "secret1");
		HashMap<String, Object> service = new HashMap<String, Object>(), account = new HashMap<String, Object>();
		service.put("m", "appUser");
		service.put("action", "login");
		account.put("uname", "erin 01");
		account.put("pwd", "secret1");
		StringBuilder answer = new StringBuilder();
		// With both maps the login answers status 1; with only the service map, the answer carries
		// status -1.
		assertEquals(200, new HttpClientApi(HttpClientApi.CreateHttpClient()).getRequest("https://passport.example/", service, account, answer, null));
		assertTrue(answer.toString(), answer.toString().contains("\"status\":1"));
		answer.setLength(0);
		assertEquals(200, new HttpClientApi(HttpClientApi.CreateHttpClient()).getRequest("https://passport.example/", service, null, answer, null));
		assertTrue(answer.toString(), answer.toString().contains("\"status\":-1"));
	}
}
