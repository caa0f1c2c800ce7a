/*
 * Writes straight to android.util.Log at every call, with no debug switch, unlike Log in this
 * package.
 */
package com.yw.platform.log;

/**
 * 崩溃处理用的日志
 */
public class YWLogger {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
