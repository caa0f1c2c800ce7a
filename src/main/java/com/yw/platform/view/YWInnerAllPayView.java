/*
 * Builds the pay center screen by inflating a frame layout and placing one child layout inside its
 * content container; the variable, child-view and resume hooks do nothing.
 */
package com.yw.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.platform.view.widget.YWFrameInnerView;

/**
 * 支付中心
 * 
 * 
 */
public class YWInnerAllPayView extends YWFrameInnerView {

	public YWInnerAllPayView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		// 加载支付中心框架布局，再把子布局放入其内容区。
		View view = inflater.inflate( mRes.getLayoutId("yw_pay_center_frame"), null);
		
		// This layout becomes the only child of the content container.
		int layoutId = mRes.getLayoutId("yw_forget_sms_find");
				
		ViewGroup frame = (ViewGroup) view.findViewById(mRes.getIdId("yw_pay_center_content"));
		
		View child = inflater.inflate(layoutId, null);
		// Clearing first leaves the container holding just the inflated child, whatever the frame
		// layout had put there.
		frame.removeAllViews();
		frame.addView(child);

		return view;

	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initChildView(View contentView) {
	}

	@Override
	protected void resume(boolean hasData, int index) {
	}

}
