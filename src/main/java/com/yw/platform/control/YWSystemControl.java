/*
 * Sends app initialization, game-step and role-login records to the platform server on background
 * threads and reports outcomes through callbacks. initAPPThread runs initApp, turns the
 * YWLoginReturnInfo into a Message code for the shared init listener, and saves success in
 * preferences under "yw_init_app". A static flag drops init calls made while one is still running.
 * setController and ywSubmitGameLog each start a thread that posts caller values plus device
 * fields from YWBaseInfo, and count only the exact reply "success" as success. One lazily created
 * instance supplies the shared HttpService.
 */
package com.yw.platform.control;

import android.content.Context;
import android.os.Message;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.utils.ImageUtils;

import java.net.URLEncoder;

public class YWSystemControl extends YWBaseControl {
	private final static String TAG = "YWSystemControl";
	private static YWSystemControl instance;
	private HttpService mHttpService = new HttpService();
	private static final String INIT_URL = "https://mobile.platform.example/?m=AppAuth&action=InitAuth";
	private static final String GAMESTEP_URL = "https://mobile.platform.example/?m=AppGame&action=gamestep";
	private static final String SUB_GANME_LOGIN_LOG_URL = "https://mobile.platform.example/?m=AppGame&action=gameloadlog";
	/**
	 * 创建SystemControl唯一实例。
	 * 
	 * @return
	 */
	public static YWSystemControl getInstance(Context context) {
		if (instance == null) {
			instance = new YWSystemControl();
		}
		return instance;
	}
	
	/**
	 * Static, so it guards across all callers. It is set on the calling thread and cleared on the
	 * worker once the request ends, whether it succeeded or failed.
	 */
	private static boolean isInitingApp = false;
	
	/**
	 * Only the app key is URL-encoded before being put; the other values go in as they are.
	 * Network and parse exceptions propagate to the worker thread in initAPPThread.
	 */
	private YWLoginReturnInfo initApp(String appid, String appkey) throws Exception{
		RequestParams params = new RequestParams();
		params.put("id", appid);
		params.put("key", URLEncoder.encode(appkey, "UTF-8"));
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		String responseString = mHttpService.httpPost(INIT_URL, params);
		System.out.println("YWSystemControl:" + responseString);
		YWLoginReturnInfo mLoginInfo = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWLoginReturnInfo.class), responseString);
		System.out.println("YWSystemControl:" + mLoginInfo);
		return mLoginInfo;
	}
	
	public void initAPPThread(final Context context, final String appid, final String appkey){
		if(!isInitingApp){
			isInitingApp = true;
			ImageUtils.getStringKeyForBoolValueF(context, "yw_init_app").booleanValue();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Stays null when initApp throws, which sends the -3 "net error." path below.
					YWLoginReturnInfo mLoginInfo = null;
					try {
						mLoginInfo = initApp(appid, appkey);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "init app error:" + e.getMessage());
					}
					// Cleared before the listener is notified, so a listener may start a new init
					// straight away.
					isInitingApp = false;
					Message message = new Message();
					// Status 1 gives what 0 and stores true under "yw_init_app"; any other status
					// gives -101. Both cases carry the server's description as obj.
					if (mLoginInfo != null) {
						if (mLoginInfo.getStatus() == 1) {
							message.what = 0;
							ImageUtils.setSharePreferences(context, "yw_init_app", true);
						} else {
							message.what = -101;
						}
						message.obj = mLoginInfo.getDesc();
					} else {
						message.what = -3;
						message.obj = "net error.";
					}
					// Without a registered listener the result is built and then dropped.
					if(YWCallBackListener.mOnInitCompleteListener != null){
						YWCallBackListener.mOnInitCompleteListener.sendMessage(message);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Returns at once; the outcome arrives later through finishStepProcess, called on the new
	 * worker thread, not the caller's.
	 */
	public void setController(final Context ctx, final String serverId,
			final String serverName, final String roleName,
			final int step, final String stepDesc, final String custom, final YWCallBackListener.onStepControllerListener onStepControllerListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responseString = null;
				try {
					responseString = gameStep(serverId, serverName,
							step, roleName, stepDesc, custom);
					if (onStepControllerListener != null) {
						// Comparing on the literal keeps a null reply on the ERROR branch instead
						// of throwing.
						if ("success".equals(responseString)) {
							onStepControllerListener.finishStepProcess(
									YWCallBackListener.onStepControllerListener.SUCCESS, "提交成功");
						} else {
							onStepControllerListener.finishStepProcess(
									YWCallBackListener.onStepControllerListener.ERROR, "提交出现异常");
						}
					}
				} catch (Exception e) {
					// A thrown request reports the same ERROR code and text as a non-"success"
					// reply, so the listener sees both cases alike.
					e.printStackTrace();
					Log.e(TAG, "setController:" + e.getMessage());
					if (onStepControllerListener != null) {
						onStepControllerListener.finishStepProcess(
								YWCallBackListener.onStepControllerListener.ERROR, "提交出现异常");
					}
				}
			}
		}).start();
	}

	/**
	 * uid and step become text by concatenation with ""; the reply body is returned unparsed for
	 * the caller to compare.
	 */
	private String gameStep(String serverId, String serverName, int step,
			String roleName, String stepDesc, String custom) throws Exception {
		RequestParams params = new RequestParams();
		params.put("appid", YWBaseInfo.gAppId);
		params.put("uid", YWPlatform.getInstance().ywGetUid() + "");
		params.put("serverId", serverId);
		params.put("title", serverName);
		params.put("roleName", roleName);
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		params.put("step", step + "");
		params.put("stepDesc", stepDesc);
		params.put("custom", custom);
		return mHttpService.httpPost(GAMESTEP_URL, params);
	}

	/**
	 * Same thread-and-callback flow as setController, using submitGameLog for the request.
	 */
	public void ywSubmitGameLog(final Context ctx, final String serverId,
			final String serverName, final String roleId,
			final String roleName, final String roleLevel, final String custom, final YWCallBackListener.onSubmitGameLogListener onSubmitGameLogListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responseString = null;
				try {
					responseString = submitGameLog(serverId, serverName,
							roleId, roleName, roleLevel, custom);
					if (onSubmitGameLogListener != null) {
						if ("success".equals(responseString)) {
							onSubmitGameLogListener.finishStepProcess(
									YWCallBackListener.onSubmitGameLogListener.SUCCESS, "提交成功");
						} else {
							onSubmitGameLogListener.finishStepProcess(
									YWCallBackListener.onSubmitGameLogListener.ERROR, "提交出现异常");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "setController:" + e.getMessage());
					if (onSubmitGameLogListener != null) {
						onSubmitGameLogListener.finishStepProcess(
								YWCallBackListener.onSubmitGameLogListener.ERROR, "提交出现异常");
					}
				}
			}
		}).start();
	}

	/**
	 * Matches gameStep's device fields but sends roleId and roleLevel instead of step and
	 * stepDesc, to the game-load log URL.
	 */
	private String submitGameLog(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String custom)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("appid", YWBaseInfo.gAppId);
		params.put("uid", YWPlatform.getInstance().ywGetUid() + "");
		params.put("serverId", serverId);
		params.put("title", serverName);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("roleLevel", roleLevel);
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		params.put("custom", custom);
		return mHttpService.httpPost(SUB_GANME_LOGIN_LOG_URL,
				params);
	}
}
