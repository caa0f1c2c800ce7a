/*
 * Static helpers for network state, emulator detection, blank strings, restarting the app and
 * closing dialogs; they share no state and can be called in any order.
 */
package com.yw.platform.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 公共方法
 */
public class CommonFunctionUtils {

	/**
	 * 当前网络是否可用
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the lack of an active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetWorkAvailable(Context context) {
		return checkNetWork(context);
	}

	/**
	 * 是否运行在模拟器上
	 */
	public static boolean isEmulator(Context context) {
		// True as soon as any one build field holds one of these emulator markers; the context
		// argument is not used.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
				|| Build.PRODUCT.contains("sdk");
	}

	public static boolean isBlank(String str) {
		// Whitespace counts as blank: "  " trims to length 0 and returns true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 重新启动应用
	 */
	public static void restartApp(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (intent != null) {
			// NEW_TASK with CLEAR_TASK removes the old task so the launcher activity starts fresh;
			// when there is no launch intent, only finish runs.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	public static void cancelDialog(Dialog dialog) {
		// The isShowing check means null dialogs and dialogs that are already hidden are skipped.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
