/*
 * Looks up resource ids by name through Resources.getIdentifier in the application's own package,
 * with one typed getter per resource type, each routed through getId. One shared instance is
 * created lazily, and every getInstance call replaces its context with the caller's application
 * context. getInstance must therefore run before any getter is used.
 */
package com.yw.platform.base;

import android.content.Context;

/**
 * 按名称取应用包内的资源 id，找不到时为 0
 */
public class ResourceExchange {
	private static ResourceExchange instance = null;
	private Context mContext;

	private ResourceExchange() {
	}

	public static ResourceExchange getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceExchange();
		}
		// The application context is stored rather than the caller's, so the static instance never
		// holds on to an Activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	private int getId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getIdId(String name) {
		return getId(name, "id");
	}

	public int getStringId(String name) {
		return getId(name, "string");
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public int getStyleId(String name) {
		return getId(name, "style");
	}

	public int getArrayId(String name) {
		return getId(name, "array");
	}

	public int getAnimId(String name) {
		return getId(name, "anim");
	}

	public int getRaw(String name) {
		return getId(name, "raw");
	}
}
