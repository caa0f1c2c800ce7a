/*
 * Screen for unbinding the account's phone number: it shows the bound number read-only, requests a
 * verification code for it, and submits that code with the password to unbind. A click on the code
 * button checks the number, locks the button behind a one-second countdown driven by mTimeHandler
 * and the button's tag, and starts GetPhoneRelieveCodeAsyncTask. A click on the unbind button
 * checks all three fields through checkInput and starts PhoneRelieveAsyncTask with the current
 * uid. Both tasks call the network off the UI thread, share one progress dialog, and report the
 * outcome as toasts; a successful unbind switches to the edit-user-info view.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

/**
 * 手机解绑
 *
 */
public class YWPhoneRelieve extends YWFrameInnerView implements View.OnClickListener {

	private static final String TAG = "yw_sdk_YWPhoneRelieve";
	private EditText mPhoneNumber;
	private EditText mCode;
	private EditText mPwd;
	private Button mGetAuthCodeButton;
	private Button mPhoneBindBtn;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this view; the countdown runnable runs there.
	 */
	private Handler mTimeHandler = new Handler();
	private GetPhoneRelieveCodeAsyncTask getPhoneRelieveCodeAsyncTask=null;
	private PhoneRelieveAsyncTask  phoneRelieveAsyncTask = null;
	/**
	 * Created lazily by whichever task runs first and then reused by both, so its text is
	 * whichever message it was created with.
	 */
	private Dialog mProgressdialog = null;
	/**
	 * Holds the data passed in for this view; it must contain a "phone" entry.
	 */
	private YWTransferInfo mDataInfo = null;
	public YWPhoneRelieve(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_phone_relieve"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("phone_relieve_binding_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		// The "phone" value is read with toString(), so a transfer info without that key makes
		// this method throw a NullPointerException.
		mDataInfo = YWChangeCenterView.getTransferInfo(YWViewID.YW_PHONE_RELIEVE_VIEW_ID);
		mPhoneNumber = (EditText) contentView.findViewById(mRes.getIdId("yw_phone_number"));
		mPhoneNumber.setText(mDataInfo.getValueByKey("phone").toString());
		// Disabled so the number sent for the code and for the unbind is always the one passed in.
		mPhoneNumber.setEnabled(false);
		mCode = (EditText) contentView.findViewById(mRes.getIdId("yw_phone_authcode"));
		mPwd = (EditText) contentView.findViewById(mRes.getIdId("yw_comm_password"));
		mGetAuthCodeButton = (Button) contentView.findViewById(mRes.getIdId("yw_phone_authcode_btn"));
		mPhoneBindBtn = (Button) contentView.findViewById(mRes.getIdId("yw_phone_binding_button"));
		mPhoneBindBtn.setOnClickListener(this);
		mGetAuthCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mGetAuthCodeButton) {
			if(checkPhone(mPhoneNumber.getText().toString().trim())){
				// The button stays unclickable until the countdown runnable re-enables it.
				mGetAuthCodeButton.setClickable(false);
				mGetAuthCodeButton.setText("倒计时: 60s");
				// The tag carries the remaining seconds between ticks of the runnable.
				mGetAuthCodeButton.setTag(60);
				mTimeHandler.postDelayed(runnable, 1000);
				getPhoneRelieveCode(mPhoneNumber.getText().toString().trim());
			}
		}
		// A separate if rather than else-if; a view matches at most one of the two buttons.
		if(v == mPhoneBindBtn){
			String phone = mPhoneNumber.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			String pwd = mPwd.getText().toString().trim();
			if (checkInput(phone, code, pwd)) {
				// Appending "" turns the uid into a String before it is passed to the task.
				String uid = YWControlCenter.getInstance().getUid()+"";
				phoneRelieveAsyncTask(uid.trim(), phone, code, pwd);
			}
		}
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}

	/**
	 * A new task is built on every call because an AsyncTask instance can be executed only once;
	 * the field keeps the latest one.
	 */
	private PhoneRelieveAsyncTask phoneRelieveAsyncTask(String uid,String phone,String code,String pwd){
		phoneRelieveAsyncTask = new PhoneRelieveAsyncTask(uid, phone, code, pwd);
		phoneRelieveAsyncTask.execute();
		return phoneRelieveAsyncTask;
	}
	private GetPhoneRelieveCodeAsyncTask getPhoneRelieveCode(String phoneNum){
		getPhoneRelieveCodeAsyncTask = new GetPhoneRelieveCodeAsyncTask(phoneNum);
		getPhoneRelieveCodeAsyncTask.execute();
		return getPhoneRelieveCodeAsyncTask;
	}
	/**
	 * Countdown tick, once per second: with tag 60 it shows 59s and reposts, and so on down; the
	 * tick that reads 0 writes -1, stops reposting, re-enables the button and restores its label,
	 * about 61 seconds after the click.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int timeLength = Integer.parseInt(mGetAuthCodeButton.getTag().toString());
			mGetAuthCodeButton.setTag(timeLength-1);
			mGetAuthCodeButton.setText("倒计时: " + (timeLength-1) + "s");
			if (timeLength > 0) {
				mTimeHandler.postDelayed(runnable, 1000); 
			} else {
				mGetAuthCodeButton.setClickable(true);
				// Passes a resource id, so the setText(int) overload looks up the string.
				mGetAuthCodeButton.setText(mRes.getStringId("yw_get_auth_code"));
			}
		}
	};

	private boolean checkInput(String phoneNumber, String code, String pwd) {
		boolean isOk = false;
		// Maps each negative code from the checker to a warning toast; any code not listed below
		// leaves showText empty and the input counts as valid.
		int checkCode = YWViewCheckInput.checkPhoneRelieve(phoneNumber , code ,pwd);
		String showText = "";
		switch (checkCode) {
		case -7:
			showText = getResources().getString(mRes.getStringId("yw_pwd_null_error"));
			break;
		case -3:
			showText = getResources().getString(mRes.getStringId("yw_pwd_null_warning"));
			break;
		case -8:
			showText = getResources().getString(mRes.getStringId("yw_code_null_warning"));
			break;
		case -9:
			showText = getResources().getString(mRes.getStringId("yw_code_format_warning"));
			break;
		case -5:
			showText = getResources().getString(mRes.getStringId("yw_phone_number_error"));
			break;
		default :
			break;
		}
		if (!TextUtils.isEmpty(showText)) {
			Toast.makeText(getContext(), showText, Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;
	}
	/**
	 * 检查手机是否合法
	 * @param account
	 * @return
	 */
	private boolean checkPhone(String account){
		boolean isOk = false;
		String reToast = "";
		// The caller has already trimmed the text, so whitespace-only input also counts as empty.
		if("".equals(account)){
			reToast = getResources().getString(mRes.getStringId("yw_phone_number_null"));
			if (!TextUtils.isEmpty(reToast)) {
				Toast.makeText(getContext(), reToast, Toast.LENGTH_SHORT).show();
			}
		}else if(!YWViewCheckInput.isMobileNO(account)){
			reToast = getResources().getString(mRes.getStringId("yw_phone_number_error"));
			if (!TextUtils.isEmpty(reToast)) {
				Toast.makeText(getContext(), reToast, Toast.LENGTH_SHORT).show();
			} else {
				isOk = true;
			}
		}else{
			isOk = true;
		}
		return isOk;
	}
	
	@SuppressLint("NewApi")
	private class GetPhoneRelieveCodeAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {
		private String phoneNum;
		public GetPhoneRelieveCodeAsyncTask(String phoneNum) {
			this.phoneNum=phoneNum;
		}

		@Override
		protected void onPreExecute() {
			if (null == mProgressdialog) {
				// Uses the login dialog style looked up by name from the resources.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "获取中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo returnInfo = null;
			try {
				String uid = YWControlCenter.getInstance().getUid()+"";
				// Asks the server to send the unbind code to phoneNum for the current uid.
				returnInfo = YWLoginControl.getInstance(getContext()).getPhoneRelieveCode(phoneNum,uid);
			} catch (Exception e) {
				// Any failure is logged and turned into a null result, which onPostExecute reports
				// as a network error.
				Log.e(TAG, e.toString());
				returnInfo = null;
			}

			return returnInfo;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (null != result) {
				if (isCancelled()) {
					Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")),
							Toast.LENGTH_SHORT).show();
				} else {
					// The control layer turns the server reply into a Message whose what is 0 on
					// success and whose obj holds the text to show; both branches toast that text.
					Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
					if (msg.what == 0) {
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Null means doInBackground caught an exception.
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Either cancellation callback dismisses the dialog and shows the cancellation
			// message.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}
	
	@SuppressLint("NewApi")
	private class PhoneRelieveAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {
		private String uid,phone,code,pwd;
		public PhoneRelieveAsyncTask(String uid,String phone,String code,String pwd) {
			this.uid=uid;
			this.phone = phone;
			this.code=code;
			this.pwd=pwd;
		}

		@Override
		protected void onPreExecute() {
			if (null == mProgressdialog) {
				// The unbinding message only appears if no earlier code request already created
				// the shared dialog.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "解除绑定中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo returnInfo = null;
			try {
				// Sends the uid, number, code and password to the server; failures become null as
				// in the code task.
				returnInfo = YWUnseInfoControl.getInstance(getContext()).phoneRelieve(uid,phone,code,pwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				returnInfo = null;
			}

			return returnInfo;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (null != result) {
				if (isCancelled()) {
					Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")),
							Toast.LENGTH_SHORT).show();
				} else {
					Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
					if (msg.what == 0) {
						// On success the user sees a fixed confirmation and is taken to the
						// edit-user-info view.
						Toast.makeText(getContext(), "解除绑定成功", Toast.LENGTH_SHORT).show();
						YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
					}else{
						// On failure the text prepared by handlerUserInfoReturn is shown.
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Null means the request threw before returning.
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Dismisses the shared dialog so it is not left showing after a cancelled unbind.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}

}
