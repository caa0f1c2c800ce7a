/*
 * Pairs one inner view with the id it was shown under. Both values are set only by the constructor
 * and are read back unchanged.
 */
package com.yw.platform.view.widget;

/**
 * 界面栈中的一项：界面 id 和界面
 */
public class YWWrapperInnerViewData {

	private int mViewId;

	private YWFrameInnerView mFrameInnerView;

	public YWWrapperInnerViewData(int viewId, YWFrameInnerView view) {
		mViewId = viewId;
		mFrameInnerView = view;
	}

	public int getViewId() {
		return mViewId;
	}

	public YWFrameInnerView getFrameInnerView() {
		return mFrameInnerView;
	}
}
