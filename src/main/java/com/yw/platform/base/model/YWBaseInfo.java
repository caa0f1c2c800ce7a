/*
 * Process-wide SDK state kept in public static fields that any code can read or write directly:
 * app identity, device details, the logged-in user, float-window, payment and orientation
 * settings. Only the pay and exit callback flags are private and reached through static accessors.
 */
package com.yw.platform.base.model;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.yw.platform.model.YWBaseUserInfo;

/**
 * SDK的全局信息
 */
public class YWBaseInfo {
	public static String gAppId;
	public static String gAppKey;
	public static Context gContext;
	public static boolean gIsDebugModel = false;

	public static String gChannel;
	public static String gBand;
	public static String gModel;
	public static String gMacAddress;
	public static String gDeviceId;
	public static String gDeviceOSVersion;

	public static YWBaseUserInfo gUserInfo;
	public static boolean gIsTourist = false;

	public static boolean gIsFloat = false;
	public static WindowManager gFloatWindowManager;

	public static boolean gIsPayForAllGame = false;
	public static String gPayAppId;
	public static String g19payCardType = "";

	public static boolean gIsRestartWhenSwitchAccount = false;
	/**
	 * Portrait until something assigns another orientation.
	 */
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Both flags start true and change only through their setters.
	 */
	private static boolean isPayCallback = true;
	private static boolean isExitCallback = true;

	public static boolean isPayCallback() {
		return isPayCallback;
	}

	public static void setIsPayCallback(boolean isCallback) {
		isPayCallback = isCallback;
	}

	public static boolean isExitCallback() {
		return isExitCallback;
	}

	public static void setIsExitCallback(boolean isCallback) {
		isExitCallback = isCallback;
	}
}
