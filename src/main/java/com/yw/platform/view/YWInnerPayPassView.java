/*
 * Shows a payment outcome on a titled, scrollable screen. On the first resume it reads a result
 * code that another screen stored under this view's ID, removes that entry, and picks a success or
 * failure message from it. The exit text, the title's back button and the hardware back key all
 * exit the platform.
 */
package com.yw.platform.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yw.platform.log.Log;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

public class YWInnerPayPassView extends YWFrameInnerView implements View.OnClickListener {

	private TextView mResultTextView;

	private TextView mExitTextView;
	
	private View mFrameView;

	private static final String TAG = "yw_sdk_YWInnerPayPassView";

	public YWInnerPayPassView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		mFrameView = inflater.inflate(mRes.getLayoutId("yw_pay_pass"), null);
		return mFrameView;
	}

	@Override
	protected void initVariable() {
		super.isTitleVisible = true;
		super.isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_pay_pass_result"));
		// Back on the title bar exits the platform instead of returning to an earlier screen.
		this.mBackOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWChangeCenterView.exitPlatform();
			}
		};
	}

	@Override
	protected void initChildView(final View v) {
		mResultTextView = (TextView) v.findViewById(mRes.getIdId("yw_pay_pass_show_result"));
		mExitTextView = (TextView) v.findViewById(mRes.getIdId("yw_pay_pass_exit"));
		mExitTextView.setOnClickListener(this);
		
	}

	@Override
	protected void resume(boolean isFirst, int backStatus) {
		// Only the first resume sets the text, so coming back to this view keeps the message
		// already shown.
		if (isFirst) {
			YWTransferInfo info = YWChangeCenterView.getTransferInfo(YWViewID.PAY_PASS_VIEW_ID);
			// Stays 1 when no transfer info was stored, which falls through to the failure message
			// below.
			int result = 1;
			if (info != null) {
				result = (Integer)info.getValueByKey("pay_pass_type");
				YWChangeCenterView.removeTransferInfo(YWViewID.PAY_PASS_VIEW_ID);
			}
			Context context = getContext();
			Log.i(TAG, "result:" + result);
			// 0 and -105 both report the order as submitted
			if (result == 0) {
				// The success string is a format that takes the order-submitted label as its
				// argument.
				mResultTextView.setText(context.getString(mRes.getStringId("yw_pay_pass_buy_success")
						, context.getString(mRes.getStringId("yw_pay_label_buy_order_submit"))));
			} else if (result == -105) {
				mResultTextView.setText(context.getString(mRes.getStringId("yw_pay_pass_buy_success")
						, context.getString(mRes.getStringId("yw_pay_label_buy_order_submit"))));
			} else {
				mResultTextView.setText(context.getString(mRes.getStringId("yw_pay_fail")));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mExitTextView) {
			YWChangeCenterView.exitPlatform();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YWChangeCenterView.exitPlatform();
		}
		// Returns true for every key, so no key event reaches the default handling; only back
		// triggers the exit.
		return true;
	}
}
