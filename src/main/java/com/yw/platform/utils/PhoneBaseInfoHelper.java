/*
 * Returns the device's ANDROID_ID from Settings.Secure, falling back to "unknown" when either the
 * context or the stored setting is null.
 */
package com.yw.platform.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 手机基本信息
 */
public class PhoneBaseInfoHelper {

	/**
	 * 设备标识，用于文件名；无 Context 时为 "unknown"
	 */
	public static String getPhoneId(Context context) {
		String id = null;
		if (context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "unknown" : id;
	}
}
