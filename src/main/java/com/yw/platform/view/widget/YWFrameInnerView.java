package com.yw.platform.view.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.broadcast.YWSMSHookBroadcast;

/**
 * 内置界面基类：标题栏、(可选)滚动区域和子类内容。
 * The constructor only keeps mRes and the defaults. The screen is built once, by
 * YWReplaceViewHelper before its first resume, because subclass field initialisers run after
 * super(): initVariable, the title bar and scroll view as the flags say, getBaseView, the content
 * added to this view, then initChildView.
 */
public abstract class YWFrameInnerView extends LinearLayout {

	protected ResourceExchange mRes;

	protected String mTitleText;

	protected boolean isTitleVisible = true;

	protected boolean isTitleLeftVisible = true;

	protected boolean isScrollView = false;

	protected boolean mIsPortrait = true;

	/** 标题栏返回按钮，默认回到上一个界面 */
	protected View.OnClickListener mBackOnclickListener;

	protected YWSMSHookBroadcast mReceiver;

	private boolean mIsBuilt = false;

	public YWFrameInnerView(Context context) {
		super(context);
		mRes = ResourceExchange.getInstance(context);
		setOrientation(LinearLayout.VERTICAL);
		// focusable so that the keys reach onKeyDown when no child has the focus
		setFocusable(true);
		setFocusableInTouchMode(true);
		mBackOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWChangeCenterView.back(getContext());
			}
		};
	}

	protected abstract View getBaseView(LayoutInflater inflater);

	protected abstract void initVariable();

	protected abstract void initChildView(View contentView);

	protected abstract void resume(boolean hasData, int viewId);

	protected void pause() {
	}

	public void setIsPortrait(boolean portrait) {
		mIsPortrait = portrait;
	}

	/**
	 * Builds the screen the first time it is shown; later calls do nothing.
	 */
	void buildFrameView() {
		if (mIsBuilt) {
			return;
		}
		mIsBuilt = true;
		Context context = getContext();
		initVariable();
		if (isTitleVisible) {
			YWTitleBar titleBar = new YWTitleBar(context);
			titleBar.setText(mTitleText);
			titleBar.setLeftImageView(isTitleLeftVisible, mBackOnclickListener);
			titleBar.setRightButton(false, null, null);
			addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					ImageUtils.dip2px(context, 45)));
		}
		ScrollView scrollView = null;
		if (isScrollView) {
			scrollView = new ScrollView(context);
			scrollView.setFillViewport(true);
			addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		View contentView = getBaseView(LayoutInflater.from(context));
		if (contentView != null) {
			if (scrollView != null) {
				scrollView.addView(contentView, new ScrollView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		initChildView(contentView);
	}

	/**
	 * Keys no child consumed go to onKeyDown, so the subclasses' onKeyDown runs while a child
	 * has the focus too.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = super.dispatchKeyEvent(event);
		// when this view itself has the focus, super already called onKeyDown
		if (!ret && event.getAction() == KeyEvent.ACTION_DOWN && !(isFocused() && isLaidOut())) {
			ret = onKeyDown(event.getKeyCode(), event);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YWChangeCenterView.back(getContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册短信监听，收到验证码后回调 afterReceive
	 */
	protected void registerSMSReceiver(YWSMSHookBroadcast.AfterReceive afterReceive) {
		unRegisterSMSReceiver();
		mReceiver = new YWSMSHookBroadcast(afterReceive);
		IntentFilter filter = new IntentFilter(YWSMSHookBroadcast.SMS_RECEIVED_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		getContext().registerReceiver(mReceiver, filter);
	}

	/**
	 * mReceiver is null afterwards, so a second call does nothing.
	 */
	protected void unRegisterSMSReceiver() {
		if (mReceiver != null) {
			getContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
