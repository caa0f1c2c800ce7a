/*
 * A static front end that sends navigation requests to one shared YWManageInnerView and keeps
 * YWTransferInfo objects in a map keyed by their id. Most calls only log when no manager is set.
 * toShowView instead stores the data and starts ControlCenterActivity with category and view
 * extras. initCenterView, toShowNextView and back hide the soft keyboard before switching views,
 * and the first two also store the passed data before asking the manager to change content. All
 * state is static and shared by every caller until init or initManage changes it.
 */
package com.yw.platform.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.log.Log;
import com.yw.platform.view.YWTransferInfo;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class YWChangeCenterView {
	private static final String TAG = "yw_sdk_YWChangeCenterView";
	
	protected static YWManageInnerView mManagerChanges;
	
	public static final String INTENT_CATEGORY = "intent_category";
	public static final String INTENT_VIEW = "intent_view";
	
	protected static HashMap<Integer, YWTransferInfo> mTransferInfoMap;
	
	/**
	 * Passing null both detaches the manager and discards all stored transfer data. A non-null
	 * manager replaces the current one and leaves the map untouched.
	 */
	public static void init(YWManageInnerView manageChanges) {
		mManagerChanges = manageChanges;
		if (mManagerChanges == null && mTransferInfoMap != null) {
			mTransferInfoMap.clear();
			mTransferInfoMap = null;
		}
	}
	
	/**
	 * Unlike init(null), this keeps the transfer map.
	 */
	public static void initManage() {
		mManagerChanges = null;
	}
	
	public static Activity getActivity() {
		return mManagerChanges == null ? null : mManagerChanges.getActivity();
	}
	
	/**
	 * The manager is set only when none is present, so this cannot replace an existing one until
	 * init or initManage clears it.
	 */
	public static void setManagerChanges(YWManageInnerView aManagerChanges) {
		if (mManagerChanges == null) {
			mManagerChanges = aManagerChanges;
		}
	}
	
	public static YWManageInnerView getManagerChanges() {
		return mManagerChanges;
	}
	
	public static Intent getIntent() {
		return mManagerChanges == null ? null : mManagerChanges.getActivity().getIntent();
	}
	
	public static int getCurrentCategory() {
		return mManagerChanges == null ? -1 : mManagerChanges.getCategory();
	}
	
	public static void exitPlatform() {
		if (mManagerChanges == null) {
			Log.i(TAG, "mmanageChanges= null");
		} else {
			mManagerChanges.exit();
		}
	}
	
	public static void initSoftInput() {
		if (mManagerChanges != null) {
			// "input_method" names the input method system service. The keyboard is hidden using
			// the frame view's window token, with no flags.
			InputMethodManager inputMethodManager = (InputMethodManager) mManagerChanges.
					getActivity().getSystemService("input_method");
			 inputMethodManager.hideSoftInputFromWindow(mManagerChanges.getHelper().
					 getFrameView().getWindowToken(), 0);
		}
	}
	
	/**
	 * With no manager the result is true. Otherwise only a height greater than the width counts as
	 * portrait, so a square 800 by 800 display reports false.
	 */
	public static boolean isPortrait() {
		boolean bRet = true;
		if (mManagerChanges != null) {
			Display display = mManagerChanges.getActivity().getWindow().getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
	        int width = display.getWidth();
	        Log.i(TAG, "isPortrait: h->" + height + "|w->" + width);
	        if (height > width) {
	        	bRet = true;
	        } else {
	        	bRet = false;
	        }
		}
		return bRet;
	}
	
	public static YWTransferInfo addTransferInfo(YWTransferInfo data) {
		if (data != null) {
			if (mTransferInfoMap == null) {
				mTransferInfoMap = new HashMap<Integer, YWTransferInfo>();
			} 
			// A second item with the same id replaces the first one in the map.
			mTransferInfoMap.put(data.getInfoId(), data);
		}
		return data;
	}
	
	public static YWTransferInfo getTransferInfo(int infoId) {
		return mTransferInfoMap == null ? null: mTransferInfoMap.get(Integer.valueOf(infoId));
	}
	
	public static YWTransferInfo removeTransferInfo(int infoId) {
		YWTransferInfo info = null;
		if (mTransferInfoMap != null) {
			YWTransferInfo tInfo = mTransferInfoMap.get(infoId);
			if (tInfo != null) {
				// clearMap runs on the item before it leaves the map. An unknown id or an unset
				// map returns null.
				tInfo.clearMap();
				info = mTransferInfoMap.remove(Integer.valueOf(infoId));
			} else {
				Log.i(TAG, "removeTransferInfo: remove null");
			}
		}
		return info;
	}
	
	public static void initCenterView(int categoryTag, int viewTag, YWTransferInfo data) {
		if (mManagerChanges == null) {
			Log.i(TAG, "mmanageChanges is null");
		} else {
			initSoftInput();
			addTransferInfo(data);
			mManagerChanges.initCenterView(categoryTag, viewTag);
		}
	}
	
	public static void toShowNextView(int viewTagId, YWTransferInfo data) {
		if (mManagerChanges != null) {
		   initSoftInput();
		   addTransferInfo(data);
		   mManagerChanges.showNextInnerView(viewTagId);
		}
	}
	
	public static void toShowView(Context ctx, int category, int viewId, YWTransferInfo data) {
		if (mManagerChanges == null) {
			Log.i(TAG, "toPayForCoin mManageChanges = null");
			// The data is stored before the activity starts, so the new screen can fetch it by id
			// through getTransferInfo.
			addTransferInfo(data);
			Intent intent = new Intent();
			intent.setClass(ctx, ControlCenterActivity.class);
			intent.putExtra(INTENT_CATEGORY, category);
			intent.putExtra(INTENT_VIEW, viewId);
			ctx.startActivity(intent);
		} else {
			Log.i(TAG, "toPayForCoin mManageChanges != null");
			// When a manager is present, the category argument is not used and -1 is passed
			// instead.
			initCenterView(-1, viewId, data);
		}
	}
	
	public static void back(Context ctx) {
		if (mManagerChanges == null) {
			Log.i(TAG, "back mManageChanges is null");
		} else {
			initSoftInput();
			mManagerChanges.showBackView();
		}
	}
	
	public static void initShowView(int viewId) {
		if (mManagerChanges == null) {
			Log.i(TAG, "initShowView mManageChanges is null");
		} else {
			mManagerChanges.initView(viewId);
		}
	}
	
}
