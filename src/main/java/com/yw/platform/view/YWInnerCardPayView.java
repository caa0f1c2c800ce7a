/*
 * Shows a phone-card payment form inside the SDK's frame view and sends it as a background pay
 * request. The inherited frame calls getBaseView, initVariable and initChildView to build the
 * form. resume then loads the order (amount, exchange rate, coin name) handed over under the
 * pay-for-coin view ID. Picking a card type rebuilds the face-value list, and picking a face value
 * updates mPayMoney and the coin preview. On the pay button, onClick writes the inputs into the
 * shared mPayInfo, checkInput validates them per card type, and toPay runs the request on an
 * AsyncTask whose result decides whether to move on to the pay-pass view; a key press cancels the
 * task and the dialog.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWPayControl;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;

/**
 * 应用内点卡支付页面，选择卡类型和面值，输入卡号、密码后进行支付
 */
public class YWInnerCardPayView extends YWFrameInnerView implements
		View.OnClickListener {

	/**
	 * 日志标示
	 */
	private static final String TAG = "yw_sdk_YWInnerCardPayView";

	/**
	 * Card-type picker whose selected position becomes mCardType: 0 for mobile, 1 for unicom and 2
	 * for telecom, as used by changeCardValueSpinner and checkInput.
	 */
	private Spinner mCardTypeSpinner;
	/**
	 * 选择的卡类型 默认是移动卡
	 */
	private int mCardType = 0;

	/**
	 * 初始充值值,默认为0，当由别的页面点击而来的充值，会取别的页面的充值值
	 */
	private int mInitValue = 0;
	/**
	 * 是否是由别的页面点击进来的充值
	 */
	private boolean isConfirmPay = false;

	/**
	 * Face-value picker whose items are rebuilt by changeCardValueSpinner; each item must parse as
	 * an int because the selection listener calls Integer.parseInt on it.
	 */
	private Spinner mValueChoiceSpinner;
	private EditText mCardIdEdit;
	private EditText mCardPwdEdit;
	/**
	 * Card amount field; checkCardMoney validates its text, which is sent as payCardMoney,
	 * separate from the face value held in mPayMoney.
	 */
	private EditText mCardMoneyEdit;
	private TextView mShowGameCoin;
	private TextView mShowExchaneRato;

	/**
	 * The password field's editor action also triggers this button, so both paths go through
	 * onClick.
	 */
	private Button mPayButton;
	/**
	 * 玩家充值的人名币数，根据所给配置项写的默认传值
	 */
	private int mPayMoney;
	/**
	 * 游戏币兑换率,默认是10，购买界面点击进来也会有相应指定修改
	 */
	private int mExchangeRato = 10;

	/**
	 * 当前使用的游戏币名称
	 */
	private String mCoinName = null;

	/**
	 * Order data from the previous view; onClick writes the card fields into it and the background
	 * request reads it, so resume must set it before paying.
	 */
	private YWTransferInfo mPayInfo;
	/**
	 * 异步支付请求线程
	 */
	private AsyncTask<Integer, Integer, YWReturnInfo> mPayAsyncTask = null;

	/**
	 * 中间进度对话框
	 */
	private Dialog mProgressdialog = null;

	public YWInnerCardPayView(Context context) {
		super(context);

	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(mRes.getLayoutId("yw_pay_card_view"), null);
	}

	@Override
	protected void initVariable() {
		// Settings for the inherited frame view: the back arrow is shown, the title is the pay
		// string, and the content scrolls.
		isTitleLeftVisible = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_pay"));
		isScrollView = true;

	}

	@Override
	protected void initChildView(View contentView) {

		mCardTypeSpinner = (Spinner) contentView
				.findViewById(mRes.getIdId("yw_card_type_spinner"));
		mValueChoiceSpinner = (Spinner) contentView
				.findViewById(mRes.getIdId("yw_card_value_spinner"));

		// 添加点卡充值方式选择spinner控件
		initCardTypeSpinner();

		// 添加充值面值选择spinner控件
		initCardValueSpinner();

		mCardIdEdit = (EditText) contentView
				.findViewById(mRes.getIdId("yw_card_id_edit"));
		mCardPwdEdit = (EditText) contentView
				.findViewById(mRes.getIdId("yw_card_pwd_edit"));
		mCardMoneyEdit = (EditText) contentView
				.findViewById(mRes.getIdId("yw_card_money_edit"));
		// 对输入的密码过程键盘做监听，点击键盘上的确定也能够进行充值的确认
		mCardPwdEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any editor action, including the keyboard's done key, is forwarded as a
						// click on the pay button, so validation and payment stay in one place;
						// returning true consumes the action.
						mPayButton.performClick();
						return true;
					}
				});

		mShowGameCoin = (TextView) contentView
				.findViewById(mRes.getIdId("yw_cardpay_result_game_coin"));
		mShowExchaneRato = (TextView) contentView
				.findViewById(mRes.getIdId("yw_cardpay_result_exchange_rato"));

		mPayButton = (Button) contentView
				.findViewById(mRes.getIdId("yw_card_pay_button"));
		mPayButton.setOnClickListener(this);

	}

	@Override
	protected void resume(boolean hasData, int requestCode) {

		if (hasData) {
			// Runs only when data was passed in; the order is looked up by the pay-for-coin view
			// ID, not by this view's own ID.
			mPayInfo = YWChangeCenterView
					.getTransferInfo(YWViewID.PAY_FOR_COIN_VIEW_ID);

			if (mPayInfo != null) {

				// The casts assume the previous view stored Integers for the amount and rate and a
				// String for the coin name under these keys.
				mInitValue = (Integer) mPayInfo
						.getValueByKey("payMoneyCount");
				mPayMoney = mInitValue;

				// 玩家现在单次选择的兑换率和游戏币名称
				mExchangeRato = (Integer) mPayInfo
						.getValueByKey("payExchangeRato");
				mCoinName = (String) mPayInfo
						.getValueByKey("payGameCoinName");

				// A positive amount marks this as a confirmed purchase, so changeCardValueSpinner
				// drops face values below mInitValue the next time it runs, for example when the
				// card type changes.
				if (mPayMoney > 0) {
					isConfirmPay = true;
				} else {
					isConfirmPay = false;
				}

				// For example, an amount of 30 at rate 10 shows 300 followed by the coin name, and
				// the rate line shows 10:1.
				mShowGameCoin.setText(getResultShowText(mPayMoney));
				mShowExchaneRato.setText(getExchangeRatoShowText());
			}
		}

	}

	/**
	 * 初始化卡的类型数据spinner
	 */
	private void initCardTypeSpinner() {
		String[] mItems = getResources().getStringArray(
				mRes.getArrayId("yw_card_type_choice"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, mItems);

		// 下拉显示的样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCardTypeSpinner.setAdapter(adapter);

		// 设置提示语
		mCardTypeSpinner.setPrompt("请选择卡类型");

		mCardTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The position is stored before the value list is rebuilt, because
						// changeCardValueSpinner picks its array from mCardType.
						mCardType = position;
						// 取出点击的数据
						String content = parent.getItemAtPosition(position)
								.toString();

						Log.i(TAG, "position:" + position + "|content:"
								+ content);

						// 根据卡的类型动态设置卡的面值
						changeCardValueSpinner();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * 初始化面值数据spinner
	 */
	private void initCardValueSpinner() {
		// Fills the value list once for the default card type before the listener is attached;
		// later rebuilds come from the card-type listener.
		changeCardValueSpinner();

		mValueChoiceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 取出点击的数据
						String content = parent.getItemAtPosition(position)
								.toString();

						Log.i(TAG, "position:" + position + "|content:"
								+ content);

						// The chosen face value becomes the amount sent as payMoneyCount and the
						// base of the coin preview.
						int money = Integer.parseInt(content);
						mShowGameCoin.setText(getResultShowText(money));
						mPayMoney = money;

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * 设置点卡类型改变后相应的面值列变化
	 */
	private void changeCardValueSpinner() {
		// Picks the value array by card type; any type other than 1 or 2 falls back to the mobile
		// list.
		String[] mItems;

		// 1 联通卡，2 电信卡，其余为移动卡
		if (mCardType == 1) {
			mItems = getResources()
					.getStringArray(mRes.getArrayId("yw_unicom_choice"));
		} else if (mCardType == 2) {
			mItems = getResources()
					.getStringArray(mRes.getArrayId("yw_telecom_choice"));
		} else {
			mItems = getResources().getStringArray(
					mRes.getArrayId("yw_mobile_choice"));
		}
		// 若是指定了明确的数量的，那么就应该根据那个数来区分

		if (isConfirmPay) {
			ArrayList<String> itemList = new ArrayList<String>();
			for (int i = 0; i < mItems.length; i++) {

				// Keeps face values at or above the requested amount: if the array held 10, 30 and
				// 50 and mInitValue were 30, the list would become 30 and 50.
				if (Integer.parseInt(mItems[i]) >= mInitValue) {
					Log.d("mInitValue是多少", mInitValue + "");
					itemList.add(mItems[i]);
				}
			}
			// When no face value reaches the amount, for example 100 against 10, 30 and 50, only
			// the last item (50) is offered, so the list is never empty.
			if (itemList.size() < 1) {

				itemList.add(mItems[mItems.length - 1]);
			}

			mItems = itemList.toArray(new String[itemList.size()]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mValueChoiceSpinner.setAdapter(adapter);
		mValueChoiceSpinner.setPrompt("请选择充值金额");
	}

	@Override
	public void onClick(View v) {

		// All three fields are read up front and stored in mPayInfo even if validation then fails;
		// a later click overwrites them.
		String cardId = mCardIdEdit.getText().toString();
		String cardPwd = mCardPwdEdit.getText().toString();
		String cardMoney = mCardMoneyEdit.getText().toString();

		// Without the pay data from resume there is no order to pay for.
		if (mPayInfo == null) {
			Toast.makeText(getContext(), getResources().getString(mRes.getStringId("yw_pay_fail")), Toast.LENGTH_SHORT).show();
			return;
		}

		mPayInfo.addElement("payCardId", cardId);
		mPayInfo.addElement("payCardPassword", cardPwd);
		mPayInfo.addElement("payCardMoney",
				cardMoney);
		mPayInfo.addElement("payMoneyCount",
				mPayMoney);

		// Payment starts only when the click came from the pay button and checkInput passes; on
		// failure, checkInput shows its own toast.
		if (v == mPayButton && checkInput(cardId, cardPwd, cardMoney)) {

			toPay();

		}

	}

	/**
	 * 点卡支付之前对用户输入的信息进行检查
	 * 
	 */
	private boolean checkInput(String cardId, String cardPwd, String cardMoney) {

		// Checks the card ID and password with the checker for the current card type, then checks
		// the amount only if those passed; card types other than 0 to 2 skip the first check.
		boolean result = false;
		String show = "";
		int code = 0;

		if (mCardType == 0) {

			code = YWViewCheckInput.checkMobileCard(cardId, cardPwd);

		} else if (mCardType == 1) {

			code = YWViewCheckInput.checkUnicomCard(cardId, cardPwd);

		} else if (mCardType == 2) {

			code = YWViewCheckInput.checkTelecomCard(cardId, cardPwd);
		}

		if (code == 0) {
			code = YWViewCheckInput.checkCardMoney(cardMoney);
		}

		// Only codes -6 (card ID empty), -7 (password empty) and -32 (amount empty) map to a
		// message, as the string keys show.
		switch (code) {

		case -6:
			show = getResources().getString(
					mRes.getStringId("yw_pay_warning_cardid_null"));
			break;
		case -7:
			show = getResources().getString(
					mRes.getStringId("yw_pay_warning_cardpwd_null"));
			break;
		case -32:
			show = getResources().getString(
					mRes.getStringId("yw_pay_warning_cardmoney_null"));
			break;
		}

		// The input passes exactly when no message was chosen, so any code without a case above
		// also counts as passing.
		if (!TextUtils.isEmpty(show)) {
			Toast.makeText(getContext(), show, Toast.LENGTH_SHORT).show();

		} else {

			result = true;
		}

		return result;

	}

	/**
	 * 开始支付
	 */
	@SuppressLint("NewApi")
	private void toPay() {

		// The task is kept in mPayAsyncTask so that onKeyDown can cancel it; a new task is created
		// for each payment.
		mPayAsyncTask = new AsyncTask<Integer, Integer, YWReturnInfo>() {

			@Override
			protected void onPreExecute() {

				// The progress dialog is created once and reused on later payments.
				if (mProgressdialog == null) {

					mProgressdialog = new CustProgressDialog(getContext(),
							ResourceExchange.getInstance(getContext())
									.getStyleId("yw_LoginDialog"), "支付中...");
				}
				mProgressdialog.show();

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(YWReturnInfo result) {

				// The dialog is closed first, so every outcome below runs with it gone.
				CommonFunctionUtils.cancelDialog(mProgressdialog);

				// A null result means the background call either threw, since doInBackground turns
				// any exception into null, or returned null.
				if (result == null) {

					Toast.makeText(getContext(), "网络连接失败", Toast.LENGTH_SHORT)
							.show();

				} else {

					if (isCancelled()) {

						Toast.makeText(
								getContext(),
								getContext().getString(
										mRes.getStringId("yw_register_cancell")),
								Toast.LENGTH_SHORT).show();

					} else {

						// Translates the raw result into a Message whose what field is the status
						// code and whose obj supplies the text shown in the toast.
						Message msg = YWUnseInfoControl.getInstance(
								getContext()).handlerUserInfoReturn(result,
								"");

						// Only 200 counts as success: it hands 0 to the pay listener and moves on to
						// view 9070 with pay_pass_type 0. Every other code just shows its message.
						if (msg.what == 200) {

							Toast.makeText(getContext(), msg.obj.toString(),
									Toast.LENGTH_SHORT).show();

							YWTransferInfo dataInfo = new YWTransferInfo(
									YWViewID.PAY_PASS_VIEW_ID);

							dataInfo.addElement(
									"pay_pass_type",
									0);

							// The callback flag is set and the listener notified before the view
							// switches.
							YWBaseInfo.setIsPayCallback(true);
							if (YWCallBackListener.mOnPayProcessListener != null) {
								YWCallBackListener.mOnPayProcessListener.sendEmptyMessage(0);
							}

							YWChangeCenterView.toShowNextView(
									YWViewID.PAY_PASS_VIEW_ID,
									dataInfo);

						} else {

							Toast.makeText(getContext(), msg.obj.toString(),
									Toast.LENGTH_SHORT).show();

						}

					}

				}

				super.onPostExecute(result);
			}

			@Override
			protected YWReturnInfo doInBackground(Integer... params) {

				// The card type comes from execute(mCardType), which fixes it at the moment of the
				// click even if the spinner changes later.
				int cardType = params[0];

				YWReturnInfo result = null;
				try {
					// Waits two seconds on the worker thread before sending the request; an
					// interrupt from cancel(true) during this wait lands in the catch and yields
					// null.
					Thread.sleep(2000);
					result = YWPayControl.getInstance(getContext())
							.phoneCardPay(cardType, mPayInfo);
				} catch (Exception e) {

					Log.e(TAG, e.toString());
					result = null;
				}

				return result;
			}

			@Override
			protected void onCancelled() {

				// Both cancel callbacks close the dialog, because AsyncTask does not call
				// onPostExecute for a cancelled task.
				CommonFunctionUtils.cancelDialog(mProgressdialog);

				super.onCancelled();
			}

			@Override
			protected void onCancelled(YWReturnInfo result) {

				CommonFunctionUtils.cancelDialog(mProgressdialog);
				super.onCancelled(result);
			}

		};

		// The single parameter passed to the task is the card type.
		mPayAsyncTask.execute(mCardType);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes the dialog and cancels a running payment before the frame
		// view handles the key.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		cancelAsyncTask();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取消异步请求线程
	 * 
	 * @return true 取消成功 false 取消失败
	 */
	private boolean cancelAsyncTask() {
		boolean result = false;
		if (mPayAsyncTask != null) {
			result = mPayAsyncTask.cancel(true);
		}
		// The reference is cleared even when the cancel fails, so a finished task is not kept.
		mPayAsyncTask = null;
		return result;
	}

	/**
	 * 获取游戏币的文字显示
	 */
	private Spanned getResultShowText(int money) {

		// The coin count is rate times amount, for example 10 × 50 = 500, shown bold and red by
		// the HTML tags; a null coin name adds nothing.
		String newMessageInfo = getResources().getString(
				mRes.getStringId("yw_pay_get"))
				+ "<font color='red'><b>"
				+ mExchangeRato * money
				+ "</b></font>" + (mCoinName == null ? "" : mCoinName);

		return Html.fromHtml(newMessageInfo);
	}

	/**
	 * 获取当前兑换率的文字显示
	 */
	private Spanned getExchangeRatoShowText() {

		// Shows the rate as N:1, for example 10:1 for the default rate.
		String newMessageInfo = getResources().getString(
				mRes.getStringId("yw_pay_exchange_rato"))
				+ "<font color='red'><b>"
				+ mExchangeRato
				+ ":1"
				+ "</b></font>";

		return Html.fromHtml(newMessageInfo);
	}

}
