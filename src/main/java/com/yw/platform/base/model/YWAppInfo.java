/*
 * A plain holder for the app id, key, debug flag and a Context, with getters and setters that do
 * no checks; each field reads as null or false until its setter is called.
 */
package com.yw.platform.base.model;

import android.content.Context;

/**
 * 接入应用的信息
 */
public class YWAppInfo {
	private String appId;
	private String appKey;
	private boolean debugModel;
	private Context ctx;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean isDebugModel() {
		return debugModel;
	}

	public void setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
