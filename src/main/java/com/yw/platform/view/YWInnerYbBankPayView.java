/*
 * Runs a bank-card payment screen inside a framed inner view that collects an amount and hands off
 * to a web view. The base-class hooks supply the layout, the title and the child widgets. resume
 * reads transfer info stored under the pay-for-coin view id; a positive amount there makes a
 * fixed-amount confirmation screen, otherwise an input field and text watcher keep mPayMoney and
 * the coin preview current. The pay button then writes the amount and a pay URL into that same
 * transfer-info object and passes it to the web view id, so onClick relies on resume having set
 * mPayInfo.
 */
package com.yw.platform.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

public class YWInnerYbBankPayView extends YWFrameInnerView implements View.OnClickListener{
	private Button mPayButton;
	private EditText mInputMoney;
	private TextView mShowMoney;
	private TextView mShowGameCoin;
	private TextView mShowExchaneRato;
	private int mPayMoney;
	/**
	 * True when the caller supplied a positive amount and the input field is hidden; onClick then
	 * skips reading the field.
	 */
	private boolean isConfirmPay =false;
	private YWTransferInfo mPayInfo=null;
	/**
	 * Coins granted per unit of money; it stays 10 until resume replaces it with the transfer
	 * info's rate.
	 */
	private int mExchangeRato=10;
	private String mCoinName=null;
	private static final String PAY_URL="https://mobile.payhost.example/?m=appPay&action=makeOrder";
	public YWInnerYbBankPayView(Context context) {
		super(context);
	}
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view=inflater.inflate(mRes.getLayoutId("yw_pay_ybpay_view"), null);
		return view;
	}
	@Override
	protected void initVariable() {
		isTitleVisible=true;
		isScrollView=true;
		// The title is the localized pay string with a literal suffix appended.
		mTitleText=getResources().getString(mRes.getStringId("yw_pay"))+"银行卡";
	}
	@Override
	protected void initChildView(View view) {
		mShowMoney=(TextView)view.findViewById(mRes.getIdId("yw_pay_show_pay_money"));
		mInputMoney=(EditText)view.findViewById(mRes.getIdId("yw_pay_input_editText"));
		mShowGameCoin=(TextView)view.findViewById(mRes.getIdId("yw_pay_result_game_coin"));
		mShowExchaneRato=(TextView)view.findViewById(mRes.getIdId("yw_pay_result_exchange_rato"));
		// Any editor action, such as the keyboard's done key, becomes a pay-button click, and
		// returning true consumes it; mPayButton is assigned below but is only used once the user
		// acts.
		mInputMoney.setOnEditorActionListener(new  TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mPayButton.performClick();
				return true;
			}
		});
		mPayButton=(Button)view.findViewById(mRes.getIdId("yw_alipay_button"));
		mPayButton.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
		if(hasData){
			// Always looks up data under the pay-for-coin view id, whatever viewId is; the three
			// keys are cast to Integer, Integer and String.
			mPayInfo=YWChangeCenterView.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
			if(mPayInfo!=null){
				mPayMoney=(Integer)mPayInfo.getValueByKey("payMoneyCount");
				mExchangeRato=(Integer)mPayInfo.getValueByKey("payExchangeRato");
				mCoinName=(String)mPayInfo.getValueByKey("payGameCoinName");
				// A positive preset amount selects confirm mode; zero or a negative amount falls
				// through to free input.
				if(mPayMoney>0){
					isConfirmPay=true;
					mInputMoney.setVisibility(View.GONE);
					mShowMoney.setText(getExchangeMoneyShowText());
				}else{
					isConfirmPay=false;
					mInputMoney.setVisibility(View.VISIBLE);
					mInputMoney.addTextChangedListener(mTextWatcher);
					mShowMoney.setText(getResources().getString(mRes.getStringId("yw_pay_money")));
				}
				// In input mode mPayMoney is still 0 here, so the preview reads 0 coins until the
				// user types.
				mShowGameCoin.setText(getResultShowText(mPayMoney));
				mShowExchaneRato.setText(getExchangeRatoShowText());
			}
		}
	}
	@Override
	public void onClick(View v) {
		// In input mode the field is parsed again on click, because only this path writes
		// payMoneyCount into mPayInfo; the text watcher updates just mPayMoney.
		if(!isConfirmPay){
			String moneyStr=mInputMoney.getText().toString();
			if(!TextUtils.isEmpty(moneyStr)){
				mPayMoney=Integer.parseInt(moneyStr);
				mPayInfo.addElement("payMoneyCount", mPayMoney);
			}
		}
		if(v==mPayButton){
			// An empty field leaves mPayMoney at 0, so this toast stops navigation.
			if(mPayMoney<=0){
				Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_please_input_money")), Toast.LENGTH_SHORT).show();
				return;
			}
			// The URL and the target view id travel inside the same transfer-info object that the
			// web view receives.
			mPayInfo.addElement("gotoWap_url", PAY_URL);
			mPayInfo.setInfoId(YWViewID.WEBVIEW_VIEW_ID);
			YWChangeCenterView.toShowNextView(YWViewID.WEBVIEW_VIEW_ID, mPayInfo);
		}
	}

	
	private Spanned getResultShowText(int money){
		// Multiplies the rate by the amount, e.g. rate 10 and money 5 give a red bold "50", then
		// the unit character and the coin name.
		String newMessageInfo=getResources().getString(mRes.getStringId("yw_pay_get"))+"<font color='red'><b>"+(mExchangeRato*money)+"</b></font>"+"个"+mCoinName;
		return Html.fromHtml(newMessageInfo);
	}
	private Spanned getExchangeRatoShowText(){
		// Renders the rate as ratio text, e.g. "10:1" for the default rate.
		String newMessageInfo=getResources().getString(mRes.getStringId("yw_pay_exchange_rato"))+"<font color='red'><b>"+mExchangeRato+":1"+"</b></font>";
		return Html.fromHtml(newMessageInfo);
	}
	private Spanned getExchangeMoneyShowText(){
		String newMessageInfo=getResources().getString(mRes.getStringId("yw_pay_money"))+"<font color='red'><b>"+" "+mPayMoney+"</b></font>";
		return Html.fromHtml(newMessageInfo);
	}
	
	private TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s!=null){
				String money=s.toString();
				// Non-empty text updates both the preview and mPayMoney; clearing the field resets
				// the amount to 0 and toasts, but leaves the last preview text in place.
				if(!"".equals(money)){
					mShowGameCoin.setText(getResultShowText(Integer.parseInt(money)));
					mPayMoney=Integer.parseInt(money);
				}else{
					mPayMoney=0;
					Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_please_input_money")), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void pause() {
		super.pause();
	}
}
