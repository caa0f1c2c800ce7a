/*
 * Placeholder screen that inflates the yw_user_authentication layout with a visible title taken
 * from the id_authentication_title string inside a scroll view; it wires no child views, and its
 * click and resume handlers do nothing.
 */
package com.yw.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.yw.platform.view.widget.YWFrameInnerView;

public class YWShowEmai extends YWFrameInnerView implements View.OnClickListener {

	public YWShowEmai(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_user_authentication"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("id_authentication_title"));
	}

	@Override
	protected void initChildView(View contentView) {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void resume(boolean hasData, int viewId) {

	}
}
