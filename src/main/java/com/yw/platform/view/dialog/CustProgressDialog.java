/*
 * A borderless progress dialog whose content is built in onCreate as a ProgressDialogView, using
 * two drawables looked up by name and an optional message. The theme and context-only constructors
 * remove the title feature, stop dimming behind the window and set the window alpha before any
 * content exists. onCreate then installs the view and ignores taps outside it.
 */
package com.yw.platform.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.yw.platform.base.ResourceExchange;

public class CustProgressDialog extends Dialog {

	/**
	 * Only the three-argument constructor sets this. Otherwise it stays null and the view's label
	 * is given null.
	 */
	private String message;

	/**
	 * This constructor skips the window setup the others do, so the title feature and dimming stay
	 * as the theme gives them.
	 */
	public CustProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CustProgressDialog(Context context, int themeResId) {
		super(context, themeResId);

		Window window = getWindow();
		// requestFeature must run before setContentView, which happens later in onCreate, so
		// calling it in the constructor keeps that order.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wl = window.getAttributes();
		// A value of 0 with FLAG_DIM_BEHIND as the mask clears only that flag, so the screen
		// behind the dialog is not darkened.
		window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wl.alpha = 0.95f;
	}

	public CustProgressDialog(Context context) {
		super(context);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.95f;
		window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public CustProgressDialog(Context context, int themeResId, String message) {
		super(context, themeResId);

		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wl.alpha = 0.95f;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     setContentView(new ProgressDialogView(this.getContext(), ResourceExchange.getInstance(getContext()).getDrawableId("yw_progressdialog_bg"), ResourceExchange.getInstance(getContext()).getDrawableId("yw_progressdialog_icon"), this.message));
	     
	     setCanceledOnTouchOutside(false);
	}
}
