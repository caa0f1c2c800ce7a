/*
 * A Handler fixed to the main looper when constructed, so subclasses receive results as messages
 * that are handled on the UI thread.
 */
package com.yw.platform;

import android.os.Handler;
import android.os.Looper;

/**
 * 回调监听的基类。结果从工作线程发来，监听者会弹出 Toast，所以消息在主线程处理。
 */
public abstract class YWCallBackBaseListener extends Handler {

	public YWCallBackBaseListener() {
		super(Looper.getMainLooper());
	}
}
