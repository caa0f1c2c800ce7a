package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nortetix.car.nortetix.R;
import com.yw.platform.ControlCenterActivity;
import com.yw.platform.Game;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWLoginInfo;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import support.Await;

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
		List<YWLoginInfo> history = YWControlCenter.getInstance().getHistoryLoginInfo(RuntimeEnvironment.getApplication());
		for (int i = 0; history != null && i < history.size(); i++) { // the SDK's history database outlives a test
			YWControlCenter.getInstance().deleteUserInfo(RuntimeEnvironment.getApplication(), history.get(i).getUid());
		}
		game = Robolectric.buildActivity(Game.class).setup().get();
		assertEquals(0, init());
	}

	/** ywInital and its answer */
	protected int init() {
		final int[] code = { 1 };
		YWAppInfo info = new YWAppInfo();
		info.setAppId(PlatformServer.DEMO_APP_ID);
		info.setAppKey(PlatformServer.DEMO_APP_KEY);
		info.setCtx(game);
		YWPlatform.getInstance().ywInital(info, new YWCallBackListener.OnInitCompleteListener() {
			@Override
			public void onComplete(int c, String desc) {
				code[0] = c;
			}
		});
		until(() -> code[0] != 1);
		return code[0];
	}

	protected static void until(final BooleanSupplier c) {
		Await.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return c.getAsBoolean();
		});
	}

	/** the next login result */
	protected int code() {
		until(() -> !codes.isEmpty());
		return codes.remove(0);
	}

	/** logs in without a screen, which also makes the login history */
	protected void login(String name, String pwd) {
		YWPlatform.getInstance().ywLogin(game, name, pwd, listener);
		assertEquals(0, code());
	}

	/** the screen on top once the 10 ms switch has run */
	protected static YWFrameInnerView shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return YWChangeCenterView.getManagerChanges().getCurrentContentView();
	}

	/** opens ControlCenterActivity as the SDK asked to, returns its first screen */
	protected YWFrameInnerView open() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		centre = Robolectric.buildActivity(ControlCenterActivity.class, intent).setup();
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

	protected static YWFrameInnerView click(View view, int id) {
		view.findViewById(id).performClick();
		return shown();
	}

	protected static void type(View view, int id, String s) {
		((TextView) view.findViewById(id)).setText(s);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String str(int id) {
		return game.getString(id);
	}
}
