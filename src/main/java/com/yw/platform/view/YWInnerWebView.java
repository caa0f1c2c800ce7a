/*
 * Shows a payment page in a WebView. YWManageWebview supplies the base layout and handles the
 * error view and progress bar. initChildView inflates the WebView, enables JavaScript, adds it to
 * the main layout and exposes PayJavaScriptInterface as "payInterface". When new data arrives,
 * resume builds order parameters from the transfer info under WEBVIEW_VIEW_ID, copies the login
 * cookies for the URL and loads the page. The page reports the result through handlerInfo, which
 * notifies the pay listener and switches to the pay result view.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalbenia.mobile.net.RequestParams;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.log.Log;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;

/**
 *  web加载界面
 * 
 */
public class YWInnerWebView extends YWFrameInnerView {
	private static final String TAG="yw_sdk_YWInnerWebView";
	/**
	 * Created in getBaseView; initChildView relies on it, so getBaseView must run first.
	 */
	private YWManageWebview mSubHandlerView;
	private View mErrorView;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Saved from getBaseView because initChildView inflates the WebView with it.
	 */
	private LayoutInflater mInflater;
	private YWTransferInfo mPayInfo = null;
	public YWInnerWebView(Context context) {
		super(context);
	}
	
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		mInflater=inflater;
		mSubHandlerView=new YWManageWebview(this);
		return mSubHandlerView.getBaseView(inflater);
	}
	
	@Override
	protected void initVariable() {
		isTitleVisible=false;
		isScrollView=false;
		mTitleText = getResources().getString(mRes.getStringId(("yw_pay")));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initChildView(View contentView) {
		ResourceExchange res=ResourceExchange.getInstance(getContext());
		// These ids are looked up in the layout that YWManageWebview's base view supplies.
		LinearLayout mainLayout = (LinearLayout)findViewById(res.getIdId("yw_game_main"));
		mWebView = (WebView)(mInflater.inflate(res.getLayoutId("yw_webview_content"), null));
		mProgressBar = (ProgressBar)findViewById(res.getIdId("yw_web_load_progress"));
		mErrorView = findViewById(res.getIdId("yw_game_error_layout"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.requestFocus();
		mWebView.setVerticalScrollBarEnabled(true);
		// The error view, WebView and progress bar are handed to the helper before the WebView is
		// attached to the layout.
		mSubHandlerView.initWebView(mErrorView, mWebView, mProgressBar,true); 
		mainLayout.addView(mWebView,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Page scripts call this object by the name "payInterface", so renaming it breaks the
		// page's callbacks.
		mWebView.addJavascriptInterface(new PayJavaScriptInterface(), "payInterface");
	}
	
	@Override
	protected void resume(boolean hasData, int type) {
		if(hasData){
			mPayInfo = YWChangeCenterView.getTransferInfo(YWViewID.WEBVIEW_VIEW_ID);
			String getUrl = (String)mPayInfo.getValueByKey("gotoWap_url");
			
			RequestParams params = new RequestParams();
            params.put("game_id",YWBaseInfo.gPayAppId); 
            params.put("appid", YWBaseInfo.gAppId);
            String uid = YWControlCenter.getInstance().getUid() + "";
            // String.valueOf turns a null value into the text "null", so a missing key is sent as
            // that text instead of throwing.
            params.put("server_id", String.valueOf(mPayInfo.getValueByKey("payServerId")));
            params.put("payment_id",String.valueOf(mPayInfo.getValueByKey("payment_id")));     
            Log.d("YWBaseInfo.gIsDebugModel=",YWBaseInfo.gIsDebugModel + "");
            // In debug mode the amount is always "0.01", whatever payMoneyCount holds.
            if(YWBaseInfo.gIsDebugModel){
            	params.put("money","0.01");
            }else{
            	params.put("money", String.valueOf(mPayInfo.getValueByKey("payMoneyCount")));
            }
            
            params.put("member_id",uid);     
            params.put("gamebi_name",String.valueOf(mPayInfo.getValueByKey("payGameCoinName")));     
            params.put("tel",""); //手机号 
            params.put("source", "001");
            params.put("fac_orderno", String.valueOf(mPayInfo.getValueByKey("cooOrderSerial")));  //订单号
            params.put("custom_1",String.valueOf(mPayInfo.getValueByKey("custom_1")));
            params.put("custom_2",String.valueOf(mPayInfo.getValueByKey("custom_2")));
            params.put("custom_3",String.valueOf(mPayInfo.getValueByKey("custom_3")));
            if(getUrl.endsWith("&")){
            	
            }else{
            	getUrl+="&";
            }
            // The loaded URL is a fixed address followed by the encoded params, so only the params
            // built above reach the page.
            getUrl = "https://mobile.pay.example/?m=appPay&action=makeOrder&" + params.toSimpleString();
			Log.i(TAG, "getUrl:"+getUrl);
			// Cookies go in before loadUrl so the first request already carries the login session.
			synCookies(getContext(),getUrl);
			mWebView.loadUrl(getUrl);
		}
	}
	
	/**
	 * createInstance must run before CookieSyncManager.getInstance. If getCookie throws, the
	 * method returns without setting or syncing any cookie. Otherwise each cookie string is set
	 * for the URL and then synced.
	 */
	public static void synCookies(Context context, String url){ 
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();          
        cookieManager.setAcceptCookie(true);
        ArrayList<String> cookie;
		try {
			cookie = YWLoginControl.getInstance(context).getCookie();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        for(int i =0;i<cookie.size();i++){
        	Log.i(TAG, i+" cookie set");
        	cookieManager.setCookie(url, cookie.get(i));    
        }  
        CookieSyncManager.getInstance().sync();   
    }
	class PayJavaScriptInterface {  

		@JavascriptInterface
		public void handlerInfo(String info) {
			Log.i(TAG, " handlerInfo:"+info);
			YWTransferInfo dataInfo = new YWTransferInfo(YWViewID.PAY_PASS_VIEW_ID);
			// Any value other than exactly "success", including null or "fail", leaves -104.
			int passType=-104;
			if(!TextUtils.isEmpty(info)&&info.equals("success")){
				passType=0;
			}
			// The callback flag is set before the listener is told.
			YWBaseInfo.setIsPayCallback(true);
			if(YWCallBackListener.mOnPayProcessListener!=null){
				// The pay listener is a Handler, so the result arrives as the message's what: 0 or
				// -104.
				YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(passType);
			}
			// The next view reads the result from pay_pass_type.
			dataInfo.addElement("pay_pass_type", passType);
			YWChangeCenterView.toShowNextView(YWViewID.PAY_PASS_VIEW_ID, dataInfo);
		}

        /**
         * Calls from the page to back are accepted but do nothing.
         */
        @JavascriptInterface
        public void back() {  
        	
        	
        }  
	}
}
