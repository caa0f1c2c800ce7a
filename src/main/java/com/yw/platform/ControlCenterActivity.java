/*
 * Hosts the platform's in-app screens inside one activity. On creation it checks that the platform
 * is initialised, builds a YWReplaceViewHelper whose frame becomes the content view, wraps it in a
 * YWManageInnerView and registers that with the static YWChangeCenterView, which then opens the
 * screen named by the intent extras. The registration is redone in onNewIntent and onResume and
 * cleared in onDestroy. Teardown runs in onPause when finishing, or else in onDestroy, and
 * onDestroy also reports pending pay and exit results through YWCallBackListener.
 */
package com.yw.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.log.Log;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWManageInnerView;
import com.yw.platform.view.widget.YWReplaceViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ControlCenterActivity extends Activity {
	private static final String TAG = "yw_sdk_ControlCenterActivity";
	protected YWManageInnerView mHandleChange;// 内部控制跳转的类
	protected YWReplaceViewHelper mHelper;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Orientation is requested before super.onCreate, from the value held in YWBaseInfo.
		setScreenOrientation();
		super.onCreate(savedInstanceState);
		if (!YWControlCenter.getInstance().isInit()) {
			// The toast is posted to the main looper rather than shown inline, and finish()
			// follows at once, so no screen is built when the platform is not initialised.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "请先初始化环境。", Toast.LENGTH_SHORT)
							.show();
				}
			});
			finish();
		} else {

			mHelper = new YWReplaceViewHelper();
			mHelper.init(this);
			setContentView(mHelper.getFrameView());

			mHandleChange = new YWManageInnerView(this, mHelper);
			YWChangeCenterView.init(mHandleChange);
			Intent intent = getIntent();
			// Both extras default to -1 when absent; MainActivity.toControlActivity sets only
			// intent_view, so the category arrives here as -1.
			int category = intent.getIntExtra("intent_category", -1);
			int viewId = intent.getIntExtra("intent_view", -1);
			YWChangeCenterView.initCenterView(category, viewId, null);
		}
	}

	private void setScreenOrientation() {
		setRequestedOrientation(YWBaseInfo.screenOrientation);
	}

	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		// A new intent reuses the existing helper and frame but replaces the manager and
		// re-registers it before opening the requested screen.
		mHandleChange = new YWManageInnerView(this, mHelper);
		YWChangeCenterView.init(mHandleChange);
		int category = intent.getIntExtra("intent_category", -1);
		int viewId = intent.getIntExtra("intent_view", -1);
		YWChangeCenterView.initCenterView(category, viewId, null);
		super.onNewIntent(intent);
	}

	private void callbackListener() {
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// The helper is already null here if onPause ran with isFinishing() true.
		if (mHelper != null) {
			mHelper.onDestory();
			mHelper = null;
		}
		YWChangeCenterView.init(null);
		YWChangeCenterView.exitPlatform();
		callbackListener();
		exitPlatformCallback();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// When finishing, teardown happens here rather than in onDestroy, and mHandleChange is
		// nulled, so a later onResume would register null.
		if (isFinishing()) {
			Log.i(TAG, "onPause is finishing");
			if (mHelper != null) {
				mHelper.onDestory();
				mHelper = null;
			}
			YWChangeCenterView.exitPlatform();
			mHandleChange = null;
			YWChangeCenterView.addTransferInfo(null);
			callbackListener();
		} else {
			// For an ordinary pause only initManage is called and the manager stays registered.
			YWChangeCenterView.initManage();
			Log.i(TAG, "onPause common");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The static registration is shared and is set to null by any instance's onDestroy, so
		// each resume registers this instance's manager again.
		YWChangeCenterView.init(mHandleChange);
		super.onResume();
	}

	/**
	 * 退出处理
	 * 
	 */
	private void exitPlatformCallback() {
		// The flag is set before sending, so the pay listener gets message -1 once and later calls
		// send nothing until the flag is reset.
		if (!YWBaseInfo.isPayCallback()) {
			YWBaseInfo.setIsPayCallback(true);
			if (YWCallBackListener.mOnPayProcessListener != null) {
				YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(-1);
			}
		}

		// The exit listener fires only when the flag was already true on entry; when it was false,
		// this call only sets it.
		if (!YWBaseInfo.isExitCallback()) {
			YWBaseInfo.setIsExitCallback(true);
		} else {
			if (YWCallBackListener.mExitPlatformListener != null) {
				YWCallBackListener.mExitPlatformListener.onExitPlatform();
			}
		}
	}

	/**
	 * Encodes the bitmap as a JPEG at quality 100 and returns it as Base64 text, which
	 * Base64.DEFAULT breaks into lines. Returns null for a null bitmap or when an IOException is
	 * caught.
	 */
	@SuppressLint("NewApi")
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
