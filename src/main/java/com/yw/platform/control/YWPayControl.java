/*
 * Builds and sends card payment requests from the keyed values of a YWTransferInfo, then maps the
 * server's JSON reply onto YWReturnInfo. phoneCardPay and phoneCard19Pay append order, card and
 * custom fields plus the current user id to the shared makeOrder URL and send a GET.
 * phoneCard19Pay first copies the login cookies from YWLoginControl into the WebView cookie store
 * through synCookies. JCardPay instead posts form fields from getJCardParams to the URL in
 * ALIPAY_URL. getInstance lazily creates one instance, whose HttpService serves every request.
 */
package com.yw.platform.control;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.view.YWTransferInfo;

import java.util.ArrayList;

public class YWPayControl extends YWBaseControl {
	
	private final static String TAG = "YWPayControl";
	private static YWPayControl instance;
	private HttpService mHttpService = new HttpService();
	private final static String ALIPAY_URL = "https://wappaygw.alipay.com/service/rest.htm";
	/**
	 * Base address for both card-payment GETs; it already carries a query string, so every further
	 * field is appended with "&" rather than "?".
	 */
	private static String URL = "https://mobile.platform.example/?m=appPay&action=makeOrder";

	public void getTradeNo(String appId, String serverId, int payMoney, int uid, String orderId) {
	}

	/**
	 * 创建PayControl唯一实例。
	 * 
	 * @return
	 */
	public static YWPayControl getInstance(Context context) {
		// Only the first call creates the instance; later calls return it and ignore their
		// context, which the constructor does not keep anyway.
		if (instance == null) {
			instance = new YWPayControl(context);
		}
		return instance;
	}

	private YWPayControl(Context context) {
	}

	// 第一阶段：支付宝下订单
	private RequestParams getAlipayParams(YWTransferInfo dataInfo) {
		// Null input yields null params; otherwise payment_id, tel and source are fixed values,
		// and the rest come from dataInfo.
		if(dataInfo == null){
			return null;
		}
		Log.i(TAG, dataInfo.toString());
		RequestParams params = new RequestParams();
		params.put("game_id",YWBaseInfo.gAppId);
		// If getValueByKey yields null, String.valueOf turns it into the text "null" rather than
		// throwing, so a missing key is sent as that word.
		params.put("server_id",String.valueOf(dataInfo.getValueByKey("payServerId")));
		params.put("payment_id","1");
		params.put("money",String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("tel","10000000000");
		params.put("source","001");
		params.put("fac_orderno",String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));
		return params;
	}

	/**
	 * Groups request field names as string constants; the class holds no state and no behaviour.
	 */
	final class AlipayParams {
		public static final String DIRECT_TRADE_CREATE_REQ = "direct_trade_create_req";
		public static final String PARTNER = "partner";
		public static final String SERVICE = "service";
		public static final String SEC_ID = "sec_id";
		public static final String REQ_DATA = "req_data";
		public static final String OUT_TRADE_NO = "out_trade_no";
		public static final String SELLER_ACCOUNT_NAME = "seller_account_name";
		public static final String VERSION = "v";
		public static final String TOTAL_FEE = "total_fee";
		public static final String SUBJECT = "subject";
		public static final String FORMAT = "format";
		public static final String REQ_ID = "req_id";
		public static final String CALL_BACK_URL = "call_back_url";
		public static final String NOTIFY_URL = "notify_url";
		public static final String OUT_USER = "out_user";
		public static final String MERCHANT_URL = "merchant_url";
		public static final String PAY_EXPIRE = "pay_expire";
		public static final String SIGN = "sign";
	}

	public String addStartLabel(String content) {
		return "<" + content + ">";
	}

	public String addEndLabel(String content) {
		return "</" + content + ">";
	}

	/**
	 * Wraps attr in a start and end tag named label, e.g. label "subject" and attr "abc" give
	 * "<subject>abc</subject>". If either argument is null or empty, TextUtils.isEmpty makes the
	 * result "" and nothing is printed.
	 */
	public String getLabelContent(String label, String attr) {
		String attrContent = "";
		if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(attr)) {
			attrContent = addStartLabel(label) + attr + addEndLabel(label);
			System.out.println("getLabelContent:" + attrContent);
		}
		return attrContent;
	}

	/**
	 * 支付宝提交
	 * 
	 * @return
	 */
	public String JCardPay(YWTransferInfo dataInfo) throws Exception {
		// A null dataInfo returns the text "-1" before any network call. Otherwise getJCardParams
		// is never null here, and any exception from httpPost reaches the caller.
		String payUrl = ALIPAY_URL;
		if (dataInfo == null) {
			return "-1";
		}
		RequestParams params = getJCardParams(dataInfo);
		return mHttpService.httpPost(payUrl, params);
	}

	/**
	 * 实体卡支付
	 * 
	 * @return
	 * @throws Exception
	 */
	public YWReturnInfo phoneCardPay(int cardType, YWTransferInfo dataInfo)
			throws Exception {
		// dataInfo must be non-null: unlike JCardPay there is no guard, so a null argument throws
		// NullPointerException on this first lookup.
		String cardNum = String.valueOf(dataInfo.getValueByKey("payCardId"));
		String cardPwd = String.valueOf(dataInfo.getValueByKey("payCardPassword"));
		String fee = "";
		// In debug mode the amount sent is always "0.01", whatever payMoneyCount holds; card_money
		// still comes from payCardMoney.
		if (YWBaseInfo.gIsDebugModel) {
			fee = "0.01";
		} else {
			fee = String.valueOf(dataInfo.getValueByKey("payMoneyCount"));
		}
		String cardMoney = String.valueOf(dataInfo.getValueByKey("payCardMoney"));
		String serverId = String.valueOf(dataInfo.getValueByKey("payServerId"));
		String orderId = String.valueOf(dataInfo.getValueByKey("cooOrderSerial"));
		String custom1 = String.valueOf(dataInfo.getValueByKey("custom_1"));
		String custom2 = String.valueOf(dataInfo.getValueByKey("custom_2"));
		String custom3 = String.valueOf(dataInfo.getValueByKey("custom_3"));
		String paymentId = String.valueOf(dataInfo.getValueByKey("payment_id"));
		
		// member_id is the uid YWControlCenter holds at the moment of the call.
		String uid = String.valueOf(YWControlCenter.getInstance().getUid());
		String payUrl = URL;
		// Values are concatenated as they are, tel and source empty, e.g. serverId "5" and fee
		// "0.01" add "&server_id=5&payment_id=...&money=0.01&tel=&source=&..." to the base URL.
		payUrl += "&appid=" + YWBaseInfo.gAppId + "&game_id="
				+ YWBaseInfo.gPayAppId + "&server_id=" + serverId
				+ "&payment_id=" + paymentId
				+ "&money=" + fee + "&tel=" + ""
				+ "&source=" + "" + "&fac_orderno=" + orderId
				+ "&card_number=" + cardNum + "&card_money=" + cardMoney
				+ "&card_password=" + cardPwd + "&card_type=" + cardType
				+ "&custom_1=" + custom1 + "&custom_2=" + custom2
				+ "&custom_3=" + custom3 + "&member_id=" + uid;
		// The same card data is also placed in params under different field names (cardNo,
		// cardPwd, merOrderid) and handed to httpGet along with the built URL.
		RequestParams params = getPhoneCardParams(cardType, dataInfo);
		String responseString = mHttpService.httpGet(payUrl, params);
		System.out.println("YWPayControl:" + responseString);
		// The raw reply is mapped by reflection onto YWReturnInfo; a body that is not valid JSON
		// for that type surfaces as the declared Exception.
		YWReturnInfo result = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), responseString);
		System.out.println("YWPayControl:" + result);
		return result;
	}

	/**
	 * Variant where cardType is text and card_name, pm_id and newbug=1 are added; params stays
	 * empty, so every value travels in the query string.
	 */
	public YWReturnInfo phoneCard19Pay(Context context, String cardType,
			String cardPm, String cardName, YWTransferInfo dataInfo)
			throws Exception {
		String cardNum = String.valueOf(dataInfo.getValueByKey("payCardId"));
		String cardPwd = String.valueOf(dataInfo.getValueByKey("payCardPassword"));
		String fee = "";
		if (YWBaseInfo.gIsDebugModel) {
			fee = "0.01";
		} else {
			fee = String.valueOf(dataInfo.getValueByKey("payMoneyCount"));
		}
		String cardMoney = String.valueOf(dataInfo.getValueByKey("payCardMoney"));
		String serverId = String.valueOf(dataInfo.getValueByKey("payServerId"));
		String orderId = String.valueOf(dataInfo.getValueByKey("cooOrderSerial"));
		String custom1 = String.valueOf(dataInfo.getValueByKey("custom_1"));
		String custom2 = String.valueOf(dataInfo.getValueByKey("custom_2"));
		String custom3 = String.valueOf(dataInfo.getValueByKey("custom_3"));
		String paymentId = String.valueOf(dataInfo.getValueByKey("payment_id"));
		
		String uid = String.valueOf(YWControlCenter.getInstance().getUid());
		String payUrl = URL;
		payUrl += "&appid=" + YWBaseInfo.gAppId + "&game_id="
				+ YWBaseInfo.gPayAppId + "&server_id=" + serverId
				+ "&payment_id=" + paymentId
				+ "&money=" + fee + "&tel=" + ""
				+ "&source=" + "" + "&fac_orderno=" + orderId
				+ "&card_number=" + cardNum + "&card_money=" + cardMoney
				+ "&card_password=" + cardPwd + "&card_type=" + cardType
				+ "&card_name=" + cardName + "&custom_1=" + custom1
				+ "&custom_2=" + custom2 + "&custom_3=" + custom3
				+ "&pm_id=" + cardPm + "&newbug=1"
				+ "&member_id=" + uid;
		// the card password is masked in the log
		Log.i("YWPayControlURL", payUrl.replace("&card_password=" + cardPwd, "&card_password=***"));
		RequestParams params = new RequestParams();
		// Cookies are stored for payUrl before the GET is sent, so they are in place when the
		// request goes out.
		synCookies(context, payUrl);
		String responseString = mHttpService.httpGet(payUrl, params);
		System.out.println("YWPayControl:" + responseString);
		YWReturnInfo result = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				ReflectionUtils.discoverType(YWReturnInfo.class), responseString);
		System.out.println("YWPayControl:" + result);
		return result;
	}

	/**
	 * Null input gives null. cardMoney takes payMoneyCount, not payCardMoney, and payment_id is
	 * always "1".
	 */
	private RequestParams getPhoneCardParams(int cardType,
			YWTransferInfo dataInfo) {
		if (dataInfo == null) {
			return null;
		}
		RequestParams params = new RequestParams();
		params.put("cardTypeCombine", String.valueOf(cardType));
		params.put("cardMoney", String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("cardNo", String.valueOf(dataInfo.getValueByKey("payCardId")));
		params.put("cardPwd", String.valueOf(dataInfo.getValueByKey("payCardPassword")));
		params.put("merOrderid", String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));
		params.put("server_id", String.valueOf(dataInfo.getValueByKey("payServerId")));
		params.put("payment_id", "1");
		return params;
	}

	/**
	 * Same fields as getPhoneCardParams minus card type and payment_id; JCardPay checks for null
	 * first, so null never comes back there.
	 */
	private RequestParams getJCardParams(YWTransferInfo dataInfo) {
		if (dataInfo == null) {
			return null;
		}
		RequestParams params = new RequestParams();
		params.put("cardMoney", String.valueOf(dataInfo.getValueByKey("payMoneyCount")));
		params.put("cardNo", String.valueOf(dataInfo.getValueByKey("payCardId")));
		params.put("cardPwd", String.valueOf(dataInfo.getValueByKey("payCardPassword")));
		params.put("merOrderid", String.valueOf(dataInfo.getValueByKey("cooOrderSerial")));
		params.put("server_id", String.valueOf(dataInfo.getValueByKey("payServerId")));
		return params;
	}

	public static void synCookies(Context context, String url) {
		// createInstance must come first: CookieSyncManager.getInstance() at the end throws
		// IllegalStateException if no instance was created.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		ArrayList<String> cookies;
		try {
			// If reading the login cookies throws, the method returns early and no sync happens.
			cookies = YWLoginControl.getInstance(context).getCookie();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        // Each stored cookie string is set against the given url; an empty list sets nothing but
        // still reaches the sync.
        if (cookies.size() >= 1) {
            for (int i = 0; i < cookies.size(); i++) {
                Log.i(TAG, i + " cookie set");
                cookieManager.setCookie(url, cookies.get(i));
            }
        }
        // Flushes the cookies just set to persistent storage.
        CookieSyncManager.getInstance().sync();
	}
}
