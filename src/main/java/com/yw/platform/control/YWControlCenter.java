/*
 * Routes the SDK's public calls: each method checks its inputs, network or login state, then keeps
 * app, device and session data in static fields of YWBaseInfo and flags in shared preferences
 * through ImageUtils, and finally hands work to views (YWChangeCenterView), activities
 * (YWControlMethods) or background control (YWSystemControl). inital must run first, because it
 * fills the globals that isInit checks and starts app initialisation. The pay, edit and logout
 * methods gate on isLogin, which reads YWBaseInfo.gUserInfo; clearSession empties that field.
 * Listeners passed in are parked in static fields of YWCallBackListener, so a later caller's
 * listener replaces an earlier one.
 */
package com.yw.platform.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.yw.platform.YWApp;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.data.YWLoginDBHelper;
import com.yw.platform.log.Log;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.YWFloatMenuView;
import com.yw.platform.view.YWTransferInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;

/**
 * SDK提供者的控制
 */

public class YWControlCenter {
	
	private static  final String TAG="yw_sdk_" + YWControlCenter.class.getSimpleName();  
	
	/**
	 * Created lazily by getInstance and reused afterwards; almost all state lives in static
	 * globals, so the instance itself holds only mLoginInfoList.
	 */
	private  static YWControlCenter instance=null;
	private YWControlCenter(){
	}
	
	public static YWControlCenter getInstance(){
		if(instance==null)
			instance=new YWControlCenter();
		return instance;
	}
	
	/**
	 * 初始化SDK
	 * @param info
	 * @param listener
	 * @return
	 */
	public int inital(YWAppInfo info, YWCallBackListener.OnInitCompleteListener listener){
		// Returns -4 before any global is written, so a rejected call leaves earlier settings in
		// place.
		if (info == null || info.getCtx() == null || TextUtils.isEmpty(info.getAppId()) || TextUtils.isEmpty(info.getAppKey())) { // appId、appKey、Context为null
			return -4;
		}
		// A null listener keeps whatever init listener was registered before.
		if(listener != null){
			YWCallBackListener.mOnInitCompleteListener = listener;
		}
		YWBaseInfo.gAppId = info.getAppId();
		YWBaseInfo.gAppKey = info.getAppKey();
		YWBaseInfo.gContext = info.getCtx();
		YWBaseInfo.gIsDebugModel = info.isDebugModel();
		String channel = "";
		// Reads the "channel_code" manifest meta-data; a missing key gives null, while a null
		// metaData bundle or a failed lookup is caught and leaves channel as the empty string.
		try {
			ApplicationInfo appInfo = YWBaseInfo.gContext.getPackageManager()
					.getApplicationInfo(YWBaseInfo.gContext.getPackageName(),  
					        PackageManager.GET_META_DATA); 
			channel = appInfo.metaData.getString("channel_code");
		} catch (Exception e) {
			Log.e(TAG, "sdk channel_code null!");
		}
		
		YWBaseInfo.gChannel = channel;
		YWBaseInfo.gBand = Build.BRAND;
		YWBaseInfo.gModel = Build.MODEL;
		WifiManager wifiManager = (WifiManager) info.getCtx().getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager==null ? null :wifiManager.getConnectionInfo();  
		// Stays null when there is no WifiManager or no connection info.
		YWBaseInfo.gMacAddress = wifiInfo ==null ? null : wifiInfo.getMacAddress();  
		TelephonyManager tm = (TelephonyManager) info.getCtx().getSystemService(Context.TELEPHONY_SERVICE);
		YWBaseInfo.gDeviceId = tm.getDeviceId();
		YWBaseInfo.gDeviceOSVersion = Build.VERSION.RELEASE;
		
		YWApp.getApp();
		// Drops any previous user, so isLogin reports false until a new login fills gUserInfo
		// again.
		YWBaseInfo.gUserInfo = null;
		
		// Both preferences are reset on every init; "yw_init_app" must be false before initApp
		// runs, or a flag left true from an earlier run would stop the init thread from starting.
		ImageUtils.setSharePreferences(info.getCtx(),"zalbenia_915_account",""); 
		ImageUtils.setSharePreferences(info.getCtx(),"yw_init_app",false); 
		

		Log.i(TAG, "sdk version:" + getSDKVersion());
		initApp(YWBaseInfo.gContext,YWBaseInfo.gAppId, YWBaseInfo.gAppKey);
		return 0;
	}
	
	
	
	/**
	 * Starts the init thread only while "yw_init_app" reads false; the same flag is read by
	 * isAppInit, and login refuses with -5 until it reads true.
	 */
	private void initApp(Context context,String appid,String appkey){
		if(!ImageUtils.getStringKeyForBoolValueF(context,"yw_init_app")){
			YWSystemControl.getInstance(context).initAPPThread(context,appid, appkey);  
		}
	}
	

	public boolean isAppInit(Context context) {
		return ImageUtils.getStringKeyForBoolValueF(context,"yw_init_app");
	}
	
	
	/**
	 * 获取自动登录值
	 * @param context
	 * @return
	 */
	public boolean isAutoLogin(Context context)  {
		// Auto-login preference, also written by setAutoLogin, both logout methods and
		// switchAccount.
		return ImageUtils.getStringKeyForBoolValueT(context,"zalbenia_is_auto_login");
	}
	
	/**
	 * 设置自动登录
	 * @param context
	 * @param isAuto
	 */
	public void setAutoLogin(Context context,boolean isAuto)  {
		ImageUtils.setSharePreferences(context,"zalbenia_is_auto_login", isAuto);
	}
	
	/**
	 * 设置手机调试模式
	 * @param context
	 */
	public void setPhoneDebugMode(Context context) {
		// Debug logging is enabled here only when no emulator is detected.
		if (!CommonFunctionUtils.isEmulator(context)) { // 未检测到模拟器
			Log.setDebugMode();
		}
	}
	
	/**
	 * Result of the latest login-history query, refilled by login and by isLoginWithNoView.
	 */
	ArrayList<YWLoginInfo> mLoginInfoList = null;

	
	/**
	 * 统一支付(包括虚拟币及代币支付)
	 * @param context
	 * @param payAppId 支付所用的appId
	 * @param exchange_rato
	 * @param gamebi_name
	 * @param cooOrderSerial
	 * @param money
	 * @param productdesc
	 * @param serverId
	 * @return
	 */
	public int payAllGame(Context context, String payAppId, int exchange_rato, String gamebi_name, String cooOrderSerial, int money,String productdesc,String serverId,YWCallBackListener.OnPayProcessListener listener){
		// Checks run in a fixed order (network -3, login -106 with a toast, order serial or
		// context -4), so the first failure decides the code; offline and logged out, for example,
		// gives -3 with no toast.
		int nCode = 0;
		if (!CommonFunctionUtils.checkNetWork(context)) {
			nCode = -3;
			return nCode;
		}
		if (!isLogin(context)){
			Toast.makeText(context, "未登录.", Toast.LENGTH_SHORT).show();
			nCode = -106;
			return nCode;
		}
	
		// Stored before the order-serial check, so the listener is replaced even when -4 is
		// returned.
		if(listener != null){
			YWCallBackListener.mOnPayProcessListener = listener;
		}
		if(TextUtils.isEmpty(cooOrderSerial)||context==null){
			nCode=-4;
			return nCode;
		}
		String payServerId;
		// A null or empty serverId is sent as "1".
		if(TextUtils.isEmpty(serverId)){
			payServerId = "1";
		}else{
			payServerId=serverId; 
		}
		YWBaseInfo.setIsPayCallback(false);
		YWTransferInfo cse = new YWTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
		cse.addElement("cooOrderSerial", cooOrderSerial);
		cse.addElement("payExchangeRato", exchange_rato);
		cse.addElement("payGameCoinName", gamebi_name);
		cse.addElement("payMoneyCount", money);
		cse.addElement("payDescription", productdesc);
		cse.addElement("payServerId", payServerId);
		// Marks the payment as all-game and records payAppId; pay resets both.
		YWBaseInfo.gIsPayForAllGame = true;
		YWBaseInfo.gPayAppId = payAppId;
		// A return of 0 only means the pay center view was requested, not that payment finished.
		YWChangeCenterView.toShowView(context, -1, YWViewID.PAY_CENTER_VIEW_ID, cse);
		return nCode;
	}
	
	/**
	 * True only when auto-login is on and history has at least one row; as a side effect it
	 * replaces mLoginInfoList with a fresh query.
	 */
	private boolean isLoginWithNoView(Context context){
		boolean flag = false;
		if (isAutoLogin(context)){
			YWLoginDBHelper dbHelper = new YWLoginDBHelper(context);
			mLoginInfoList = dbHelper.query();
			if (null != mLoginInfoList && mLoginInfoList.size() >= 1)
				flag = true;
		}
		return flag;
	}
	
	/**
	 * 登录 (包括 跳转至登录界面及无界面自动登录)
	 * @param context 上下文
	 */
	public void login(Context context,YWCallBackListener.OnLoginProcessListener listener) {
		// Stored first so the -5 message below can reach the new listener.
		if(listener != null){
			YWCallBackListener.mOnLoginProcessListener = listener;
		}
		if(!isAppInit(context)){
			if (YWCallBackListener.mOnLoginProcessListener != null){
				YWCallBackListener.mOnLoginProcessListener.sendEmptyMessage(-5);
			}
			return ;
		}
		YWLoginDBHelper dbHelper = new YWLoginDBHelper(context);
		// Three outcomes: no history opens quick registration; history with auto-login on logs in
		// silently with the first row; history with auto-login off opens the login screen.
		mLoginInfoList = dbHelper.query();
		if (null != mLoginInfoList && mLoginInfoList.size() >= 1)
		{
			YWBaseInfo.gIsFloat = false;
			if ( isLoginWithNoView(context))
			{
				// Uses the first row of the list that isLoginWithNoView just re-queried.
				String userName = mLoginInfoList.get(0).getName();
				String password = mLoginInfoList.get(0).getPwd();
				YWControlMethods.startLoginWithNoActivity(context, userName, password);
			}
			else
			{
				YWControlMethods.startLoginActivity(context);
			}
		}
		else // 无历史登录记录的新用户
		{
			YWControlMethods.startQuickRegActivity(context);
		}
	}
	
	/**
	 * 无界面登录
	 * @param username
	 * @param pwd
	 */
	public void login(Context context,String username,String pwd,YWCallBackListener.OnLoginProcessListener listener) {
		if(listener != null){
			YWCallBackListener.mOnLoginProcessListener = listener;
		}
		// Passes the listener on directly as well as storing it globally.
		YWControlMethods.startLoginWithNoActivity(context, username, pwd,listener);
	}
	
	/**
	 * 通用支付(虚拟币支付)
	 * @param context 上下文
	 * @return  结果码, 0 表示已发起支付
	 */
	public int pay(Context context, int exchange_rato, String gamebi_name, String cooOrderSerial, 
			int money,String productdesc,String serverId,String custom_1,String custom_2,String custom_3,YWCallBackListener.OnPayProcessListener listener){
		// Same checks and codes as payAllGame; it adds the three custom fields and clears the
		// all-game flag and payAppId, so values left by an earlier payAllGame do not carry over.
		int nCode = 0;
		if (!CommonFunctionUtils.checkNetWork(context)) {
			nCode = -3;
			return nCode;
		}
		if (!isLogin(context)){
			Toast.makeText(context, "未登录.", Toast.LENGTH_SHORT).show();
			nCode = -106;
			return nCode;
		}
		
		if(listener != null){
			YWCallBackListener.mOnPayProcessListener = listener;
		}
		
		if(TextUtils.isEmpty(cooOrderSerial)||context==null){
			nCode=-4;
			return nCode;
		}
		String payServerId;
		if(TextUtils.isEmpty(serverId)){
			payServerId = "1";
		}else{
			payServerId=serverId; 
		}
		YWBaseInfo.setIsPayCallback(false);
		YWTransferInfo cse = new YWTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
		cse.addElement("cooOrderSerial", cooOrderSerial);
		cse.addElement("payExchangeRato", exchange_rato);
		cse.addElement("payGameCoinName", gamebi_name);
		cse.addElement("payMoneyCount", money);
		cse.addElement("payDescription", productdesc);
		cse.addElement("payServerId", payServerId);
		cse.addElement("custom_1", custom_1);
		cse.addElement("custom_2", custom_2);
		cse.addElement("custom_3", custom_3);
		YWBaseInfo.gIsPayForAllGame = false;
		YWBaseInfo.gPayAppId = null;
		YWChangeCenterView.toShowView(context, -1, YWViewID.PAY_CENTER_VIEW_ID, cse);
		return nCode;
	}

	
	/**
	 * 判断登录状态及网络状态，跳转到修改个人信息界面
	 * @param context
	 * @return
	 */
	public int toEditUserInfo(Context context) {
		int nCode = 0;
		if (!CommonFunctionUtils.checkNetWork(context)) {
			nCode = -3;
			return nCode;
		}
		if (!isLogin(context)){
			Toast.makeText(context, "未登录.", Toast.LENGTH_SHORT).show();
			nCode = -106;
			return nCode;
		}
		
		YWChangeCenterView.toShowView(context, -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
		return nCode;
	}
	
	/**
	 * 判断登录状态及网络状态，跳转到修改个人信息界面
	 * @param ctx
	 * @return
	 */
	public int editUser(Context ctx,YWCallBackListener.OnEditUserProcessListener listener) {
		int nCode = 0;
		if (!CommonFunctionUtils.checkNetWork(ctx)) {
			nCode = -3;
			return nCode;
		}
		
		if (!isLogin(ctx)){
			Toast.makeText(ctx, "未登录.", Toast.LENGTH_SHORT).show();
			nCode = -106;
			return nCode;
		}
		// Stored unconditionally, so passing null clears a previously set listener.
		YWCallBackListener.mOnEditUserProcessListener = listener;
		YWChangeCenterView.toShowView(ctx, -1, YWViewID.EDIT_USERNAME_PASSWORD_VIEW_ID, null);
		return nCode;
	}
	
	

	/**
	 * sdk提供的退出登录方法,清除应用的session并重启应用。
	 */
	public void logoutInUserCenter(Context context, YWCallBackListener.OnCallbackListener listener) {
		// Turns off auto-login, deletes the current user's history row, clears the session, then
		// restarts; context must be an Activity because of the cast below.
		ImageUtils.setSharePreferences(context,"zalbenia_is_auto_login", false);
		if (listener != null) {
			YWCallBackListener.mLogoutListener = listener;
		}
		
		// Read before clearSession, because getUid returns 0 once gUserInfo is null, and the uid >
		// 0 guard would then skip the delete.
		long uId = getUid();
		if (uId > 0) {
			deleteUserInfo(context, uId);
		}
		
		clearSession();

		CommonFunctionUtils.restartApp((Activity) context);
	}
	
	/**
	 * 此接口专为cp方注销登录设计
	 * @param nFlag  YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG
	 */
	public void logoutForDeveloper(int nFlag,Context ctx){
	    // Auto-login is reset only for this flag value; unlike logoutInUserCenter, login history
	    // is kept and the app is not restarted.
	    if(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG == nFlag){
	    	ImageUtils.setSharePreferences(ctx,"zalbenia_is_auto_login", false);
	    }
	    
		long uId = getUid();
		Log.i("logoutForDeveloper ", uId + "");
	    
		clearSession();
		
		// Errors while removing the float window are logged and not thrown to the caller.
		try {
			if(YWFloatMenuView.win != null && YWBaseInfo.gFloatWindowManager != null){
				YWBaseInfo.gFloatWindowManager.removeView(YWFloatMenuView.win);
				YWBaseInfo.gFloatWindowManager = null;
				YWBaseInfo.gIsFloat = false;
			}	
		} catch (Exception e) {
			Log.d("logoutForDeveloperException", e.toString());
		}
	}
	
	/**
	 * 切换用户(设置为重启时会重启应用,否则重新登录)
	 * @param context Activity上下文，用于重启应用。
	 */
	public void switchAccount(Context context, YWCallBackListener.OnSwitchAccountListener listener){
		// The float button is removed before the network check; when the check fails nothing else
		// happens and no listener is told.
		if(YWFloatMenuView.win != null && YWBaseInfo.gFloatWindowManager != null){
			YWBaseInfo.gFloatWindowManager.removeView(YWFloatMenuView.win);
			YWBaseInfo.gIsFloat = false;
			YWBaseInfo.gFloatWindowManager = null;
		}
		if (CommonFunctionUtils.checkNetWork(context)){
			if (listener != null){
				YWCallBackListener.mOnSwitchAccountListener = listener;
			}
			// Cleared so the login call below installs its anonymous forwarding listener.
			YWCallBackListener.mOnLoginProcessListener = null;
			// With auto-login off, login finds isLoginWithNoView false and opens the login screen
			// instead of silently reusing the saved account.
			ImageUtils.setSharePreferences(context,"zalbenia_is_auto_login", false);
			// Restart path sends -102 and restarts; otherwise -103 is sent, then each later login
			// result code is forwarded to the switch listener.
			if(isRestartSwitchAccount()){
				if (YWCallBackListener.mOnSwitchAccountListener != null)
					YWCallBackListener.mOnSwitchAccountListener.sendEmptyMessage(-102);
				CommonFunctionUtils.restartApp((Activity)context);
			}else{
				if (YWCallBackListener.mOnSwitchAccountListener != null)
					YWCallBackListener.mOnSwitchAccountListener.sendEmptyMessage(-103);
				login(context, new YWCallBackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int resultCode) {
						if (YWCallBackListener.mOnSwitchAccountListener!= null){
							YWCallBackListener.mOnSwitchAccountListener.sendEmptyMessage(resultCode);
						}
					}
				});	
				// Restored once login has been started, so later logins may again be silent.
				ImageUtils.setSharePreferences(context,"zalbenia_is_auto_login", true);
			}
		}
	}
	/**
	 * 获取切换帐号是否重启
	 * @return true 表示重启，false表示不重启。
	 */
	public boolean isRestartSwitchAccount(){
		return YWBaseInfo.gIsRestartWhenSwitchAccount;
	}
	
	/**
	 * 设置切换帐号是否重启
	 * @param isRestart true 表示重启，false表示不重启。
	 */
	public void setRestartSwitchAccount(boolean isRestart){
		YWBaseInfo.gIsRestartWhenSwitchAccount = isRestart;
	}
	
	/**
	 * 返回是否登录状态
	 * @return true 已登录  false 未登录
	 */
	public boolean isLogin(Context context)
	{
		
			// True only when a user is set and its session id is non-empty; the context is not
			// used.
			return !(YWBaseInfo.gUserInfo==null||TextUtils.isEmpty(YWBaseInfo.gUserInfo.getSessionId()));
		    
	}

	
	/**
	 * 设置屏幕方向,映射为ActivityInfo的屏幕方向值
	 */
	public void setScreenOrientation(int orientation)
	{
		// Maps platform constants to ActivityInfo values; unknown values fall to SENSOR, the same
		// as AUTO, and LANDSCAPE is stored as SCREEN_ORIENTATION_LANDSCAPE.
		int current = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (orientation){
		case YWPlatform.SCREEN_ORIENTATION_PORTRAIT:
			current = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case YWPlatform.SCREEN_ORIENTATION_LANDSCAPE:
			current = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case YWPlatform.SCREEN_ORIENTATION_AUTO:
			current = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		default:
			current = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		}
		YWBaseInfo.screenOrientation = current;
	}
	/**
	 * 返回SessionId
	 * @return
	 */
	public String getSessionId() {
		return YWBaseInfo.gUserInfo == null ? null : YWBaseInfo.gUserInfo.getSessionId();
	}
	
	/**
	 * 返回uid
	 * @return
	 */
	public long getUid() {
		// 0 when no user is set, which logoutInUserCenter treats as "no history row to delete".
		return YWBaseInfo.gUserInfo == null ? 0 : YWBaseInfo.gUserInfo.getUid();
	}
	
	/**
	 * 返回UidEdit 用户修改信息的次数
	 * @return
	 */
	public String getUidEditCount(){
		// "1" when no user is set, otherwise the user's up_username value.
		return YWBaseInfo.gUserInfo == null ? "1" : YWBaseInfo.gUserInfo.getUp_username();
	}
	
	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserName() {
		return YWBaseInfo.gUserInfo == null ? null : YWBaseInfo.gUserInfo.getUserName();
	}
	
	/**
	 * 获取SDK版本号
	 * @return
	 */
	public String getSDKVersion() {
		return "nortetix_V1.2";
	}
	
	/**
	 * 设置是否开启debug模式
	 * @param context
	 */
	public void setDebugMode(Context context) {
		// Unlike setPhoneDebugMode, debug logging is enabled only when an emulator is detected.
		if (CommonFunctionUtils.isEmulator(context)) {
			Log.setDebugMode();
		}
	}

	/**
	 * 设置会话过期监听器，当会话过期时会触发
	 * @param listener 会话过期监听器
	 */
	public void setOnSessionInvalidListener(YWCallBackListener.OnSessionInvalidListener listener) {
		// A null listener is ignored and the previous one stays.
		if (listener != null){
			YWCallBackListener.mSessionInvalidListener = listener;
		}
	}
	
	/**
	 * 设置退出平台监听器
	 * @param listener
	 */
	public void setOnExitPlatform(YWCallBackListener.OnExitPlatformListener listener){
		if (listener != null){
			YWCallBackListener.mExitPlatformListener = listener;
		}
	}

	/**
	 * 清除用户登录信息
	 */
	public void clearSession() {
		// Drops only the in-memory user; preferences and the history database are left unchanged.
		YWBaseInfo.gUserInfo = null;
	}

	/**
	 * 隐藏悬浮按钮
	 */
	public void ywHideFolatButton(Context ctx){
		// Removes the float view and resets the float globals; when no view or window manager
		// exists, it only shows a toast.
		if(YWFloatMenuView.win != null && YWBaseInfo.gFloatWindowManager != null){
			YWBaseInfo.gFloatWindowManager.removeView(YWFloatMenuView.win);
			YWBaseInfo.gFloatWindowManager = null;
			YWBaseInfo.gIsFloat = false;
		}else{
			Toast.makeText(ctx, "请先创建悬浮按钮", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 删除用户登录历史信息
	 * @return
	 */
	public int deleteUserInfo(Context context, long id)
	{
	    YWLoginDBHelper helper = new YWLoginDBHelper(context);
		return helper.delete(id);
	}
	/**
	 * 获取用户登录历史信息
	 * @return
	 */
	public ArrayList<YWLoginInfo> getHistoryLoginInfo(Context context)
	{
		YWLoginDBHelper helper = new YWLoginDBHelper(context);
		return helper.query();
	}
	/**
	 * Counts rows for id, then inserts a new row when there are none or updates time, password and
	 * name when one exists; true means insert did not return -1 or update changed at least one
	 * row.
	 */
	public boolean addUserInfo(Context context,String name,long id,String password){
	    YWLoginDBHelper helper = new YWLoginDBHelper(context);
		boolean ret = false;
		long count =helper.query(id);
	    // Both branches store the current time, so the row records the latest save.
	    long time = System.currentTimeMillis();
	    YWLoginInfo loginInfo=new YWLoginInfo();
		loginInfo.setName(name);
		loginInfo.setUid(id);
		loginInfo.setPwd(password);
		loginInfo.setTime(time);
		if(count<=0){
			if(helper.insert(loginInfo)!=-1)
				ret = true;
		}else{
			if(helper.updateUser(id, time, password, name)>0)
				ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 是否初始化
	 * @return
	 */
	public boolean isInit() {
		String appid = YWBaseInfo.gAppId;
		String appkey = YWBaseInfo.gAppKey;
		Context conntext = YWBaseInfo.gContext;
		// Checks only the globals set by inital, not the "yw_init_app" preference that isAppInit
		// reads.
		if (CommonFunctionUtils.isBlank(appid) || CommonFunctionUtils.isBlank(appkey) || conntext == null) { 
			return false;
		}else {
			return true;
		}
		
		
	}
	
	/**
	 * 在进入游戏关卡时进行的处理
	 * 
	 * @param ctx
	 *            上下文
	 * @param serverId
	 *            区服id
	 * @param serverName
	 *            区服名称
	 * @param roleName
	 *            游戏内角色名称
	 * @param step
	 *            关卡阶段
	 * @param stepDesc
	 *            关卡阶段描述
	 * @param onStepControllerListener
	 *            监听器
	 */
	public void setController(Context ctx,String serverId,String serverName,String roleName,int step, String stepDesc,String custom,YWCallBackListener.onStepControllerListener onStepControllerListener){
		// Delegates to the YWSystemControl instance obtained for this context.
		YWSystemControl.getInstance(ctx).setController(ctx,serverId, serverName, roleName, step, stepDesc, custom, onStepControllerListener);
	}
	
	/**
	 * 提交游戏日志
	 * 
	 * @param ctx
	 *            上下文
	 */
	public void ywSubmitGameLog(Context ctx,String serverId,String serverName,String roleId,String roleName,String roleLevel,String custom,YWCallBackListener.onSubmitGameLogListener onSubmitGameLogListener){
		YWSystemControl.getInstance(ctx).ywSubmitGameLog(ctx,serverId, serverName, roleId, roleName, roleLevel,custom, onSubmitGameLogListener);
	}
	
	/**
	 * 创建悬浮按钮
	 * @param ctx
	 */
	public void ywFloatMenuView(Context ctx){
		// Each call builds a new float view positioned at 0,0.
		YWFloatMenuView  view = new YWFloatMenuView(ctx,0,0);
		view.showFloatButton();
	}

}
