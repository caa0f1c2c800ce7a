/*
 * Keeps a stack of wrapped inner views for each category and shows the top one in the helper's
 * frame view. A category maps through mCategoryStackKeys to a key in mInnerViewStackMap. A
 * category with no entry, or whose key has no stack, falls back to mCurrentInnerViewStack.
 * initView replaces a stack's contents with one new view, showNextInnerView pushes a view, and
 * showBackView pops one and finishes the activity when the last is gone. exit pauses the top view,
 * drops all stacks and finishes. The content swap itself runs on the frame view's queue 10 ms
 * after showView is called.
 */
package com.yw.platform.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.yw.platform.log.Log;
import com.yw.platform.view.YWCreateInnerView;

import java.util.HashMap;
import java.util.Stack;

@SuppressLint("UseSparseArrays")
public class YWManageInnerView {
	private static final String TAG="yw_sdk_YWManageInnerView";
	//fragment的容器
	protected YWReplaceViewHelper mHelper;
	
	/**
	 * -1 is the starting category. While no key is registered for it, every call uses the default
	 * stack.
	 */
	protected int mCategory = -1;
	
	//后台界面记录总表
	protected HashMap<Integer, Integer> mCategoryStackKeys;
	
	//当前view的栈
	protected Stack<YWWrapperInnerViewData> mCurrentInnerViewStack;
	
	//每个Fragment id 对应到一个stack
	protected HashMap<Integer, Stack<YWWrapperInnerViewData>> mInnerViewStackMap;
	
	//当前Context
	protected Activity mActivity;
	
	public YWManageInnerView(Activity act, YWReplaceViewHelper helper) {
		mActivity = act;
		mHelper = helper;
		mCategoryStackKeys = new HashMap<Integer, Integer>();
		mInnerViewStackMap = new HashMap<Integer, Stack<YWWrapperInnerViewData>>();
		mCurrentInnerViewStack = new Stack<YWWrapperInnerViewData>();
	}
	
	public int getCategory() {
		return mCategory;
	}
	
	public void setCategory(int category) {
		mCategory = category;
	}
	
	public Activity getActivity() {
		return mActivity;
	}
	
	public YWReplaceViewHelper getHelper() {
		return mHelper;
	}
	
	/**
	 * Each call gives the stack key a new empty stack. Registering a value again discards views
	 * already on it, and two categories mapped to one value share that stack.
	 */
	public void addElement(int key, int value) {
		mCategoryStackKeys.put(key, value);
		mInnerViewStackMap.put(value, new Stack<YWWrapperInnerViewData>());
	}
	
	public YWFrameInnerView getCurrentContentView() {
		Stack<YWWrapperInnerViewData> stack = getInnerViewStack(mCategory);
		
		return stack == null || stack.isEmpty() ? null : stack.peek().getFrameInnerView();
	}
	
	public void initCenterView(int categoryTag, int viewId) {
		mCategory = categoryTag;
		initView(viewId);
	}
	
	/**
	 * With three views, the top is popped and the new top is shown with viewId -1 and hasData
	 * false. With one view, it is popped and the activity finishes. An empty or null stack does
	 * nothing.
	 */
	public void showBackView() {
		Stack<YWWrapperInnerViewData> stack = getInnerViewStack(mCategory);
		
		if (stack != null && stack.size() > 1) {
			stack.pop();
			YWWrapperInnerViewData data = stack.peek();
		
			if (data != null) {
				showView(data, -1, false);
			}
		} else if (stack !=null && stack.size() == 1) {
			stack.pop();
			mActivity.finish();
		}
	}
	
	/**
	 * Afterwards both maps and the default stack are null. getInnerViewStack then returns null, so
	 * later navigation calls only log or do nothing.
	 */
	public void exit() {
		Stack<YWWrapperInnerViewData> stack = getInnerViewStack(mCategory);
		if (stack != null && !stack.isEmpty()) {
			YWWrapperInnerViewData data = stack.peek();
			data.getFrameInnerView().pause();
		}
		
		if (mCategoryStackKeys != null) {
			mCategoryStackKeys.clear();
		}
		mCategoryStackKeys = null;
		
		if (mInnerViewStackMap != null) {
			mInnerViewStackMap.clear();
		}
		mInnerViewStackMap = null;
		
		if (mCurrentInnerViewStack != null) {
			mCurrentInnerViewStack.clear();
		}
		mCurrentInnerViewStack = null;
		
		mActivity.finish();
	}
	
	protected YWWrapperInnerViewData createInnerViewData(int viewId) {
		YWWrapperInnerViewData data = null;
		YWFrameInnerView innerView = YWCreateInnerView.createInnerView(mActivity, viewId);
		if (innerView == null) {
			Log.i(TAG, "create innerView null");
		} else {
			data = new YWWrapperInnerViewData(viewId, innerView);
		}
		
		return data;
	}
	
	protected void showView(final YWWrapperInnerViewData data, final int viewId, final boolean hasData) {
		if (YWChangeCenterView.getActivity() != null
				&& mHelper != null 
				&& mHelper.getFrameView() != null
				&& data != null
				&& data.getFrameInnerView() != null) {
			// replace the content slightly later, on the frame view's message queue
			mHelper.getFrameView().postDelayed(new Runnable() {
                @Override
                public void run() {
    				// The activity is checked again because it may be gone by the time the posted
    				// task runs.
    				if (YWChangeCenterView.getActivity() != null) {
    					mHelper.replaceFrameInnerContentView(data.getFrameInnerView(), hasData, viewId);
    				}
                }
            }, 10);
		}
	}
	
	public void initView(int viewTag) {
		int viewId = -1;
		Stack<YWWrapperInnerViewData> stack = getInnerViewStack(mCategory);
		
		if (stack == null) {
			Log.i(TAG, "initView getStackData null");
		} else {
			YWWrapperInnerViewData viewData = createInnerViewData(viewTag);
			if (viewData != null) {
				if (!stack.isEmpty()) {
					YWWrapperInnerViewData data = stack.peek();
					data.getFrameInnerView().pause();
				}
				
				// Popping down to the bottom leaves viewId as the id of the oldest view. For
				// example, a stack with 5 at the bottom and 7 on top gives 5, and an empty stack
				// leaves -1. That id is passed to showView with the new view.
				while(!stack.isEmpty()) {
					YWWrapperInnerViewData data = stack.pop();
					viewId = data.getViewId();
				}
				stack.clear();
				
				stack.push(viewData);
				showView(viewData, viewId, true);
			}
		}
	}
	
	public void showNextInnerView(int viewId) {
		Stack<YWWrapperInnerViewData> stack = getInnerViewStack(mCategory);
			
		if (stack == null) {
			Log.i(TAG, "showNextInnerView getStackData null");
		} else {
			YWWrapperInnerViewData viewData = createInnerViewData(viewId);
			if (viewData != null) {
				// This looks up the same stack through mCategory, so the view paused is the top
				// before the push.
				YWFrameInnerView content = getCurrentContentView();
				if (content != null) {
					getCurrentContentView().pause();
				}
				stack.push(viewData);
				showView(viewData, viewId, true);
			}
		}
	}
	
	protected Stack<YWWrapperInnerViewData> getInnerViewStack(int category) {
		Stack<YWWrapperInnerViewData> stack;
		// Checking mInnerViewStackMap first also covers the state after exit, when both maps are
		// null. The short-circuit keeps mCategoryStackKeys from being read, and the null default
		// stack is returned.
		if (mInnerViewStackMap == null || mCategoryStackKeys.get(category) == null) {
			stack = mCurrentInnerViewStack;
		} else {
			int key = mCategoryStackKeys.get(category).intValue();
			stack = mInnerViewStackMap.get(key);
			
			if (stack == null) {
				stack = mCurrentInnerViewStack;
			}
		}	
		
		return stack;
	}

}
