/*
 * Exercises the floating button and its menu through the demo game's buttons. YWFloatMenuView.win
 * is shared state that points at whichever window the float view shows now; a tap swaps it between
 * the button and the menu, and the helpers read it again after each swap. The first test seeds
 * news so that the button shows an unread count, then opens each menu item in turn and exits. The
 * second test covers the show and hide buttons and the game's buttons for the account screens.
 * Login, open and closeCentre come from UserCentreBase.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.text;
import static support.Sdk.until;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nortetix.car.nortetix.R;
import com.yw.platform.control.YWNews;
import com.yw.platform.data.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import standin.PlatformServer;

/** The floating button and its menu, and the demo game's buttons for them and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest extends UserCentreBase {

	/** A tap on the window the float view shows now; returns the window shown after it. */
	private static View tap() {
		// The current window is kept so that it can be checked as detached after the swap.
		View w = YWFloatMenuView.win;
		// Both events share the down time t; the up comes 80 ms later and 2 px right, 1 px down
		// from the down.
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 32, 31, 0));
		// The window swap is posted to the main looper, so it must run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The old window is gone and the new one attached, which is how the helper knows the tap
		// swapped windows.
		assertFalse(w.isAttachedToWindow());
		assertTrue(YWFloatMenuView.win.isAttachedToWindow());
		return YWFloatMenuView.win;
	}

	/** Taps the button, then the menu item; the screen it opens is asked of the game. */
	private void item(int id, int viewId) {
		View menu = tap();
		menu.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isAttachedToWindow());
		assertNotNull(YWFloatMenuView.win.findViewById(R.id.showbtn_txt_news)); // the button is back
		// open waits for the screen the menu item asked the game for, and closeCentre shuts it so
		// that the next tap starts from the button again.
		open(game, viewId);
		closeCentre();
	}

	@Test
	public void buttonShowsTheNewsBadgeAndItsMenuOpensEachScreen() {
		login();
		YWNews seen = new YWNews();
		seen.setId("1");
		seen.setTitle("维护公告");
		seen.setContents("今晚停服维护");
		// This stored item has id "1" and is marked clicked; the server numbers its news from "1"
		// in the order added, so of the two server items only "新服开启" is unread, and the badge
		// shows 1.
		seen.setCreatetime("1700000000");
		seen.setIsclick("true");
		DBManager db = new DBManager(game);
		db.add(Collections.singletonList(seen));
		db.closeDB();
		PlatformServer.addNews("维护公告", "今晚停服维护");
		PlatformServer.addNews("新服开启", "新服今日开启");

		// The check at the assertion below expects exactly one recorded call of NewsSelectCount,
		// made off the main thread.
		List<Boolean> onMain = onMainThread("NewsSelectCount");
		game.findViewById(R.id.show_menu).performClick();
		// The button window is captured here, because win changes with every tap.
		final View button = YWFloatMenuView.win;
		// The badge is filled after the unread count arrives, so the test polls for it.
		until(() -> button.findViewById(R.id.showbtn_txt_news).getVisibility() == View.VISIBLE);
		assertTrue(button.isAttachedToWindow());
		assertEquals("1", text(button, R.id.showbtn_txt_news));
		assertEquals(Collections.singletonList(false), onMain); // the news check keeps off the UI thread

		View menu = tap();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.message_txt_news).getVisibility());
		assertEquals("1", text(menu, R.id.message_txt_news));
		// showbtn in the menu collapses it back to the floating button.
		menu.findViewById(R.id.showbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isAttachedToWindow());
		assertTrue(YWFloatMenuView.win.isAttachedToWindow());

		item(R.id.yw_uservice, 712);
		item(R.id.yw_news, 715);
		// After the news screen (715) has been opened, no unread item is left and the badge is
		// hidden.
		assertEquals(View.GONE, YWFloatMenuView.win.findViewById(R.id.showbtn_txt_news).getVisibility());
		item(R.id.yw_personal, 700);

		menu = tap();
		menu.findViewById(R.id.yw_float_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isAttachedToWindow());
		// With the float view exited, hide has nothing to remove and only toasts.
		game.findViewById(R.id.hide_menu).performClick();
		assertEquals("请先创建悬浮按钮", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameButtonsShowAndHideTheMenuAndOpenTheAccountScreens() {
		login();
		game.findViewById(R.id.show_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View button = YWFloatMenuView.win;
		assertTrue(button.isAttachedToWindow());
		game.findViewById(R.id.hide_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hide detaches the button that show attached; a second hide has nothing to hide and
		// toasts instead.
		assertFalse(button.isAttachedToWindow());
		game.findViewById(R.id.hide_menu).performClick();
		assertEquals("请先创建悬浮按钮", ShadowToast.getTextOfLatestToast());

		game.findViewById(R.id.edit_user_info).performClick();
		// edit_user_info asks for screen 700, the user info editor.
		assertTrue(open(game, 700) instanceof YWEditUserInfoView);
		closeCentre();
		// closeCentre first, so that open sees the screen that bind_user asks for (711) and not
		// the previous one.
		game.findViewById(R.id.bind_user).performClick();
		assertTrue(open(game, 711) instanceof YWUnameAndPwdEditView);
	}
}
