/*
 * A sign-up screen that registers a new account by account name and password. Pressing the
 * register button, or any editor action on the password field, checks the agreement box and then
 * the input, and starts a RegisterAsyncTask. That task shows a shared progress dialog, calls
 * YWLoginControl.register on a background thread, and passes its result to handlerLoginReturn,
 * which yields a Message code. The progress dialog and the running task are shared with pause and
 * the back key, which both close the dialog and cancel the task. Tapping the agreement text opens
 * a dialog with the service agreement, read from a raw resource.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 注册界面处理类
 */

@SuppressLint("NewApi")
public class YWInnerCustomRegisterView extends YWFrameInnerView implements View.OnClickListener {
	private static final String TAG = "yw_sdk_YWInnerCustomRegisterView";
	private EditText mRegisterAccount;
	/**
	 * Written into the account field during initChildView, so the field starts out holding this
	 * value; it is "" here.
	 */
	private String mAccountText = "";
	private EditText mRegisterPassword;
	/**
	 * Hold the trimmed account and password from the latest register attempt; they are set before
	 * validation, even when checkInput then rejects them.
	 */
	private String mAccount;
	private String mPwd;

	private Button mRegisterButton;
	private CheckBox mAgreementCheckBox;
	private Dialog dialog;
	
	private TextView mAgreementTextView;
	private TextView mRegUserClauseText;
	/**
	 * Created on the first task run and reused by later runs; closed through
	 * CommonFunctionUtils.cancelDialog.
	 */
	private Dialog mProgressdialog = null;

	private Button mBackToLoginButton = null;
	/**
	 * The task most recently started by toRegister, or null once cancelAsyncTask has run.
	 */
	private RegisterAsyncTask mAsyncTask = null;
	private TextView mOtherWayTextView;
	
	public YWInnerCustomRegisterView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(mRes.getLayoutId("yw_account_custom_register"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_register"));
	}

	@Override
	protected void initChildView(View contentView) {
		mRegisterAccount = (EditText) contentView.findViewById(mRes.getIdId("yw_custom_account_register_account"));
		mRegisterPassword = (EditText) contentView.findViewById(mRes.getIdId("yw_custom_account_register_password"));
		// Every editor action goes through the same click path as the register button and returns
		// true, which consumes the action.
		mRegisterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mRegisterButton.performClick();
				return true;
			}
		});
		mRegisterButton = (Button) contentView.findViewById(mRes.getIdId("yw_custom_register_button"));
		mRegisterButton.setOnClickListener(this);
		mBackToLoginButton = (Button) contentView.findViewById(mRes.getIdId("yw__back_login_button"));
		mBackToLoginButton.setOnClickListener(this);
		mRegisterAccount.setText(mAccountText);
		mAgreementCheckBox = (CheckBox) contentView.findViewById(mRes.getIdId("yw_custom_account_register_is_agree"));
		mAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		mAgreementTextView = (TextView) contentView.findViewById(mRes.getIdId("yw_custom_register_agreement_content"));
		// A marquee only scrolls on a single-line TextView, so setSingleLine is needed; the text
		// scrolls at most six times.
		mAgreementTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //跑马灯
		mAgreementTextView.setSingleLine(true);
		mAgreementTextView.setMarqueeRepeatLimit(6);
		mAgreementTextView.setOnClickListener(this);
		
		mOtherWayTextView = (TextView) contentView.findViewById(mRes.getIdId("yw_other_way_to_register"));
		mOtherWayTextView.setOnClickListener(this);
	}
	
	@Override
	protected void resume(boolean isForward, int fromScreenId) {
	}

	@Override
	public void onClick(View v) {
		if (mRegisterButton == v) {
			// The checkbox is looked up again by its ID, and its checked state is read only at
			// click time.
			CheckBox cb = (CheckBox)findViewById(mRes.getIdId("yw_custom_account_register_is_agree"));
			boolean res = cb.isChecked();
			if (!res) {				
				Toast.makeText(getContext(), "请确认您已阅读《用户服务协议》", Toast.LENGTH_SHORT).show();
				return;
			} else {
				String account = mRegisterAccount.getText().toString().trim();
				String pwd = mRegisterPassword.getText().toString().trim();
				mAccount = account;
				mPwd = pwd;
				// Registration starts only when checkInput returns true; the field text is read
				// and trimmed a second time for the call.
				if (checkInput(account, pwd)) {
					toRegister(mRegisterAccount.getText().toString().trim(), mRegisterPassword
							.getText().toString().trim());
				}
			}
		} else if (v == mAgreementTextView) {
			LayoutInflater inflater = LayoutInflater.from(v.getContext());
			View regview = inflater.inflate(mRes.getLayoutId("yw_reg_dialog"), null);
			dialog = new AlertDialog.Builder(v.getContext()).create();
			((AlertDialog)dialog).setView(regview, 0, 0, 0, 0);
			dialog.show();
			Button btn = (Button)regview.findViewById(mRes.getIdId("yw_user_reg_btn"));
			mRegUserClauseText = (TextView)regview.findViewById(mRes.getIdId("yw_reg_user_clause_text"));
			// If the raw resource cannot be read, the stack trace is printed and the clause view
			// keeps whatever text its layout sets.
			try {
				mRegUserClauseText.setText(getUserServiceStr());
			} catch (IOException e) {
				e.printStackTrace();
			}
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else if (v == mAgreementTextView) {
			YWChangeCenterView.toShowNextView(YWViewID.REGISTER_AGREEMENT_VIEW_ID, null);
		}else if (v == mBackToLoginButton) {
			YWChangeCenterView.toShowNextView(YWViewID.LOGIN_VIEW_ID, null);
		} else if (v == mOtherWayTextView) {
			YWChangeCenterView.toShowNextView(YWViewID.REGISTER_PHONE_VIEW_ID, null);
		}
	}
	
	/**
	 * Reads the resource line by line and appends "\n" after each line, so a two-line file gives
	 * "a\nb\n" and an empty file gives "". Bytes are decoded with the platform default charset,
	 * because no charset is passed to InputStreamReader.
	 */
	public String getUserServiceStr() throws IOException {
		InputStream in = getResources().openRawResource(mRes.getRaw("yw_user_service_agreement"));
		BufferedReader inReader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuffer buffer = new StringBuffer();
		while ((line = inReader.readLine()) != null) {
			buffer.append(line + "\n");
		}
		in.close();
		return buffer.toString();
	}

	/**
	 * Turns the validator's code into a warning string. Codes -6, -7, -1, -3 and -4 each select a
	 * resource; any other code leaves str empty and passes. For example, -3 shows the
	 * short-password warning and returns false.
	 */
	private boolean checkInput(String account, String pwd) {
		String str = "";
		int rslt = YWViewCheckInput.checkCustomRegister(account, pwd);
		switch (rslt) {
		case -6:
			str = getResources().getString(mRes.getStringId("yw_account_null_warning"));
			break;
		case -7:
			str = getResources().getString(mRes.getStringId("yw_pwd_null_warning"));
			break;
		case -1:
			str = getResources().getString(mRes.getStringId("yw_custom_register_account_less"));
			break;
		case -3:
			str = getResources().getString(mRes.getStringId("yw_custom_register_password_less"));
			break;
		case -4:
			str = getResources().getString(mRes.getStringId("check_email_format_error"));
			break;
		}
		if (!TextUtils.isEmpty(str)) {
			Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Overwrites mAsyncTask with a new task and starts it; it does not cancel a task that is
	 * already running.
	 */
	private RegisterAsyncTask toRegister(String account, String pwd) {
		mAsyncTask = new RegisterAsyncTask(account, pwd);
		mAsyncTask.execute();
		return mAsyncTask;
	}

	@Override
	protected void pause() {
		// Closes the progress dialog before cancelling, then cancels with interruption allowed and
		// clears the task reference.
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		cancelAsyncTask();
	}

	/**
	 * Returns false when there is no task, or when AsyncTask.cancel refuses because the task has
	 * already finished. The reference is cleared in every case.
	 */
	private boolean cancelAsyncTask() {
		boolean cancel = false;
		if (mAsyncTask != null) {
			cancel = mAsyncTask.cancel(true);
		}
		mAsyncTask = null;
		return cancel;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same cleanup as pause, and the event is still passed to the
		// superclass.
		if(keyCode ==  KeyEvent.KEYCODE_BACK){
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			cancelAsyncTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RegisterAsyncTask extends AsyncTask<Void, Integer, YWLoginReturnInfo> {
		private String account;
		private String pwd;

		public RegisterAsyncTask(String account, String pwd) {
			this.account = account;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built only once, with the "yw_LoginDialog" style, and later runs show
			// the same instance again.
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange
						.getInstance(getContext()).getStyleId("yw_LoginDialog"), "注册中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWLoginReturnInfo doInBackground(Void... params) {
			YWLoginReturnInfo result = null;

			try {
				// Any exception from register is logged and leaves result null, which is then
				// passed to handlerLoginReturn along with the fallback network-failure text.
				result = YWLoginControl.getInstance(getContext()).register(account, pwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return result;

		}

		@Override
		protected void onPostExecute(YWLoginReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(getContext(), "取消注册.", Toast.LENGTH_SHORT).show();
			} else {
				Message msg = YWLoginControl.getInstance(getContext()).handlerLoginReturn(result,
						"访问网络结果失败。");
				// Code 0 forwards the message as a successful login; -100 means the user name is
				// taken; any other code shows msg.obj, which is cast to String, as the error text.
				if (msg.what == 0) {
					YWLoginControl.getInstance(getContext()).sendLoginMessage(msg);
				} else if (msg.what == -100) {
					Toast.makeText(getContext(), "用户名已存在，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Closes the progress dialog and shows the cancellation toast when AsyncTask reports a
			// cancelled run.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), "取消注册.", Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWLoginReturnInfo result) {
			// super calls onCancelled(), which closes the dialog and shows the single toast.
			super.onCancelled(result);
		}
	}
}
