/*
 * Clicks the demo Game activity's buttons in a fixed order and waits for each one to take effect.
 * Effects are seen through the SDK getters, PlatformServer's session record, or the request log
 * printed to standard output. The order matters: logout_session ends the session of the
 * demo_user121 account that reg_user created. quick_user follows, so the last checks see a guest
 * login with auto-login on.
 */
package com.yw.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Sdk.init;
import static support.Sdk.until;

import android.app.Activity;

import com.nortetix.car.nortetix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.PlatformServer;

/** The demo Game's buttons reach the SDK calls they name (the stand-in logs each request it answers). */
@RunWith(RobolectricTestRunner.class)
public class GameButtonsTest {
	/**
	 * A shared instance, so login state can carry in from other tests; the test logs out before
	 * clicking anything.
	 */
	private final YWPlatform sdk = YWPlatform.getInstance();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	/**
	 * performClick returns false when the view has no click listener, so a button without a
	 * handler fails here.
	 */
	private static void click(Activity game, int id) {
		assertTrue(game.findViewById(id).performClick());
	}

	@Test
	public void buttonsReachTheirCalls() throws Exception {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		assertEquals(0, init(game, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
		sdk.ywLogout(YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, game);

		click(game, R.id.reg_user);
		until(() -> "demo_user121".equals(sdk.ywGetAccount(game)));
		click(game, R.id.edit_count);

		PrintStream console = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is swapped for a UTF-8 buffer to catch the server's request log, and
		// restored in finally even if the wait fails.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			click(game, R.id.step_controller);
			click(game, R.id.login_log);
			// Each pattern needs the action and "200 success" on one line; (?s) lets the outer .*
			// span the rest of the log.
			until(() -> out.toString().matches("(?s).*action=gamestep[^\n]*-> 200 success.*")
					&& out.toString().matches("(?s).*action=gameloadlog[^\n]*-> 200 success.*"));
		} finally {
			System.setOut(console);
		}

		click(game, R.id.logout_session);
		until(() -> PlatformServer.lastSessionId("demo_user121") == null && !sdk.isLogined(game));

		click(game, R.id.quick_user);
		until(() -> sdk.isLogined(game));
		assertTrue(sdk.ywGetUserIsTourist());
		assertTrue(sdk.isAutoLogin(game));

		click(game, R.id.logout_account);
		// These are checked at once, without until(), since logout_account ends the login and
		// turns auto-login off.
		assertFalse(sdk.isLogined(game));
		assertFalse(sdk.isAutoLogin(game));
	}
}
