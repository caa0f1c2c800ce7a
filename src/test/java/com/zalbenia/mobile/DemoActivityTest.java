package com.zalbenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Sdk.until;

import com.zalbenia.mobile.model.EncryptType;
import com.zalbenia.mobile.service.HttpService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		// With autoflush on, each println reaches printed at once, where until polls it between
		// looper steps.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		// System.out is process-wide, so it is restored even when the test fails.
		System.setOut(console);
	}

	private JSONObject answer(String prefix) throws Exception {
		// Only the first line with the prefix counts. If none is found it returns null, and the
		// caller's getInt then fails.
		for (String line : printed.toString("UTF-8").split("\n")) {
			if (line.startsWith(prefix)) {
				return new JSONObject(line.substring(prefix.length()));
			}
		}
		return null;
	}

	@Test
	public void demoRegistersAFreshNameAndLogsInOnceDemouserExists() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> printed.toString().contains("register result: ") && printed.toString().contains("login result: "));
		assertEquals(1, answer("register result: ").getInt("status"));
		assertTrue(answer("login result: ").getInt("status") != 1);

		new HttpService().register("demouser", "demouser", EncryptType.no);
		// Clearing the buffer makes answer read the second run's login line, not the failed one
		// printed first.
		printed.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> printed.toString().contains("login result: "));
		assertEquals(1, answer("login result: ").getInt("status"));
	}

	@Test
	public void loginChecksThePasswordAsItWasEncrypted() throws Exception {
		HttpService service = new HttpService();
		assertEquals(1, new JSONObject(service.register("md5user", "secret", EncryptType.md5)).getInt("status"));
		assertEquals(1, new JSONObject(service.login("md5user", "secret", EncryptType.md5)).getInt("status"));
		// The right password sent unhashed is refused, so the server compares against the form
		// stored at registration.
		assertTrue(new JSONObject(service.login("md5user", "secret", EncryptType.no)).getInt("status") != 1);
		assertTrue(new JSONObject(service.login("md5user", "wrong", EncryptType.md5)).getInt("status") != 1);
	}
}
