/*
 * Connects a Unity game to the YW platform SDK from inside the Unity player activity. Unity calls
 * the public methods, and most of them post their work to the main looper through a Handler, so
 * the SDK calls run on the UI thread. The SDK then reports back through the listener fields. These
 * turn its integer result codes into strings and send them to Unity with
 * UnityPlayer.UnitySendMessage, addressed to the game object named by mRevU3DMsgObjName.
 * RegisterRevU3DMsgObjName should run first, because until it does every reply carries a null
 * object name. initSDK stores the app ID, key, auto-login flag and orientation that later
 * callbacks reuse.
 */
package com.nortetix.ent.car;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;

public class MainActivityNortetix extends UnityPlayerActivity {

	private static final String TAG = "QMPY_NORTETIX";
	/**
	 * Set by the constructor, so it refers to the most recently constructed instance.
	 */
	private static MainActivityNortetix msInstance = null;
	private String mAppID = null;
	private String mAppKey = null;
	private boolean mAutoLogin = false;
	/**
	 * Starts as landscape and is replaced by initSDK. It is applied to the SDK only after
	 * initialization reports code 0.
	 */
	private int mScreenOrientation = YWPlatform.SCREEN_ORIENTATION_LANDSCAPE;
	/**
	 * Name of the Unity game object that receives every callback. It stays null until the runnable
	 * posted by RegisterRevU3DMsgObjName has run.
	 */
	private String mRevU3DMsgObjName = null;

	public MainActivityNortetix() {
		msInstance = this;
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and each build an
	 * instance.
	 */
	public static synchronized MainActivityNortetix getInstance() {
		if (msInstance == null) {
			msInstance = new MainActivityNortetix();
		}
		return msInstance;
	}

	/**
	 * Receives the result of the ywInital call started by initSDK and reports it as
	 * onSDKInitialized. Codes other than -101, 0 and -3 are only logged, and nothing is sent to
	 * Unity for them.
	 */
	YWCallBackListener.OnInitCompleteListener mInitSDKCallback = new YWCallBackListener.OnInitCompleteListener() {

		@Override
		public void onComplete(int code, String desc) {
			Log.w(TAG, "OnInitCompleteListener: code =" + code + "|desc=" + desc);
			switch (code) {
				case -101:
					sendMessageToUnity("onSDKInitialized", "failed");
					break;
				case 0:
					// The orientation is pushed to the SDK only after a successful init, using the
					// value that initSDK stored.
					YWPlatform.getInstance().ywSetScreenOrientation(mScreenOrientation);
					sendMessageToUnity("onSDKInitialized", "ok");
					break;
				case -3:
					sendMessageToUnity("onSDKInitialized", "network_failed");
					break;
			}
		}
	};

	/**
	 * Registered by quitSDK. It sends onQuitSDK when the SDK calls onExitPlatform.
	 */
	YWCallBackListener.OnExitPlatformListener mExitPlatformListener = new YWCallBackListener.OnExitPlatformListener() {
		
		@Override
		public void onExitPlatform() {
			sendMessageToUnity("onQuitSDK", "quit_sdk");
		}
	};
	
	/**
	 * Handles the result of ywLogin. Every code sends exactly one onLogin message, and any
	 * unlisted code is treated like -100 (login_failed). Every non-zero code also shows a short
	 * toast on UnityPlayer.currentActivity.
	 */
	YWCallBackListener.OnLoginProcessListener mLoginListener = new YWCallBackListener.OnLoginProcessListener() {


		@Override
		public void finishLoginProcess(int code) {
			switch (code) {
			case 0:
				// On success, the auto-login choice from initSDK is saved with the SDK. It is
				// false if initSDK never ran.
				YWPlatform.getInstance().setAutoLogin(MainActivityNortetix.this, mAutoLogin);
				sendMessageToUnity("onLogin", "success");
				break;
			case -5:
				Toast.makeText(UnityPlayer.currentActivity, "应用未授权", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onLogin", "login_app_key_invalid");
				break;
			case -100:
				Toast.makeText(UnityPlayer.currentActivity, "登录失败", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onLogin", "login_failed");
				break;
			case -1:
				Toast.makeText(UnityPlayer.currentActivity, "取消登录", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onLogin", "login_cancel");
				break;
			default:
				Toast.makeText(UnityPlayer.currentActivity, "登录失败", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onLogin", "login_failed");
				break;
			}
		}
	};
	

	/**
	 * Handles the results of ywSwitchAccount. Every branch shows a toast and sends one
	 * onSwitchAccount message, and unlisted codes fall through to switch_account_failed.
	 */
	private YWCallBackListener.OnSwitchAccountListener mSwitchAccountListener = new YWCallBackListener.OnSwitchAccountListener() {

		@Override
		public void onSwitchAccount(int code) {
			if (code == -103) { // 切换账号
				Toast.makeText(UnityPlayer.currentActivity, "玩家将要注销游戏帐号", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onSwitchAccount", "user_switch_account");
			} else if (code == -102) { // 重新启动
				Toast.makeText(UnityPlayer.currentActivity, "游戏将重新启动", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onSwitchAccount", "restart");
			} else if (code == 0) { // 登录成功
				// Saves the auto-login choice for the newly logged-in account, the same way a
				// normal login does.
				YWPlatform.getInstance().setAutoLogin(UnityPlayer.currentActivity, mAutoLogin);
				Toast.makeText(UnityPlayer.currentActivity, "新帐号登录成功", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onSwitchAccount", "switch_account_success");
			} else if (code == -1) { // 取消登录
				Toast.makeText(UnityPlayer.currentActivity, "取消帐号登录", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onSwitchAccount", "switch_account_cancel");
			} else { // 登录失败
				Toast.makeText(UnityPlayer.currentActivity, "帐号登录失败", Toast.LENGTH_SHORT).show();
				sendMessageToUnity("onSwitchAccount", "switch_account_failed");
			}
		}

	};
	/**
	 * Maps the ywPayForCoin result to an onPay message. An unlisted code is appended after a pipe;
	 * for example, code 7 sends unknown_return_code|7.
	 */
	private YWCallBackListener.OnPayProcessListener mPayListener = new YWCallBackListener.OnPayProcessListener() {

		@Override
		public void finishPayProcess(int code) {
			switch (code) {
				case 0:
					sendMessageToUnity("onPay", "success");
					break;
				case -104:
					sendMessageToUnity("onPay", "failed");
					break;
				case -1:
					sendMessageToUnity("onPay", "cancel");
					break;
				case -105:
					sendMessageToUnity("onPay", "submit");
					break;
				default:
					sendMessageToUnity("onPay", "unknown_return_code|" + code);
					break;
			}
		}
	};
	
	/**
	 * Passed to ywBindAccount by bindAccount.
	 */
	private YWCallBackListener.OnEditUserProcessListener mEditUserListener = new YWCallBackListener.OnEditUserProcessListener() {

		@Override
		public void finishEditProcess(int code) {
			// the bind result is not forwarded to Unity
		}
		
	};
	
	/**
	 * The outer catch only covers building and posting the runnable. Errors thrown while writing
	 * the setting happen later on the main thread, where the inner catch handles them.
	 */
	public void setScreenOff(final int OffTime){
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// OffTime is in seconds and the setting is in milliseconds, e.g. 30 becomes
					// 30000. Writing system settings needs the WRITE_SETTINGS permission on newer
					// Android versions; without it the refusal is logged here.
					try {
						Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, OffTime * 1000);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.getMessage(), e);
					}
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * The name is assigned on the main thread. Callbacks sent before the posted runnable runs
	 * still use the previous name, or null the first time.
	 */
	public void RegisterRevU3DMsgObjName(final String name) {
		try {
			Log.d(TAG, "GameSDKNortetix.RegisterRevU3DMsgObjName");
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					mRevU3DMsgObjName = name;
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Every result sent to Unity passes through here. bindMethod is the method Unity invokes on
	 * the registered object, and message is its single string argument.
	 */
	private void sendMessageToUnity(String bindMethod, String message) {
		UnityPlayer.UnitySendMessage(mRevU3DMsgObjName, bindMethod, message);
	}

	/**
	 * Stores the settings and starts SDK initialization on the main thread. The outcome arrives
	 * later through mInitSDKCallback as onSDKInitialized, not as a return value.
	 */
	public void initSDK(final String appID,
						final String appKey,
						final boolean isDebugMode,
						final int screenOrientation,
						final boolean isAutoLogin) {
		try {
			Log.d(TAG, "GameSDKNortetix.initSDK begin");
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					mAppID = appID;
					mAppKey = appKey;
					mAutoLogin = isAutoLogin;
					mScreenOrientation = screenOrientation;
					YWAppInfo info = new YWAppInfo();
					info.setAppId(mAppID);
					info.setAppKey(mAppKey);
					info.setDebugModel(isDebugMode);
					info.setCtx(MainActivityNortetix.this);

					YWPlatform.getInstance().ywInital(info, mInitSDKCallback);
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Only registers mExitPlatformListener. onQuitSDK reaches Unity only when the SDK later
	 * invokes that listener.
	 */
	public void quitSDK() {
		try {
			Log.d(TAG, "GameSDKNortetix.initSDK begin");
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					YWPlatform.getInstance().ywSetOnExitPlatform(mExitPlatformListener);
				}
			};
			mainHandler.post(myRunnable);
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * The result arrives asynchronously as onLogin through mLoginListener.
	 */
	public void login() {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					YWPlatform.getInstance().ywLogin(MainActivityNortetix.this, mLoginListener);
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}


	public void logout(final boolean resetAutoLogin) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// false keeps the stored auto-login setting and true resets it, by choosing
					// between the two SDK constants.
					int logoutConfig = !resetAutoLogin ? YWPlatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG
							: YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG;
					YWPlatform.getInstance().ywLogout(logoutConfig, MainActivityNortetix.this);
					// logout_success is sent as soon as ywLogout returns, without waiting for any
					// SDK callback.
					sendMessageToUnity("onLogout", "logout_success");
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void switchAccount(final boolean restart) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// The restart flag is set before the switch starts. The outcome comes back
					// through mSwitchAccountListener.
					YWPlatform.getInstance().ywSetRestartWhenSwitchAccount(restart);
					YWPlatform.getInstance().ywSwitchAccount(MainActivityNortetix.this,
							mSwitchAccountListener);
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void closeFloatIcon() {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// Hides the SDK's floating menu view for this activity. The call is posted
					// like the other SDK calls.
					YWPlatform.getInstance().ywHideFloatMenuView(MainActivityNortetix.this);
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void openFloatIcon() {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// Shows the SDK's floating menu view for this activity.
					YWPlatform.getInstance().ywFloatMenuView(MainActivityNortetix.this);
				}
			};
			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * All parameters are passed unchanged to ywPayForCoin, and the result returns as onPay through
	 * mPayListener.
	 */
	public void pay(final int exchange_rato,
					final String gamebi_name,
					final String orderId,
					final int amount,
					final String desc,
					final String serverId,
					final String custom_1,
					final String custom_2,
					final String custom_3) {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					YWPlatform.getInstance().ywPayForCoin(MainActivityNortetix.this,
							exchange_rato,
							gamebi_name,
							orderId,
							amount,
							desc,
							serverId,
							custom_1,
							custom_2,
							custom_3,
							mPayListener);
				}
			};

			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
			// Only reached when creating or posting the runnable fails. An exception inside the
			// SDK call itself happens later on the main thread and is not caught here.
			sendMessageToUnity("onPay", "pay_exception");
		}
	}

	/**
	 * Unlike the posted methods, these getters call the SDK directly on the caller's thread and
	 * return its answer synchronously.
	 */
	public boolean isLogined() {
		return YWPlatform.getInstance().isLogined(this);
	}

	public boolean isAutoLogin() {
		return YWPlatform.getInstance().isAutoLogin(this);
	}

	public String getSessionId() {
		return YWPlatform.getInstance().ywGetSessionId();
	}

	public long getUid() {
		return YWPlatform.getInstance().ywGetUid();
	}

	public String getAccount() {
		return YWPlatform.getInstance().ywGetAccount(this);
	}

	public void bindAccount() {
		try {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// The bind outcome goes to mEditUserListener.
					YWPlatform.getInstance().ywBindAccount(MainActivityNortetix.this, mEditUserListener);
				}
			};

			mainHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
			sendMessageToUnity("onPay", "pay_exception");
		}
	}
	
	/**
	 * Reads the tourist flag directly from the SDK on the caller's thread.
	 */
	public boolean getUserIsTourist() {
		return YWPlatform.getInstance().ywGetUserIsTourist();
	}
}
