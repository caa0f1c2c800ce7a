/*
 * Starts SDK screens by opening ControlCenterActivity with an "intent_view" extra that picks the
 * first view, or runs a login without any UI through the YWLoginControl instance for the context.
 */
package com.yw.platform.control;

import android.content.Context;
import android.content.Intent;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.view.widget.YWViewID;

public class YWControlMethods {
	
	/**
	 * 开启登录
	 * @param context
	 */
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, ControlCenterActivity.class);
		intent.putExtra("intent_view", YWViewID.LOGIN_VIEW_ID);
		context.startActivity(intent);
	}

	/**
	 * 跳转到快速注册界面
	 * @param context
	 */
	public static void startQuickRegActivity(Context context) {

		Intent intent = new Intent(context, ControlCenterActivity.class);
		intent.putExtra("intent_view", YWViewID.QUICK_REG_VIEW_ID);
		context.startActivity(intent);
	}
	
	/**
	 * Overload without a listener, used on YWControlCenter.login's silent path, which has already
	 * stored its listener globally.
	 */
	public static void startLoginWithNoActivity(Context context, String username, String pwd)
	{
		YWLoginControl control = YWLoginControl.getInstance(context);
		control.autoLogin(username, pwd);
	}
	
	/**
	 * 无界面登录
	 * @param username
	 * @param pwd
	 */
	public static void startLoginWithNoActivity(Context context, String username, String pwd,YWCallBackListener.OnLoginProcessListener listener)
	{
		YWLoginControl control = YWLoginControl.getInstance(context);
		control.autoLogin(username, pwd,listener);
	}

}
