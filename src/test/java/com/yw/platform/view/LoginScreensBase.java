package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Sdk.clearHistory;
import static support.Sdk.init;
import static support.Sdk.launch;
import static support.Sdk.shown;
import static support.Sdk.until;

import android.app.Activity;

import com.nortetix.car.nortetix.R;
import com.yw.platform.ControlCenterActivity;
import com.yw.platform.Game;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;
import support.Sdk;

/** The game host, the SDK initialised against the stand-in, and the steps the login screens' tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginScreensBase {
	protected static final String USER = "player01", PWD = "secret01";

	/** login results the game heard */
	protected final List<Integer> codes = new ArrayList<Integer>();
	protected final YWCallBackListener.OnLoginProcessListener listener = new YWCallBackListener.OnLoginProcessListener() {
		@Override
		public void finishLoginProcess(int code) {
			codes.add(code);
		}
	};
	protected Activity game;
	protected ActivityController<ControlCenterActivity> centre;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		YWControlCenter.getInstance().clearSession();
		YWChangeCenterView.init(null);
		clearHistory(RuntimeEnvironment.getApplication());
		game = Robolectric.buildActivity(Game.class).setup().get();
		assertEquals(0, init(game, PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY));
	}

	/** the next login result */
	protected int code() {
		until(() -> !codes.isEmpty());
		return codes.remove(0);
	}

	/** logs in without a screen, which also makes the login history */
	protected void login(String name, String pwd) {
		assertEquals(0, Sdk.login(game, name, pwd));
	}

	/** opens ControlCenterActivity as the SDK asked to, returns its first screen */
	protected YWFrameInnerView open() {
		centre = launch(game);
		return shown();
	}

	/** ywLogin without history shows quick registration; its login button the login screen */
	protected YWFrameInnerView loginScreen() {
		YWPlatform.getInstance().ywLogin(game, listener);
		YWFrameInnerView quick = open();
		assertTrue(quick instanceof YWInnerQuickRegView);
		quick.findViewById(R.id.yw_login_or_login).performClick();
		YWFrameInnerView login = open();
		assertTrue(login instanceof YWInnerLoginView);
		return login;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
