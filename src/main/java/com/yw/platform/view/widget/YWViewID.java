/*
 * Collects shared constants: int IDs for screens, grouped by login, home, payment, user centre and
 * registration, and string key names used with those screens. Every int ID in the class has a
 * distinct value, and so does every string key, so a new constant must not reuse any existing
 * value.
 */
package com.yw.platform.view.widget;

/**
 * Holds only static final constants and is never instantiated here.
 */
public class YWViewID {
    //*************************
    //主页登陆
    //*************************

    public static final int LOGIN_VIEW_ID = 10;
    /**
     * Login IDs are not contiguous: 10 and 20 here, then 1004, 1010 and 1011.
     */
    public static final int QUICK_REG_VIEW_ID = 20;
    public static final int LOGIN_HOME_VIEW_ID = 1004;

    // 修改密码
    public static final int LOGIN_FORGET_PASSWORD = 1010;//忘记密码
    public static final int LOGIN_RE_ENTER_PASSWORD = 1011; //有记录的登陆

    //*************************
    //主页
    //*************************
    public static final int HOME_APP_BBS_SHOW_VIEW_ID = 200;
    /**
     * The home screens are spaced by 100, from 200 up to 500.
     */
    public static final int APP_PROMOTION_VIEW_ID = 300;
    public static final int GAME_GUIDE_VIEW_ID = 400;
    public static final int GAME_CALL_CENTER_VIEW_ID = 500;


    //*************************
    //支付相关
    //*************************
    public static final int PAY_FOR_COIN_VIEW_ID = 9001;//充值中心选项（帮助、取消返回选择）
    /**
     * Payment IDs mostly fall between 9001 and 9070, declared out of numeric order, so check every
     * one of them before adding a new value.
     */
    public static final int PAY_CENTER_HELP_VIEW_ID = 9060;//充值中心提示选项（帮助、下一步）
    public static final int PAY_CENTER_VIEW_ID = 9002;//充值中心
    public static final int PAY_ALIPAY_VIEW_ID = 9003;//支付宝充值
    public static final int PAY_PASS_VIEW_ID = 9070;//安全验证
    /**
     * The web view ID, 601, sits inside the payment group but outside the 90xx range.
     */
    public static final int WEBVIEW_VIEW_ID = 601;
    public static final int PAY_YXHF_VIEW_ID = 9056;//游戏货币充值
    public static final int PAY_Mo9PAY_VIEW_ID = 9054;//9魔币充值
    public static final int PAY_19PAY_VIEW_ID = 9053;//19充值
    public static final int PAY_YB_BAK_VIEW_ID = 9052; //易宝充值(网银)
    public static final int PAY_SHENZHOUFU_CARD_VIEW_ID = 9050; //神州行充值
    public static final int PAY_JCARD_VIEW_ID = 9051; //捷卡充值
    public static final int PAY_TYPE_MORE_VIEW_ID = 9055; //充值更多充值方式




    /**
     * String key names follow, separate from the int screen IDs.
     */
    public static final String KEY_HOME_MENU_SHOW_URL = "home_bbs_url";
    public static final String KEY_GOTO_WAP_URL = "gotoWap_url";

    //打开支付
    public static final String KEY_PAY_PASS_TYPE = "pay_pass_type";//安全验证打开类型
    /**
     * Together with the keys below, these name the values that describe a payment, such as order,
     * card, server, amount and three custom channels.
     */
    public static final String KET_PAY_MENT = "payment_id";//支付方式
    public static final String KEY_ORDER_SERIAL = "cooOrderSerial";//游戏订单号
    public static final String KEY_CARD_ID = "payCardId";//卡号
    public static final String KEY_CARD_PASSWORD = "payCardPassword";//支付密码
    public static final String KEY_SERVER_ID = "payServerId";
    public static final String KEY_GAME_BI_NAME = "payGameCoinName";
    public static final String KEY_DESCRIPTION = "payDescription";//支付描述
    public static final String KEY_EXCHANGE_RATO = "payExchangeRato";//兑换比例
    public static final String KEY_MONEY_COUNT = "payMoneyCount";//支付金额
    public static final String KEY_CUSTOM_1 = "custom_1";//自定义通道号1
    public static final String KEY_CUSTOM_2 = "custom_2";//自定义通道号2
    public static final String KEY_CUSTOM_3 = "custom_3";//自定义通道号3

    /**
     * @Description: The key to open help by payType
     */
    public final static String KEY_SHOW_HELP_PAYTYPE = "showHelpByPayType";


    //*************************
    //用户中心 以70开始
    //*************************
    //用户中心主页
    public static final int EDIT_USER_INFO_VIEW_ID = 700;
    /**
     * User-centre IDs run from 700 to 715, with 714 unused.
     */
    public static final int USER_SERAUTHENTICATIO_VIEW_ID = 701;//实名认证
    public static final int YW_PHONE_BINDING_VIEW_ID = 702;//手机绑定
    public static final int YW_SHOW_PHONE_RELIEVE_VIEW_ID = 703;//查看已经绑定的手机号
    public static final int YW_PHONE_RELIEVE_VIEW_ID = 704;//手机解绑
    public static final int YW_EMAIL_BINDING_VIEW_ID = 705;//邮箱绑定
    public static final int YW_SHOW_EMAI_VIEW_ID = 706;//已绑定邮箱
    public static final int YW_EMAI_RELIEVE_VIEW_ID = 707;//邮箱解绑

    /**
     * These four IDs, 708 to 711, carry no description; their meaning goes only by their names.
     */
    public static final int YW_PASSWORD_PROTECT_SET_VIEW_ID = 708;
    public static final int YW_PASSWORD_PROTECT_EDIT_VIEW_ID = 709;
    public static final int YW_PASSWORD_EDIT_VIEW_ID = 710;
    public static final int EDIT_USERNAME_PASSWORD_VIEW_ID = 711;

    public static final int YW_USER_SERVICE_VIEW_ID = 712;//客服中心
    public static final int YW_USER_SERVICE_SUB_QUESTION_VIEW_ID = 713;//客服问题中心中点击问题详情id
    /**
     * The news screen takes 715, so the next new user-centre ID can use 714 or 716.
     */
    public static final int YW_NEWS_VIEW_ID = 715;//消息中心
    //用户中心 用户信息 Key
    public static final String KEY_PASSWORD_LOGIN = "loginPassword";
    /**
     * The login keys, together with the card-amount key that follows, are grouped under the
     * user-centre heading.
     */
    public static final String KEY_ACCCOUNT_LOGIN = "loginAccount";
    public static final String KET_CARD_MONEY = "payCardMoney";

    //*************************
    //注册相关
    //*************************
    public static final int REGISTER_PHONE_VIEW_ID = 100;
    /**
     * Registration IDs take 100 to 102, so they sit apart from the login IDs.
     */
    public static final int REGISTER_CUSTOM_VIEW_ID = 101;
    public static final int REGISTER_AGREEMENT_VIEW_ID = 102;



    //*************************
    //找回密码
    //*************************
    public  static final String KEY_FIND_PNONE_NUMBER = "findPwdPhoneNum";
    /**
     * The password-recovery keys all share the "findPwd" prefix in their values.
     */
    public  static final String KEY_FIND_AUTH_CODE = "findPwdAuthCode";
    public  static final String KEY_FIND_ACCOUNT = "findPwdAccount";
}
