/*
 * Screen that inflates the yw_show_phone_relieve layout under the same title string as the unbind
 * screen, inside a scroll view; it wires no child views, so it only displays the layout, and its
 * click and resume handlers do nothing.
 */
package com.yw.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.yw.platform.view.widget.YWFrameInnerView;

/**
 * 显示绑定手机
 *
 */
public class YWShowPhoneRelieve extends YWFrameInnerView implements View.OnClickListener {

	public YWShowPhoneRelieve(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_show_phone_relieve"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("phone_relieve_binding_title"));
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
