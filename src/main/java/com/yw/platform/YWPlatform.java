package com.yw.platform;

import android.content.Context;

import com.yw.platform.YWCallBackListener.OnEditUserProcessListener;
import com.yw.platform.YWCallBackListener.OnExitPlatformListener;
import com.yw.platform.YWCallBackListener.OnInitCompleteListener;
import com.yw.platform.YWCallBackListener.OnLoginProcessListener;
import com.yw.platform.YWCallBackListener.OnLoginStatusListener;
import com.yw.platform.YWCallBackListener.OnLogoutSessionListener;
import com.yw.platform.YWCallBackListener.OnPayProcessListener;
import com.yw.platform.YWCallBackListener.OnQuickRegProcessListener;
import com.yw.platform.YWCallBackListener.OnRegProcessListener;
import com.yw.platform.YWCallBackListener.OnSessionInvalidListener;
import com.yw.platform.YWCallBackListener.OnSwitchAccountListener;
import com.yw.platform.YWCallBackListener.onStepControllerListener;
import com.yw.platform.YWCallBackListener.onSubmitGameLogListener;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;

import java.util.ArrayList;

/**
 * SDK公共类
 */
public class YWPlatform {
    /**
     * 竖屏
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    /**
     * 横屏
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * 自动
     */
    public static final int SCREEN_ORIENTATION_AUTO = 2;

    /**
     * 注销时重置自动登录配置
     */
    public static int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 3;
    /**
     * 注销时不重置自动登录配置
     */
    public static int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 4;

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static YWPlatform commplatform = null;

    private YWPlatform() {

    }

    /**
     * The first call builds the instance; every later call returns that same object.
     */
    public static YWPlatform getInstance() {
        if (commplatform == null) {
            commplatform = new YWPlatform();
        }
        return commplatform;
    }

    /**
     * 获取cookie信息
     *
     * @param context 上下文
     * @return cookie列表，出错时为null
     */
    public ArrayList<String> getCookie(Context context) {
        // Starts as null, so a failing lookup returns null instead of throwing. Callers must check
        // for null.
        ArrayList<String> cokie = null;
        try {
            cokie = YWLoginControl.getInstance(context).getCookie();
        } catch (Exception e) {
            // Any exception is printed and swallowed here and never reaches the caller.
            e.printStackTrace();
        }
        return cokie;
    }


    /**
     * 初始化SDK
     *
     * @param info     应用信息 YWAppInfo
     * @param listener 回调接口 OnInitCompleteListener
     */
    public void ywInital(YWAppInfo info, OnInitCompleteListener listener) {
        // The listener's onComplete receives the result code and an appSignKey string, which is
        // "null" when no object was sent.
        YWControlCenter.getInstance().inital(info, listener);
    }

    /**
     * 账号注册功能
     *
     * @param ctx                  ：调用此接口的context上下文对象；
     * @param username             ：注册账号
     * @param pwd                  ：账号密码
     * @param email                ：邮箱地址
     * @param onRegProcessListener ： 注册回调接口,OnRegProcessListener
     */
    public void ywUserReg(Context ctx, String username, String pwd, String email, OnRegProcessListener onRegProcessListener)
            throws Exception {

        // Declared to throw Exception, so callers must catch it. Result codes follow
        // OnRegProcessListener: 0 success, -1 empty account, -2 account format, -3 empty password,
        // -4 password format, -5 email format, -6 user exists.
        YWLoginControl.getInstance(ctx).ywUserReg(username, pwd, email, onRegProcessListener);
    }


    /**
     * 快速注册
     *
     * @param ctx                       ：调用此接口的context上下文对象；
     * @param onQuickRegProcessListener ：快速注册回调接口 OnQuickRegProcessListener;
     */
    public void quickReg(Context ctx, OnQuickRegProcessListener onQuickRegProcessListener) throws Exception {

        // No account data is needed. OnQuickRegProcessListener defines only REG_SUCCESS (0).
        YWLoginControl.getInstance(ctx).quickReg(onQuickRegProcessListener);
    }

    /**
     * 注销
     *
     * @param ctx   ：调用此接口的context上下文对象；
     * @param mOnlogoutSessionListener : 注销监听回调;
     *                                 <br/>	OnLogoutSessionListener
     *                                 <br/>回调参数
     *                                 <br/>	LOGOUT_SUCCESS ,LOGOUT_ERROR
     */
    public void logoutSession(Context ctx, OnLogoutSessionListener mOnlogoutSessionListener) {

        // The listener expects LOGOUT_SUCCESS (0) or LOGOUT_ERROR (1).
        YWLoginControl.getInstance(ctx).logoutSession(mOnlogoutSessionListener);

    }


    /**
     * 登录状态
     *
     * @param ctx                   ：调用此接口的context上下文对象；
     * @param onLoginStatusListener : 登录状态返回 OnLoginStatusListener
     */
    public void checkLoginStatus(Context ctx, OnLoginStatusListener onLoginStatusListener) {

        YWLoginControl.getInstance(ctx).checkLoginStatus(onLoginStatusListener);
    }

    /**
     * 数据控制器，控制游戏步骤事件
     *
     * @param ctx        ：调用此接口的context上下文对象；
     * @param serverId   ：游戏服务器ID
     * @param serverName ：服务器名称
     * @param roleName   ：角色名称
     * @param step       :提交的步骤定义值，由游戏方自行控制
     * @param desc       ：步骤描述，说明步骤的具体含义；
     * @param custom     :自定义字段
     * @param listener   :响应监听事件，onStepControllerListener
     *                   <br/>static int SUCCESS = 0;  提交成功
     *                   <br/>static int ERROR = 1;  提交失败
     */
    public void ywStepController(Context ctx, String serverId, String serverName,
                                 String roleName, int step, String desc, String custom, onStepControllerListener listener) {
        // The step value is defined by the game and is passed on unchecked. The listener expects
        // SUCCESS (0) or ERROR (1) together with a message.
        YWControlCenter.getInstance().setController(ctx, serverId, serverName, roleName, step, desc, custom, listener);
    }


    /**
     * 设置屏幕方向
     * @param orientation 屏幕方向
     */
    public void ywSetScreenOrientation(int orientation) {

        // Expects SCREEN_ORIENTATION_PORTRAIT (0), SCREEN_ORIENTATION_LANDSCAPE (1) or
        // SCREEN_ORIENTATION_AUTO (2). No range check is done here.
        YWControlCenter.getInstance().setScreenOrientation(orientation);
    }

    /**
     *  是否已经登录
     * @param context 上下文
     * @return true 已经登录
     */
    public boolean isLogined(Context context) {
        return YWControlCenter.getInstance().isLogin(context);
    }

    /**
     * 支付,充值获得游戏币功能
     *
     * @param ctx             ：调用此接口的context上下文对象；
     * @param exchange_rato   ：充值比例，如10表示1元购买10游戏币；
     * @param gamebi_name     ：游戏币名称，如游戏币名称为金币，传参为：金币；
     * @param orderId         ：由游戏厂商生成的订单号
     * @param amount          ：金额
     * @param desc            ：描述如“充值100,送1000”；
     * @param serverId        ：游戏服务器ID；
     * @param custom_1        ：游戏自定义参数;
     * @param custom_2        ：游戏自定义参数;
     * @param custom_3        ：游戏自定义参数;
     * @param mOnPayProcessListener           : 支付回调监听 OnPayProcessListener
     */
    public int ywPayForCoin(Context ctx, int exchange_rato, String gamebi_name,
                            String orderId, int amount, String desc, String serverId,
                            String custom_1, String custom_2, String custom_3, OnPayProcessListener mOnPayProcessListener) {
        // Argument order must match pay exactly. The adjacent String parameters (orderId, desc,
        // serverId, custom_1 to custom_3) would still compile if swapped.
        return YWControlCenter.getInstance().pay(ctx, exchange_rato, gamebi_name, orderId, amount, desc, serverId, custom_1, custom_2, custom_3, mOnPayProcessListener);
    }


    /**
     * 编辑用户信息
     *
     * @param ctx ：调用此接口的context上下文对象；
     * @return 处理结果
     */
    public int ywEditUserInfo(Context ctx) {

        return YWControlCenter.getInstance().toEditUserInfo(ctx);
    }


    /**
     * 调用平台的支付界面
     *
     * @param ctx              ：调用此接口的context上下文对象；
     * @param targetAppId      ：游戏的appId
     * @param exchange_rato    ：充值比例，如10表示1元购买10游戏币；
     * @param gamebi_name      ：游戏币名称，如游戏币名称为金币，传参为：金币；
     * @param orderId          ：由游戏厂商生成的订单号
     * @param amount           ：金额
     * @param desc             ：描述如“充值100,送1000”；
     * @param serverId         ：游戏服务器ID；
     * @param onPayProcessListener             ：支付回调监听 OnPayProcessListener;
     * @return 处理结果
     */
    public int ywPayForAllGame(Context ctx, String targetAppId, int exchange_rato, String gamebi_name, String orderId, int amount, String desc, String serverId, OnPayProcessListener onPayProcessListener) {

        // Here targetAppId comes before exchange_rato, unlike ywPayForCoin, and there are no
        // custom fields.
        return YWControlCenter.getInstance().payAllGame(ctx, targetAppId, exchange_rato, gamebi_name, orderId, amount, desc, serverId, onPayProcessListener);
    }


    /**
     * 设置（会话）session监听器。
     *
     * @param mOnSessionInvalidListener : 会话回调监听 OnSessionInvalidListener
     */
    public void setOnSessionInvalidListener(OnSessionInvalidListener mOnSessionInvalidListener) {

        // The listener reacts to any message it handles, whatever its content.
        YWControlCenter.getInstance().setOnSessionInvalidListener(mOnSessionInvalidListener);
    }


    /**
     * 离开平台监听 onExitPlatformListener.
     * <p/>
     *
     * @param mOnExitPlatformListener ：离开平台监听 OnExitPlatformListener
     */
    public void ywSetOnExitPlatform(OnExitPlatformListener mOnExitPlatformListener) {
        YWControlCenter.getInstance().setOnExitPlatform(mOnExitPlatformListener);

    }


    /***
     * 平台游戏的注销。
     *
     * @param flag        ：注销目标：
     *                    <br/>LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 3 ;
     *                    <br/>LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 4；
     * @param context     ：调用此接口的context上下文对象；
     */
    public void ywLogout(int flag, Context context) {
        // Pass LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG (3) to reset the auto-login settings, or
        // LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG (4) to keep them.
        YWControlCenter.getInstance().logoutForDeveloper(flag, context);
    }


    /**
     * 是否是自动登录
     *
     * @param context 上下文
     * @return true 自动登录   false  非自动登录
     */
    public boolean isAutoLogin(Context context) {
        return YWControlCenter.getInstance().isAutoLogin(context);
    }


    /**
     * 设置自动登录
     *
     * @param context 上下文
     * @param auto    true :启用自动登录， false;不启用自动登录;
     */
    public void setAutoLogin(Context context, boolean auto) {

        YWControlCenter.getInstance().setAutoLogin(context, auto);
    }


    /**
     * 弹出登录界面
     *
     * @param ctx          ：调用此接口的context上下文对象；
     * @param mOnLoginProcessListener             ：登录结果回调接口 OnLoginProcessListener
     * @see OnLoginProcessListener#finishLoginProcess(int)
     */
    public void ywLogin(Context ctx, OnLoginProcessListener mOnLoginProcessListener) {

        // This overload shows the login screen. The overload that takes username and pwd passes
        // credentials instead.
        YWControlCenter.getInstance().login(ctx, mOnLoginProcessListener);
    }


    /**
     * 帐号编辑接口
     *
     * @param ctx                          ：调用此接口的context上下文对象；
     * @param mOnEditUserProcessListener ：编辑回调接口 OnEditUserProcessListener
     * @return 处理结果
     */
    public int ywEditUser(Context ctx, OnEditUserProcessListener mOnEditUserProcessListener) {

        return YWControlCenter.getInstance().editUser(ctx, mOnEditUserProcessListener);
    }


    /**
     * 帐号绑定接口
     *
     * @param ctx                          ：调用此接口的context上下文对象
     * @param mOnEditUserProcessListener ：绑定回调接口 OnEditUserProcessListener
     * @return 处理结果
     */
    public int ywBindAccount(Context ctx, OnEditUserProcessListener mOnEditUserProcessListener) {

        // Uses the same editUser call as ywEditUser, so binding results arrive through
        // OnEditUserProcessListener and not OnBindAccountProcessListener.
        return YWControlCenter.getInstance().editUser(ctx, mOnEditUserProcessListener);
    }


    /**
     * 使用平台的账号登录功能
     *
     * @param context              ：调用此接口的context上下文对象
     * @param username             ：登录账号
     * @param pwd                  ：登录密码
     * @param onLoginProcessListener ：登录结果回调接口 OnLoginProcessListener
     */
    public void ywLogin(Context context, String username, String pwd, OnLoginProcessListener onLoginProcessListener) {

        YWControlCenter.getInstance().login(context, username, pwd, onLoginProcessListener);
    }

    /**
     * 切换账号
     *
     * @param context                 ：调用此接口的context上下文对象
     * @param onSwitchAccountListener :切换账号回调接口 OnSwitchAccountListener
     */
    public void ywSwitchAccount(Context context, OnSwitchAccountListener onSwitchAccountListener) {

        YWControlCenter.getInstance().switchAccount(context, onSwitchAccountListener);
    }


    /**
     * 设置切换账号时是否重启游戏应用
     *
     * @param isRestart true :重新启动APP, false; 不结束APP，直接切换账号;
     */
    public void ywSetRestartWhenSwitchAccount(boolean isRestart) {

        YWControlCenter.getInstance().setRestartSwitchAccount(isRestart);
    }


    /**
     * 切换账号时是否重启游戏应用
     *
     * @return true 重启
     */
    public boolean isRestartWhenSwitchAccount() {

        return YWControlCenter.getInstance().isRestartSwitchAccount();
    }

    /**
     * 开启Debug模式
     *
     * @param context 上下文
     */
    public void ywSetDebugMode(Context context) {
        YWControlCenter.getInstance().setDebugMode(context);
    }


    /**
     * 获取用户登录的用户id
     *
     * @return 用户id
     */
    public long ywGetUid() {

        return YWControlCenter.getInstance().getUid();
    }

    /**
     * 返回编辑的次数
     * @return 编辑次数
     */
    public int ywGetUidEditCount(){
        // parseInt throws NumberFormatException when the count string is null, empty or not a
        // whole number. For example, "3" gives 3.
        return Integer.parseInt(YWControlCenter.getInstance().getUidEditCount()) ;
    }


    /**
     * 获取当前用户是否是游客登录
     *
     * @return true :游客登录; false;非游客登录;
     */
    public boolean ywGetUserIsTourist() {

        // Read straight from YWBaseInfo.gIsTourist, not through YWControlCenter, so it reflects
        // whatever was last stored in that static field.
        return YWBaseInfo.gIsTourist;
    }


    /**
     * 获取用户sessionId,用于校验登录结果
     *
     * @return sessionId
     */
    public String ywGetSessionId() {

        return YWControlCenter.getInstance().getSessionId();
    }


    /**
     * 获取用户账号
     *
     * @param context 上下文
     * @return 用户账号
     */
    public String ywGetAccount(Context context) {

        return YWControlCenter.getInstance().getUserName();
    }

    /** 获取当前版本号
     * @return SDK版本号
     */
    public String ywGetVersion() {
        return YWControlCenter.getInstance().getSDKVersion() ;
    }


    /**
     * 游戏数据上报
     *
     * @param context                  ：调用此接口的context上下文对象
     * @param serverId                 ：游戏服务器ID
     * @param serverName               ：角色所在区服
     * @param roleId                   :游戏角色id
     * @param roleName                 ：角色姓名
     * @param roleLevel                ：角色当前等级
     * @param custom                   :自定义字段
     * @param onSubmitGameLogListener  :游戏日志回调  onSubmitGameLogListener
     */
    public void ywSubmitGameLog(Context context, String serverId, String serverName, String roleId, String roleName, String roleLevel, String custom, onSubmitGameLogListener onSubmitGameLogListener) {
        YWControlCenter.getInstance().ywSubmitGameLog(context, serverId, serverName, roleId, roleName, roleLevel, custom, onSubmitGameLogListener);
    }

    /**
     * 显示悬浮菜单
     *
     * @param context 上下文
     */
    public void ywFloatMenuView(Context context) {


        YWControlCenter.getInstance().ywFloatMenuView(context);
    }
    /**
     * 隐藏悬浮菜单
     *
     * @param context 上下文
     */
    public void ywHideFloatMenuView(Context context) {
        // Hiding goes through ywHideFolatButton on the control center.
        YWControlCenter.getInstance().ywHideFolatButton(context);
    }



}
