package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static support.Sdk.init;
import static support.Sdk.launch;
import static support.Sdk.shown;
import static support.Sdk.until;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.Game;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformServer;
import support.Sdk;

/** The demo Game with a logged-out SDK against a fresh stand-in, and the moves the account-centre tests share. */
abstract class UserCentreBase {
	static final String USER = "player01", PWD = "secret01";

	Activity game;
	/** the ControlCenterActivity last opened by open() */
	static ActivityController<ControlCenterActivity> platform;
	static final ProxySelector DIRECT = ProxySelector.getDefault();

	@Before
	public void setUp() {
		tearDown();
		PlatformServer.start();
		PlatformServer.reset();
		PlatformServer.addAccount(USER, PWD);
		init(RuntimeEnvironment.getApplication(), PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY);
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	/** The SDK keeps these in statics: a centre or float window left by another test must not catch this one's calls. */
	@After
	public void tearDown() {
		YWChangeCenterView.init(null);
		YWBaseInfo.gIsFloat = false;
		YWBaseInfo.gFloatWindowManager = null;
		YWEditUserInfoView.PWD_QUE_ITEM = 0;
		ProxySelector.setDefault(DIRECT);
	}

	/** From now on, whether each request to a URL ending so runs on the main (UI) thread: the HTTP client asks the proxy selector on its own thread. */
	static List<Boolean> onMainThread(final String urlEnd) {
		final List<Boolean> main = new CopyOnWriteArrayList<Boolean>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.toString().endsWith(urlEnd)) {
					main.add(Looper.getMainLooper().isCurrentThread());
				}
				return DIRECT.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				DIRECT.connectFailed(uri, sa, e);
			}
		});
		return main;
	}

	static void login() {
		assertEquals(0, Sdk.login(RuntimeEnvironment.getApplication(), USER, PWD));
	}

	/** Opens ControlCenterActivity as the SDK asked the game (or another activity) to, on the view asked for. */
	static YWFrameInnerView open(Activity from, int viewId) {
		platform = launch(from);
		assertEquals(viewId, platform.getIntent().getIntExtra("intent_view", -1));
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

	/** Clicks and returns the toast the click leads to, waiting for the server when there is one. */
	static String toastAfterClick(View root, int id) {
		final int n = ShadowToast.shownToastCount();
		root.findViewById(id).performClick();
		until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}
}
