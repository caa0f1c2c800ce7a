/*
 * Creates yw_sdk/crash under external storage if it is not already a directory and returns it, or
 * returns null when mkdirs fails.
 */
package com.yw.platform.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件保存位置
 */
public class SavingFiles {

	/**
	 * 外部存储上的崩溃日志目录，不可用时为 null
	 */
	public static File getCrashExternalRoot() {
		File dir = new File(Environment.getExternalStorageDirectory(), "yw_sdk/crash");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}
}
