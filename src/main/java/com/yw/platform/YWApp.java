/*
 * Crash recorder. Building the single instance makes it the default uncaught-exception handler
 * while keeping the earlier one. On a crash it writes a file holding the current logcat dump
 * followed by the stack trace, then hands the crash to the earlier handler.
 */
package com.yw.platform;

import android.app.Application;

import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.YWLogger;
import com.yw.platform.utils.PhoneBaseInfoHelper;
import com.yw.platform.utils.SavingFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class YWApp extends Application implements Thread.UncaughtExceptionHandler {

	@SuppressWarnings("unused")
	private static final boolean DEBUG = true; // 代码调试时用的开关
	private static final String TAG = "yw_sdk_yw.App";
	private static YWApp app = null;
	private Thread.UncaughtExceptionHandler originalHandler;

	/**
	 * Creates the shared instance on first call, which is when the constructor installs the
	 * handler.
	 */
	public static YWApp getApp() {
		if (app == null) {
			app = new YWApp();
		}
		return app;
	}

	private YWApp() {
		// The earlier default handler is saved before it is replaced, so uncaughtException can
		// chain to it.
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void logcat(PrintWriter ps) {
		try {
			ArrayList cmds = new ArrayList();
			cmds.add("logcat");
			cmds.add("-d");
			cmds.add("-v");
			cmds.add("long");
			cmds.add("*:V");
			Process p = Runtime.getRuntime().exec(
					(String[]) cmds.toArray(new String[cmds.size()]));

			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String lineSeparator = System.getProperty("line.separator");
			String line;
			while ((line = br.readLine()) != null) {
				ps.append(line);
				ps.append(lineSeparator);
			}
			br.close();
		} catch (IOException e) {
			YWLogger.e(TAG, "Dump log failed", e);
		}

	}

	/**
	 * When fold is null, nothing is written; the crash is still handed on.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		File fold = SavingFiles.getCrashExternalRoot();
		if (fold != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH.mm.ss.SSS", Locale.CHINA);
				// The name is "crash_", the phone id, "_", a millisecond timestamp written with
				// dots, and ".log"; trim then strips any surrounding whitespace.
				String crashFile = "crash_"
						+ PhoneBaseInfoHelper.getPhoneId(YWBaseInfo.gContext)
						+ "_" + sdf.format(new Date()) + ".log";
				crashFile = crashFile.trim();
				YWLogger.i(TAG, "crash file name: " + crashFile);
				File f = new File(fold, crashFile);
				FileOutputStream fos = new FileOutputStream(f);
				PrintWriter ps = new PrintWriter(fos);
				// The log dump comes first and the stack trace last; closing ps flushes the text
				// and also closes fos.
				logcat(ps);
				ex.printStackTrace(ps);
				ps.close();
			} catch (Exception e) {
				YWLogger.e(YWApp.class.getName(), "Can not save exception.", e);
			}
		}
		// Runs even if writing fails or there is no crash folder, so the previous handler still
		// gets the crash. Without one, the crash is only logged.
		if (originalHandler != null) {
			originalHandler.uncaughtException(thread, ex);
		} else {
			YWLogger.e(TAG, "Thread " + thread.getName()
					+ " exit with uncaught exception.", ex);
		}
	}
}
