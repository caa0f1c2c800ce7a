/*
 * Shows a payment screen that takes an amount, shows the coins it buys and then opens a web view.
 * resume reads the amount, exchange rate and coin name from the transfer info registered under
 * PAY_FOR_COIN_VIEW_ID. A positive amount fixes the sum and hides the input; otherwise the input
 * stays visible and a TextWatcher keeps mPayMoney and the coin preview in step with typing.
 * Tapping pay with a positive amount adds PAY_URL to the same transfer info and shows the web view
 * with it.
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

/**
 * 支付界面视图
 * 
 */
public class YWInnerMo9PayView extends YWFrameInnerView implements View.OnClickListener {

	/**
	 * Passed to the web view under the key gotoWap_url.
	 */
	private static final String PAY_URL = "https://mobile.payhost.example/?m=appPay&action=makeOrder";
	
	private TextView mShowMoney;
	
	private EditText mInputMoney;

	/** 支付宝 */
	private Button mPayButton;

	/**
	 * True when the amount arrived fixed in the transfer info; onClick then skips reading the
	 * input field.
	 */
	private boolean isConfirmPay = false;
	
	/** "预计获得"显示控件 */
	private TextView mShowGameCoin;

	/** 数量兑换粮票*/
	private TextView mShowExchaneRato;
	
	/** 账户余额充值服务信息 */
	private YWTransferInfo mPayInfo = null;

	/** 支付人民币，游戏币信息 */
	private int mPayMoney;

	/** 兑换比例，充值一元人民币可以兑换多少粮票 */
	private int mExchangeRato = 10;

	/** 粮票名称 */
	private String mCoinName = null;

	public YWInnerMo9PayView(Context context) {
		super(context);
	}

	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_pay_ybpay_view"), null);
		return view;
	}

	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_pay"));
	}
	
	@Override
	protected void initChildView(View contentView) {
		mShowMoney = (TextView)contentView.findViewById(mRes.getIdId("yw_pay_show_pay_money"));
		mInputMoney = (EditText) contentView.findViewById(mRes.getIdId("yw_pay_input_editText"));
		
		mShowGameCoin = (TextView) contentView.findViewById(mRes.getIdId("yw_pay_result_game_coin"));
		mShowExchaneRato = (TextView) contentView.findViewById(mRes.getIdId("yw_pay_result_exchange_rato"));
		mInputMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mPayButton.performClick();
				return true;
			}
		});
		mPayButton = (Button) contentView.findViewById(mRes.getIdId("yw_alipay_button"));
		mPayButton.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
		// The fields are filled only when transfer data is present and the info object exists.
		if(hasData) {
			mPayInfo = YWChangeCenterView
					.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);
			
			if (mPayInfo != null) {					
				// The values are cast directly to Integer and String, so the transfer info must
				// hold all three keys with those types.
				mPayMoney = (Integer) mPayInfo.getValueByKey("payMoneyCount");
				mExchangeRato = (Integer) mPayInfo.getValueByKey("payExchangeRato");
				mCoinName = (String) mPayInfo.getValueByKey("payGameCoinName");
				if(mPayMoney > 0) {
					isConfirmPay = true;
					mInputMoney.setVisibility(View.GONE);
					mShowMoney.setText(getExchangeMoneyShowText());
				} else {
					isConfirmPay = false;
					mInputMoney.setVisibility(View.VISIBLE);
					mInputMoney.addTextChangedListener(mTextWatcher);
					mShowMoney.setText(getResources().getString(mRes.getStringId("yw_pay_money")));
				}
				// Example: with a rate of 10 and an amount of 6, the preview shows 60 coins and
				// the rate line shows 10:1.
				mShowGameCoin.setText(getResultShowText(mPayMoney));
				mShowExchaneRato.setText(getExchangeRatoShowText());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A typed amount is parsed and written back under payMoneyCount, so the web view receives
		// the edited sum.
		if(!isConfirmPay){
			String input = mInputMoney.getText().toString();
			if(!TextUtils.isEmpty(input)){
				mPayMoney = Integer.parseInt(input);
				mPayInfo.addElement("payMoneyCount", mPayMoney);
			}
		}
		if (v == mPayButton) {
			// A zero or negative amount, which includes an empty field, stops here with a toast.
			if (mPayMoney <= 0) {
				Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_please_input_money")),
						Toast.LENGTH_SHORT).show();
			} else {
				mPayInfo.addElement("gotoWap_url",PAY_URL);
				mPayInfo.setInfoId(YWViewID.WEBVIEW_VIEW_ID);
				YWChangeCenterView.toShowNextView(YWViewID.WEBVIEW_VIEW_ID,
						mPayInfo);
			}
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s != null) {
				String money = s.toString();
				// An empty field resets the amount to 0 and shows the prompt toast; any other text
				// recomputes the preview as rate times amount.
				if (!"".equals(money)) {	
					mShowGameCoin.setText(getResultShowText(Integer.parseInt(money)));
					mPayMoney = Integer.parseInt(money);
				} else {
					mPayMoney = 0;
					Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_please_input_money")),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 计算兑换显示
	 */
	private Spanned getResultShowText(int value) {
		// The product of mExchangeRato and value is wrapped in red bold HTML and rendered with
		// Html.fromHtml; for example, a rate of 10 and a value of 3 show 30.
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_get")) + "<font color='red'><b>"
				+ (mExchangeRato * value) + "</b></font>" + "个" + mCoinName;
		return Html.fromHtml(newMessageInfo);
	}

	/**
	 * 计算兑换比例显示
	 */
	private Spanned getExchangeRatoShowText() {
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_exchange_rato"))
				+ "<font color='red'><b>" + mExchangeRato + ":1" + "</b></font>";
		return Html.fromHtml(newMessageInfo);
	}

	/**
	 * 计算需支付人名币显示
	 */
	private Spanned getExchangeMoneyShowText() {
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_money"))
				+ "<font color='red'><b>" + " " + mPayMoney + "</b></font>";
		return Html.fromHtml(newMessageInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void pause() {
		super.pause();
	}

}
