/*
 * Runs a recharge screen that either shows a fixed amount passed in from the coin purchase view or
 * lets the user type an amount, then hands the order to the web view. resume reads the amount,
 * exchange ratio and coin name from the shared transfer info and picks a mode. The text watcher
 * and onClick keep mPayMoney current, and onClick then checks it and passes that same transfer
 * info object on with a target URL. resume writes into the views that initChildView looks up, so
 * initChildView has to run first.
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
 * 支付宝 充值页面
 *
 */
public class YWInnerAlipayView extends YWFrameInnerView implements View.OnClickListener {

	/**
	 * Stored under the key gotoWap_url in the transfer info when an order goes to the web view.
	 */
	private static final String ALIPAY_URL = "https://mobile.example/?m=appPay&action=makeOrder";

	/** 是否为固定金额充值 */
	private boolean isConfirmPay = false;
	
	/** 显示充值金额 */
	private TextView mShowMoney;

	/** 用户输入充值金额 */
	private EditText mInputMoney;

	/** 充值支付金额 */
	private int mPayMoney;
	
	/** 支付按钮 */
	private Button mPayButton;

	/** 支付界面传递过来的所有信息 */
	private YWTransferInfo mPayInfo = null;
	
	/** 兑换比例 */
	private int mExchangeRato = 10;
	
	/** 游戏币名称 */
	private String mCoinName = null;
	
	/**
	 * Shows the coin total, which is the ratio times the amount, and is refreshed on resume and on
	 * each edit.
	 */
	private TextView mShowGameCoin;
	/**
	 * Shows the exchange ratio in the form ratio:1.
	 */
	private TextView mShowExchaneRato;
	
	public YWInnerAlipayView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_pay_alipay_view"),
				null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_pay"));
	}

	@Override
	protected void resume(boolean hasData, int index) {

		// With no data the view keeps its earlier state; with data each field below is reloaded
		// from the transfer info stored for the coin purchase view.
		if (hasData) {

			mPayInfo = YWChangeCenterView.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);

			if (mPayInfo != null) {

				// The casts need payMoneyCount and payExchangeRato to hold Integer values and
				// payGameCoinName to hold a String.
				mPayMoney = (Integer) mPayInfo.getValueByKey("payMoneyCount");

				mExchangeRato = (Integer) mPayInfo
						.getValueByKey("payExchangeRato");

				mCoinName = (String) mPayInfo.getValueByKey("payGameCoinName");

				// A positive amount fixes the price, so the box is hidden and the amount is shown.
				// Zero or less switches to input mode: an amount of 0 shows the plain prompt label
				// and an editable box.
				if (mPayMoney > 0) {
					isConfirmPay = true;

					mInputMoney.setVisibility(View.GONE);

					mShowMoney.setText(getExchangeMoneyShowText());
				} else {
					
					isConfirmPay = false;
					
					mInputMoney.setVisibility(View.VISIBLE);
					
					// While the user types, the watcher updates mPayMoney and the coin line.
					mInputMoney.addTextChangedListener(mTextWatcher);
					
					mShowMoney.setText(getResources().getString(mRes.getStringId("yw_pay_money")));
				}
				
				// For example, a ratio of 10 and an amount of 6 show 60 coins; in input mode with
				// an amount of 0 this starts at 0.
				mShowGameCoin.setText(getResultShowText(mPayMoney));
				
				mShowExchaneRato.setText(getExchangeRatoShowText());
			}
		}
	}

	@Override
	protected void initChildView(View contentView) {

		mShowMoney = (TextView) contentView.findViewById(mRes.getIdId("yw_pay_show_pay_money"));

		mInputMoney = (EditText) contentView.findViewById(mRes.getIdId("yw_pay_input_editText"));
		
		mShowGameCoin = (TextView) contentView.findViewById(mRes.getIdId("yw_pay_result_game_coin"));
		
		mShowExchaneRato = (TextView) contentView.findViewById(mRes.getIdId("yw_pay_result_exchange_rato"));
		
		// Any editor action, such as the keyboard's done key, acts as a press of the pay button.
		mInputMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				mPayButton.performClick();
				return true;
			}
		});

		mPayButton = (Button) contentView.findViewById(mRes.getIdId("yw_alipay_button"));

		mPayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// In input mode the typed text replaces mPayMoney and is written back into the transfer
		// info before the check below. An empty box leaves mPayMoney as it is (the watcher
		// sets it to 0 when the box is cleared).
		if (isConfirmPay == false) {
			String input = mInputMoney.getText().toString();
			if (!TextUtils.isEmpty(input)) {
				mPayMoney = Integer.parseInt(input);
				mPayInfo.addElement("payMoneyCount", mPayMoney);
			}
		}
		
		// The input sync above runs for any clicked view, but only the pay button goes further.
		if (v == mPayButton) {
			
			// A zero or negative amount shows a prompt and does not move on to view 601.
			if (mPayMoney <= 0) {
				Toast.makeText(getContext(),getResources().getString(mRes.getStringId("yw_pay_please_input_money")),Toast.LENGTH_SHORT).show();
			} else {

				// The same transfer info object is reused: it gains the URL and is retagged with
				// the web view ID before it is handed on.
				mPayInfo.addElement("gotoWap_url", ALIPAY_URL);

				mPayInfo.setInfoId(YWViewID.WEBVIEW_VIEW_ID);

				YWChangeCenterView.toShowNextView(YWViewID.WEBVIEW_VIEW_ID, mPayInfo);
			}
		}
	}

	// 监听输入的金额，只用到 afterTextChanged。
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				String money = s.toString();
				// A non-empty entry is parsed twice, once for the coin line and once for the
				// amount; for example, '5' with a ratio of 10 shows 50 coins and sets mPayMoney to
				// 5.
				if (!"".equals(money)) {
					mShowGameCoin.setText(getResultShowText(Integer.parseInt(money)));
					mPayMoney = Integer.parseInt(money);
				}else{
					// Clearing the box drops the amount and shows the prompt.
					mPayMoney = 0;
					Toast.makeText(getContext(),getResources().getString(mRes.getStringId("yw_pay_please_input_money")),Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Builds an HTML line with the label, the product of ratio and value in bold red, then the
	 * coin name.
	 */
	private Spanned getResultShowText(int value){
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_get")) + "<font color='red'><b>" 
									+ mExchangeRato * value
									+ "</b></font>"
									+ "个" + mCoinName;
		return Html.fromHtml(newMessageInfo);
	}
	
	/**
	 * Renders the ratio, for example 10:1, in bold red after the label.
	 */
	private Spanned getExchangeRatoShowText(){
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_exchange_rato")) + "<font color='red'><b>" 
									+ mExchangeRato + ":1"
									+ "</b></font>";
		return Html.fromHtml(newMessageInfo);
	}
	
	/**
	 * Renders the fixed amount in bold red after the pay-money label, with a leading space.
	 */
	private Spanned getExchangeMoneyShowText(){
		String newMessageInfo = getResources().getString(mRes.getStringId("yw_pay_money")) + "<font color='red'><b>"
									+ " "
									+ mPayMoney 
									+ "</b></font>";
		return Html.fromHtml(newMessageInfo);
	}
	
	 /**
	  * Key handling and pause are passed to the base frame unchanged.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return super.onKeyDown(keyCode, event);
	 }

	@Override
	protected void pause() {
		super.pause();
	}
}
