/*
 * Holds the callback types through which SDK results reach the game, plus static slots for the
 * registered listener of each kind and a shared Handler. Most listener classes extend
 * YWCallBackBaseListener and override handleMessage, turning an Android Message into a typed call:
 * msg.what becomes the result code, and for initialisation msg.obj also becomes a string. The
 * logout, login-status, step and game-log listeners take no Message; their one abstract method is
 * called directly with a code. Because every slot is static, there is one listener per kind for
 * the whole process, and a later assignment replaces the earlier one.
 */
package com.yw.platform;

import android.os.Handler;
import android.os.Message;

/**
 * 应用回调监听类
 */
public class YWCallBackListener {

    /**
     * Has no initializer, so it is null until some code assigns it.
     */
    public static Handler mHandler;

    /**
     * 离开平台监听器
     */
    public static OnExitPlatformListener mExitPlatformListener;

    /**
     * 注销回调监听器
     */
    public static OnCallbackListener mLogoutListener;

    /**
     * 注销回调监听器
     */
    public static OnLogoutSessionListener mOnlogoutSessionListener;

    /**
     * 会话管理监听器
     */
    public static OnSessionInvalidListener mSessionInvalidListener;

    /**
     * 初始化回调接口
     */
    public static OnInitCompleteListener mOnInitCompleteListener;

    /**
     * 支付回调接口
     */
    public static OnPayProcessListener mOnPayProcessListener;

    //登录回调接口
    public static OnLoginProcessListener mOnLoginProcessListener;

    //注册回调接口
    public static OnCallbackListener mRegisterListener;

    //修改密码接口
    public static OnCallbackListener mChangePasswordListener;


    /**
     * 帐号编辑回调接口
     */
    public static OnEditUserProcessListener mOnEditUserProcessListener;

    /**
     * 切换账号回调接口
     */
    public static OnSwitchAccountListener mOnSwitchAccountListener;


    /**
     * 通用结果回调接口
     */
    public static abstract class OnCallbackListener extends YWCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            // Only msg.what is passed on, and msg.obj and the arg fields are dropped, so a sender
            // must encode the whole result as one int.
            callback(msg.what);
        }

        /**
         * The logout, register and change-password slots all use this type, so one subclass could
         * serve all three; result is msg.what unchanged.
         */
        public abstract void callback(int result);
    }


    /**
     * 登录回调接口
     */
    public static abstract class OnLoginProcessListener extends YWCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            // loginCode is msg.what as sent; nothing is checked or mapped here.
            finishLoginProcess(msg.what);
        }

        /**
         * 登录结果回调接口
         *
         * @param loginCode 登录结果码
         * @see YWPlatform#ywLogin(android.content.Context, OnLoginProcessListener)
         * @see YWPlatform#ywLogin(android.content.Context, String, String, OnLoginProcessListener)
         */
        public abstract void finishLoginProcess(int loginCode);


    }


    /**
     * 注册回调接口
     */
    public static abstract class OnRegProcessListener extends YWCallBackBaseListener {

        /**
         * 注册成功
         */
        public static final int REG_SUCCESS = 0;


        /**
         * 帐号不能为空或 null
         */
        public static final int CHECK_ACCOUNT_NULL_ERROR = -1;

        /**
         * 帐号格式不正确
         */
        public static final int CHECK_ACCOUNT_FORMAT_ERROR = -2;


        /**
         * 密码不能为空或null
         */
        public static final int CHECK_PWD_NULL_ERROR = -3;


        /**
         * 密码格式不正确
         */
        public static final int CHECK_PWD_FORMAT_ERROR = -4;

        /**
         * 邮件格式不正确
         */
        public static final int CHECK_EMAIL_FORMAT_ERROR = -5;

        /**
         * 用户已存在
         */
        public static final int USER_EXIST = -6;

        /**
         * Registration results are expected in msg.what: REG_SUCCESS (0), one of the negative
         * check codes, -1 to -6, or -100 when the request fails.
         */
        @Override
        public void handleMessage(Message msg) {
            finishRegProcess(msg.what);
        }


        public abstract void finishRegProcess(int regCode);
    }

    /**
     * 会话管理回调接口
     */
    public static abstract class OnSessionInvalidListener extends YWCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            // The Message is ignored entirely, so any message delivered here, whatever its what
            // value, is reported as an invalid session.
            onSessionInvalid();

        }

        public abstract void onSessionInvalid();


    }


    /**
     * 注销回调接口
     */
    public static abstract class OnLogoutSessionListener {

        public static final int LOGOUT_SUCCESS = 0;
        public static final int LOGOUT_ERROR = 1;

        /**
         * Not driven by a Message, so the caller invokes this directly with LOGOUT_SUCCESS (0) or
         * LOGOUT_ERROR (1).
         */
        public abstract void finishLogoutProcess(int errCode);

    }


    /**
     * 登录状态回调接口
     */
    public static abstract class OnLoginStatusListener {

        public static final int LOGIN_VALID = 0;
        public static final int LOGIN_INVALID = 1;


        /**
         * Takes a status code; the constants above give 0 for a valid login and 1 for an invalid
         * one.
         */
        public abstract void finishLogoutProcess(int errCode);

    }

    /**
     * 游戏步骤控制器回调
     */
    public static abstract class onStepControllerListener {

        public static final int SUCCESS = 0;
        public static final int ERROR = 1;

        /**
         * code is SUCCESS (0) or ERROR (1) above, and msg carries accompanying text; called
         * directly, not through a Message.
         */
        public abstract void finishStepProcess(int code, String msg);
    }


    /**
     * 游戏日志回调
     */
    public static abstract class onSubmitGameLogListener {

        public static final int SUCCESS = 0;
        public static final int ERROR = 1;

        /**
         * Same shape and codes as the step listener, including the method name finishStepProcess.
         */
        public abstract void finishStepProcess(int code, String msg);

    }


    /**
     * 游戏初始化
     */
    public static abstract class OnInitCompleteListener extends YWCallBackBaseListener {


        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a null msg.obj into the text "null" rather than null, so
            // appSignKey is never null here.
            onComplete(msg.what, String.valueOf(msg.obj));
        }

        /**
         * 初始化回调
         *
         * @param result 初始化结果
         */
        public abstract void onComplete(int result, String appSignKey);
    }


    /**
     * 帐号绑定回调
     */
    public static abstract class OnBindAccountProcessListener extends YWCallBackBaseListener {

        public static final int EDIT_SUCCESS = 0;

        @Override
        public void handleMessage(Message msg) {
            // editCode is msg.what; EDIT_SUCCESS (0) marks success.
            finishEditProcess(msg.what);
        }

        /**
         * 回调接口
         *
         * @param editCode 结果码
         */
        public abstract void finishEditProcess(int editCode);

    }


    /**
     * 帐号编辑回调
     */
    public static abstract class OnEditUserProcessListener extends YWCallBackBaseListener {


        public static final int EDIT_SUCCESS = 0;

        @Override
        public void handleMessage(Message msg) {
            // Same mapping as the bind listener: msg.what goes straight through as editCode.
            finishEditProcess(msg.what);
        }

        /**
         * 回调接口
         *
         * @param editCode 结果码
         */
        public abstract void finishEditProcess(int editCode);

    }


    /**
     * 支付回调接口
     */
    public static abstract class OnPayProcessListener extends YWCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            // payCode is msg.what unchanged; no pay codes are defined in this class.
            finishPayProcess(msg.what);
        }


        /**
         * 支付回调
         *
         * @param payCode 支付结果码
         */
        public abstract void finishPayProcess(int payCode);

    }


    /**
     * 快速注册回调接口
     */
    public static abstract class OnQuickRegProcessListener extends YWCallBackBaseListener {

        /**
         * 快速注册成功
         */
        public static final int REG_SUCCESS = 0;


        @Override
        public void handleMessage(Message msg) {
            // regCode is msg.what; REG_SUCCESS here is a separate constant from
            // OnRegProcessListener.REG_SUCCESS, though both are 0.
            finishRegProcess(msg.what);
        }

        /**
         * 快速注册回调接口
         *
         * @param regCode 错误码
         */
        public abstract void finishRegProcess(int regCode);


    }


    /**
     * 离开平台回调监听
     */
    public interface OnExitPlatformListener {
        /**
         * A plain interface with no Message handling, so it is invoked directly and carries no
         * result code.
         */
        public void onExitPlatform();
    }


    /**
     * 切换账号回调接口
     */
    public static abstract class OnSwitchAccountListener extends YWCallBackBaseListener {


        @Override
        public void handleMessage(Message msg) {
            // resultCode is msg.what unchanged; no codes are defined in this class.
            onSwitchAccount(msg.what);
        }

        /**
         * 切换账号回调接口
         *
         * @param resultCode 结果码
         */
        public abstract void onSwitchAccount(int resultCode);

    }


}
