package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Sdk.back;
import static support.Sdk.init;
import static support.Sdk.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortetix.car.nortetix.R;
import com.yw.platform.ControlCenterActivity;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWManageInnerView;
import com.yw.platform.view.widget.YWTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PlatformServer;
import support.Sdk;

/** Screens in ControlCenterActivity: built on their first show, kept on the stack, shown again on back. */
@RunWith(RobolectricTestRunner.class)
public class YWViewStackTest {

	/** the screen on top of the stack once it is on the window */
	private static YWFrameInnerView shown() {
		YWFrameInnerView view = Sdk.shown();
		assertTrue(view.isAttachedToWindow());
		return view;
	}

	@Test
	public void screensAreBuiltOnceAndBackWalksTheStack() {
		PlatformServer.start();
		init(RuntimeEnvironment.getApplication(), PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlCenterActivity.class)
				.putExtra("intent_view", 10);
		Activity activity = Robolectric.buildActivity(ControlCenterActivity.class, intent).setup().get();

		// the title bar from initVariable's title, the content in a scroll view, wired by initChildView
		YWFrameInnerView login = shown();
		assertTrue(login instanceof YWInnerLoginView);
		assertEquals("账号登录", text(login, R.id.yw_title_txt_id));
		assertTrue(login.getChildAt(1) instanceof ScrollView);
		login.findViewById(R.id.yw_account_login_reg).performClick();
		YWFrameInnerView register = shown();
		assertTrue(register instanceof YWInnerCustomRegisterView);

		// this button works only if initChildView ran after the field initialisers
		register.findViewById(R.id.yw__back_login_button).performClick();
		YWFrameInnerView secondLogin = shown();
		assertTrue(secondLogin instanceof YWInnerLoginView);
		assertNotSame(login, secondLogin);

		// the title bar's back arrow, then the back key while a child has the focus
		secondLogin.findViewById(R.id.yw_title_left_btn_id).performClick();
		assertSame(register, shown());
		assertEquals(2, register.getChildCount());
		register.findViewById(R.id.yw_custom_account_register_account).requestFocus();
		back(activity);
		assertSame(login, shown());

		// back on the login screen leaves the platform
		back(activity);
		assertTrue(activity.isFinishing());

		// a category registered with its own stack key keeps its screens off the shared stack
		YWManageInnerView manager = new YWManageInnerView(activity, null);
		manager.addElement(1, 5);
		manager.initCenterView(1, 10);
		assertTrue(manager.getCurrentContentView() instanceof YWInnerLoginView);
		manager.setCategory(-1);
		assertNull(manager.getCurrentContentView());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void titleBarButtonTextIsSixteenDp() {
		TextView right = (TextView) new YWTitleBar(RuntimeEnvironment.getApplication()).findViewById(R.id.yw_title_right_btn_id);
		assertEquals(32f, right.getTextSize(), 0.5f); // 16 dp at density 2
	}
}
