package com.yw.platform.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yw.platform.utils.ImageUtils;

/**
 * ControlCenterActivity 的根视图：顶部 YWTopBar，下面是当前内置界面的容器。
 */
public class YWReplaceViewHelper {

	private LinearLayout mFrameView;

	private FrameLayout mContentLayout;

	public void init(Activity activity) {
		mFrameView = new LinearLayout(activity);
		mFrameView.setOrientation(LinearLayout.VERTICAL);
		mFrameView.addView(new YWTopBar(activity), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dip2px(activity, 48)));
		mContentLayout = new FrameLayout(activity);
		mFrameView.addView(mContentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public View getFrameView() {
		return mFrameView;
	}

	/**
	 * Shows the view in place of the current one: it is built on its first show, then resumed
	 * on every show.
	 */
	public void replaceFrameInnerContentView(YWFrameInnerView view, boolean hasData, int viewId) {
		if (mContentLayout == null || view == null) {
			return;
		}
		view.buildFrameView();
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		mContentLayout.removeAllViews();
		mContentLayout.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (!view.hasFocus()) {
			view.requestFocus();
		}
		view.resume(hasData, viewId);
	}

	public void onDestory() {
		if (mContentLayout != null) {
			mContentLayout.removeAllViews();
		}
		// the frame view stays: initSoftInput still reads its window token
		mContentLayout = null;
	}
}
