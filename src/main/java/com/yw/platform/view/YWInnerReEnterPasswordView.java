/*
 * The last step of a password reset. It reads account, phone, auth code and uid from the transfer
 * info that the view switcher stores under LOGIN_RE_ENTER_PASSWORD, and checks the two typed
 * passwords locally. It then runs a background task that calls the login control's reEnterPwd and
 * reports the outcome in a toast. initChildView and resume fill the four fields that the task
 * reads. The progress dialog is created by the first task and reused by later ones.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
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
 * 重新设置密码
 * 
 */
public class YWInnerReEnterPasswordView extends YWFrameInnerView implements
		View.OnClickListener {
	private static final String TAG = "yw_sdk_YWInnerReEnterPasswordView";
	private EditText mPwdEdit, mPwdAgainEdit;
	private Button mFindSubmitButton;
	/**
	 * Set from transfer info, not from user input. The task gets account, phone and authcode
	 * through its constructor, but it reads uid from this outer field when it runs.
	 */
	private String account, phone, authcode, uid;
	private FindPwdAsyncTask mFindAsyncTask;
	private YWTransferInfo mDataInfo = null;
	/**
	 * Created lazily in onPreExecute and kept for the life of the view, so repeated submits show
	 * the same dialog.
	 */
	private Dialog mProgressdialog = null;

	public YWInnerReEnterPasswordView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		return inflater.inflate(mRes.getLayoutId("yw_find_re_enter_view"), null);
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		mTitleText = getResources().getString(mRes.getStringId("find_set_password"));
		isScrollView = true;
	}

	@Override
	protected void initChildView(View contentView) {
		// toString is called directly on each value, so all four keys must hold non-null values or
		// this throws.
		mDataInfo = YWChangeCenterView.getTransferInfo(YWViewID.LOGIN_RE_ENTER_PASSWORD);
		account = mDataInfo.getValueByKey("account").toString();
		phone = mDataInfo.getValueByKey("phone").toString();
		authcode = mDataInfo.getValueByKey("authcode").toString();
		uid = mDataInfo.getValueByKey("uid").toString();

		mPwdEdit = (EditText) contentView
				.findViewById(mRes.getIdId("yw_find_input_pwd"));
		mPwdAgainEdit = (EditText) contentView
				.findViewById(mRes.getIdId("yw_find_input_pwd_again"));
		mFindSubmitButton = (Button) contentView
				.findViewById(mRes.getIdId("yw_find_submit_button"));
		mFindSubmitButton.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean hasData, int type) {
		if (hasData) {
			// The values are re-read only when the switcher hands over new data; otherwise the
			// values from initChildView or the last resume stay.
			mDataInfo = YWChangeCenterView.getTransferInfo(YWViewID.LOGIN_RE_ENTER_PASSWORD);
			account = mDataInfo.getValueByKey("account").toString();
			phone = mDataInfo.getValueByKey("phone").toString();
			authcode = mDataInfo.getValueByKey("authcode").toString();
			uid = mDataInfo.getValueByKey("uid").toString();
		}
	}

	
	/**
	 * Keeps the newest task in mFindAsyncTask and starts it; onClick ignores the returned task.
	 */
	private FindPwdAsyncTask toFind(String name, String phone, String authcode,
			String pwdOne) {
		mFindAsyncTask = new FindPwdAsyncTask(name, phone, authcode, pwdOne);
		mFindAsyncTask.execute();
		return mFindAsyncTask;

	}

	@SuppressLint("NewApi")
	private class FindPwdAsyncTask extends
			AsyncTask<Void, Integer, YWReturnInfo> {
		/**
		 * Copies taken at click time, so later edits to the fields don't change a request already
		 * running.
		 */
		private String name, phone, authcode,pwdOne;

		public FindPwdAsyncTask(String name, String phone, String authcode,String pwdOne) {
			this.name = name;
			this.phone = phone;
			this.authcode = authcode;
			this.pwdOne =pwdOne;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(getContext(),
						ResourceExchange.getInstance(getContext()).
						getStyleId("yw_LoginDialog"), "请稍候...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			// ret stays null when reEnterPwd throws, and onPostExecute reports null as a network
			// error.
			YWReturnInfo ret = null;
			try {
				ret = YWLoginControl.getInstance(getContext()).reEnterPwd(name,
						phone, authcode,pwdOne,uid);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			
			// The dialog is dismissed first, whatever the outcome.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (result != null) {
				// handlerUserInfoReturn turns the server reply into a Message: what 0 means
				// success; otherwise obj holds the text to show.
				Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result,"");
				
				if (msg.what == 0) {
					Toast.makeText(getContext(), "修改密码成功,请牢记您的密码", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "网络异常,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mFindSubmitButton) {
			String pwdOne=mPwdEdit.getText().toString();
			String pwdTwo=mPwdAgainEdit.getText().toString();
			// checkInput shows its own toast when it fails, so nothing more is needed here.
			if (checkInput(pwdOne,pwdTwo)) {
				toFind(account,phone,authcode,pwdOne);
			}
		}
	}
	/**
	 * 验证输入信息
	 * @param pwdOne
	 * @param pwdTwo
	 * @return
	 */
	private boolean checkInput(String pwdOne, String pwdTwo) {
		boolean bCheck = false;
		// Only -2 (mismatch), -3 (too short) and -7 (empty) map to messages. Any other code, e.g.
		// 0, leaves errorMsg null and the input passes.
		int checkResult = YWViewCheckInput.checkReEnterPwd(pwdOne, pwdTwo);
		String errorMsg= null;
		switch (checkResult) {
			case -2:
				//两次输入密码不一致
				errorMsg = getResources().getString(mRes.getStringId("yw_input_password_different"));
				break;
			case -3:
				//密码长度不足
				errorMsg = getResources().getString(mRes.getStringId("yw_custom_register_password_less"));
				break;
			case -7:
				//密码不能为空
				errorMsg = getResources().getString(mRes.getStringId("yw_pwd_null_warning"));
				break;
		}
		// TextUtils.isEmpty counts null as empty, so a code left unmatched by the switch counts as
		// valid.
		if(TextUtils.isEmpty(errorMsg)){
			bCheck = true;
		}else{
			Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
		}
		return bCheck;
	}
}
