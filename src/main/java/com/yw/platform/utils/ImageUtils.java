/*
 * Reads and writes String and boolean values in one private SharedPreferences file, and converts
 * dp to pixels. Writes use commit, which saves synchronously before it returns, so a value read
 * right after a write sees the new value.
 */
package com.yw.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 尺寸换算及 SDK 配置（SharedPreferences）
 */
public class ImageUtils {
	private static final String PREFS_NAME = "yw_sdk_config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setSharePreferences(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setSharePreferences(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 读取布尔值，未设置时为 false
	 */
	public static Boolean getStringKeyForBoolValueF(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	/**
	 * 读取布尔值，未设置时为 true
	 */
	public static Boolean getStringKeyForBoolValueT(Context context, String key) {
		return getPrefs(context).getBoolean(key, true);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 45 dp at density 1.5 gives
		// 67.5 + 0.5 = 68.0, so 68 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
