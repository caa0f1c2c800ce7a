/*
 * Wraps android.util.Log at four levels and drops every message until setDebugMode has been
 * called; the switch is static, process-wide and can only be turned on.
 */
package com.yw.platform.log;

/**
 * SDK日志，调用 setDebugMode() 后才输出
 */
public class Log {
	private static boolean isDebug = false;

	public static void setDebugMode() {
		isDebug = true;
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			// String.valueOf turns a null msg into the text "null" before it is logged.
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}
}
