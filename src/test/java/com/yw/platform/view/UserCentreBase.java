package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.Game;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import support.Await;

/** The demo Game with a logged-out SDK against a fresh stand-in, and the moves the account-centre tests share. */
abstract class UserCentreBase {
	static final String USER = "player01", PWD = "secret01";

	Activity game;
	/** the ControlCenterActivity last opened by open() */
	static ActivityController<ControlCenterActivity> platform;

	@Before
	public void setUp() {
		tearDown();
		PlatformServer.start();
		PlatformServer.reset();
		PlatformServer.addAccount(USER, PWD);
		YWAppInfo info = new YWAppInfo();
		info.setAppId(PlatformServer.DEMO_APP_ID);
		info.setAppKey(PlatformServer.DEMO_APP_KEY);
		info.setCtx(RuntimeEnvironment.getApplication());
		YWPlatform.getInstance().ywInital(info, null);
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	/** The SDK keeps these in statics: a centre or float window left by another test must not catch this one's calls. */
	@After
	public void tearDown() {
		YWChangeCenterView.init(null);
		YWBaseInfo.gIsFloat = false;
		YWBaseInfo.gFloatWindowManager = null;
		YWEditUserInfoView.PWD_QUE_ITEM = 0;
	}

	static int login(String user, String pwd) {
		final int[] code = { 1 };
		YWPlatform.getInstance().ywLogin(RuntimeEnvironment.getApplication(), user, pwd,
				new YWCallBackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int c) {
						code[0] = c;
					}
				});
		until(() -> code[0] != 1);
		return code[0];
	}

	static void login() {
		assertEquals(0, login(USER, PWD));
	}

	static void until(final BooleanSupplier c) {
		Await.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return c.getAsBoolean();
		});
	}

	/** The screen on top once the 10 ms switch has run. */
	static YWFrameInnerView shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return YWChangeCenterView.getManagerChanges().getCurrentContentView();
	}

	/** Opens ControlCenterActivity as the SDK asked the game (or another activity) to, on the view asked for. */
	static YWFrameInnerView open(Activity from, int viewId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(viewId, intent.getIntExtra("intent_view", -1));
		platform = Robolectric.buildActivity(ControlCenterActivity.class, intent).setup();
		return shown();
	}

	/** Closes the platform as its close button does, so the SDK starts the next screen in a new activity. */
	static void closeCentre() {
		YWChangeCenterView.exitPlatform();
		platform.pause().stop().destroy();
	}

	/** Waits for a new screen of that class on top (a success reopens the centre as a new view). */
	@SuppressWarnings("unchecked")
	static <T extends YWFrameInnerView> T next(final YWFrameInnerView old, final Class<T> type) {
		until(() -> {
			YWFrameInnerView v = YWChangeCenterView.getManagerChanges().getCurrentContentView();
			return v != old && type.isInstance(v) && v.getChildCount() > 0;
		});
		return (T) YWChangeCenterView.getManagerChanges().getCurrentContentView();
	}

	/** The account centre once its user-info fetch has come back. */
	static YWEditUserInfoView centre(YWFrameInnerView old) {
		final YWEditUserInfoView v = next(old, YWEditUserInfoView.class);
		until(() -> v.findViewById(com.nortetix.car.nortetix.R.id.yw_loading).getVisibility() == View.GONE);
		return v;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	/** Clicks and returns the toast the click leads to, waiting for the server when there is one. */
	static String toastAfterClick(View root, int id) {
		final int n = ShadowToast.shownToastCount();
		root.findViewById(id).performClick();
		until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
