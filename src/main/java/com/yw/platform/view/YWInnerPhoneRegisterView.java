/*
 * Runs a phone-number registration screen inside the shared frame view: the user types a phone
 * number, password and SMS code, and must tick the agreement box before registering. Tapping the
 * code button checks the number, starts an SMS listener and a 60-second countdown on the button,
 * then requests a code in the background. A received SMS fills in the code and presses the
 * register button, so both paths end in the same checks before the register task runs. All tasks
 * share one progress dialog, and pausing or pressing back closes it and cancels every task.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.yw.platform.view.broadcast.YWSMSHookBroadcast;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class YWInnerPhoneRegisterView extends YWFrameInnerView implements View.OnClickListener{
	private static final String TAG = "yw_sdk_YWInnerPhoneRegisterView";
	
	private EditText mRegisterAccount;
	private EditText mRegisterPassword;
	private EditText mRegisterAuthcode;
	private Button mGetAuthCodeButton;
	private Button mRegisterButton;
	private Button mBackToLoginButton;
	private TextView mRegUserClauseText;
	private CheckBox mAgreementCheckBox;
	/**
	 * Shared by all three task types. Each task closes it when it finishes, and pause and the back
	 * key close it too.
	 */
	private Dialog mProgressdialog = null;
	/**
	 * Kept as a field so the button listener created in onClick can dismiss the dialog that is
	 * showing.
	 */
	private Dialog dialog = null;
	/**
	 * Set to the trimmed phone number each time either button is handled.
	 */
	private String mAccount;
	private String mPwd;
	private TextView mAgreementTextView;//协议文字
	/**
	 * Each field keeps only the latest task of its kind so cancelAsyncTask can reach it. Starting
	 * a new task replaces the reference without cancelling the earlier one.
	 */
	private RegisterAsyncTask mAsyncTask = null;
	private PhoneRegisterAsyncTask phoneRegAsyncTask = null;
	private GetPhoneRegCodeAsyncTask getPhoneRegCodeAsyncTask = null;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * view; the countdown touches the button, so that has to be the UI thread.
	 */
	private Handler mTimeHandler = new Handler();
	// Counts the auth code button down once per second, then re-enables it
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// The tag holds the seconds left as an Integer and must be set before the first post.
			// Starting from 60, the run that reads 1 shows 0s and posts again; the run that reads
			// 0 stores -1 and then restores the button, so a full cycle takes about 61 seconds.
			int times = (Integer) mGetAuthCodeButton.getTag();
			mGetAuthCodeButton.setTag(times-1);
			mGetAuthCodeButton.setText("倒计时: "+(times-1) +"s");
			if(times > 0){
				mTimeHandler.postDelayed(this, 1000);
			}else{
				mGetAuthCodeButton.setClickable(true);
				mGetAuthCodeButton.setText(mRes.getStringId("yw_get_auth_code"));
			}
		}
	};
	
	public YWInnerPhoneRegisterView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_account_phone_register"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("yw_phone_register"));
	}

	@Override
	protected void initChildView(View contentView) {
		mRegisterAccount = (EditText) contentView.findViewById(mRes.getIdId("yw_register_phone_number"));
		mRegisterPassword = (EditText) contentView.findViewById(mRes.getIdId("yw_account_register_password"));
		mRegisterAuthcode = (EditText) contentView.findViewById(mRes.getIdId("yw_register_authcode"));
		// Any editor action on the password field, such as the keyboard's done key, submits the
		// form as if register were tapped. Returning true consumes the action. mRegisterButton is
		// looked up just below, and it is already set by the time a key event arrives.
		mRegisterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				mRegisterButton.performClick();
				return true;
			}
		});
		mRegisterButton = (Button) contentView.findViewById(mRes.getIdId("yw_register_button"));
		mRegisterButton.setOnClickListener(this);
		mBackToLoginButton = (Button) contentView.findViewById(mRes.getIdId("yw__back_login_button"));
		mBackToLoginButton.setOnClickListener(this);
		mGetAuthCodeButton = (Button) contentView.findViewById(mRes.getIdId("yw_register_authcode_btn"));
		mGetAuthCodeButton.setOnClickListener(this);
		mAgreementCheckBox = (CheckBox) contentView.findViewById(mRes.getIdId("yw_account_register_is_agree"));
		// The box's state is read straight from the view in onClick, so this listener does
		// nothing.
		mAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		mAgreementTextView = (TextView) contentView.findViewById(mRes.getIdId("yw_register_agreement_content"));
		mAgreementTextView.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean isNeedRefresh, int refreshType) {
		
	}

	@Override
	public void onClick(View v) {
		if(mRegisterButton == v){
			// The same checkbox as mAgreementCheckBox, fetched again by id. Registration stops
			// here with a toast until it is ticked.
			CheckBox cb = (CheckBox) findViewById(mRes.getIdId("yw_account_register_is_agree"));
			if(!cb.isChecked()){
				Toast.makeText(getContext(), "请确认您已阅读《用户服务协议》", Toast.LENGTH_SHORT).show();
				return;
			}
			mAccount = mRegisterAccount.getText().toString().trim();
			mPwd = mRegisterPassword.getText().toString().trim();
			String authCode = mRegisterAuthcode.getText().toString().trim(); 
			if(checkInput(mAccount, authCode, mPwd)){
				// The fields are read and trimmed a second time, so they give the same values as
				// mAccount and mPwd.
				toPhoneRegister(mRegisterAccount.getText().toString().trim(), mRegisterPassword.getText().toString().trim(),authCode);
			}
		}else if(v == mBackToLoginButton){
			YWChangeCenterView.toShowNextView(YWViewID.LOGIN_VIEW_ID, null);
		}else if(v == mGetAuthCodeButton){ 
			mAccount = mRegisterAccount.getText().toString().trim();
			// The SMS listener is registered before the code is requested, so a reply that arrives
			// quickly is still caught. The button stays unclickable until the countdown runs out.
			if(checkPhone(mAccount)){
				registerSMSReceiver();
				mGetAuthCodeButton.setClickable(false);
				mGetAuthCodeButton.setText("倒计时: 60s");
				mGetAuthCodeButton.setTag(60);
				mTimeHandler.postDelayed(runnable, 1000);
				mAccount = mRegisterAccount.getText().toString().trim();
				getRegMCode(mAccount);
			}
		}
		// A separate if rather than else-if. This is harmless because v can only match one view.
		if(v==mAgreementTextView){
			View view = LayoutInflater.from(getContext()).inflate(mRes.getLayoutId("yw_reg_dialog"), null);
			dialog = new AlertDialog.Builder(getContext()).create();
			((AlertDialog)dialog).setView(view, 0, 0, 0, 0);
			dialog.show();
			
			mRegUserClauseText = (TextView) view.findViewById(mRes.getIdId("yw_reg_user_clause_text"));
			// If reading the agreement fails, the exception is only printed, and the dialog keeps
			// whatever text its layout gives the view.
			try {
				mRegUserClauseText.setText(getUserServiceStr());
			} catch (IOException e) {
				e.printStackTrace();
			}
			Button btn = (Button) view.findViewById(mRes.getIdId("yw_user_reg_btn"));
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	/**
	 * Reads the raw agreement resource one line at a time, using InputStreamReader's default
	 * charset, and adds a newline after every line, including the last. IOException is passed on
	 * to the caller.
	 */
	public String getUserServiceStr() throws IOException {
		InputStream in = getResources().openRawResource(mRes.getRaw("yw_user_service_agreement"));
		BufferedReader inReader = new BufferedReader(new InputStreamReader(in)); 
		StringBuffer buffer = new StringBuffer();
		String line = null; 
		while((line= inReader.readLine()) != null) { 
			buffer.append(line+"\n"); 
		}
		in.close();
		return buffer.toString();
	}
	/**
	 * Reads a whole asset in one read sized by available() and decodes it as UTF-8. Any exception
	 * is printed and an empty string is returned.
	 */
	private CharSequence getFromAssets(String fileName) {
		  String result = "";
		  try {
		   InputStream in = getResources().getAssets().open(fileName);
		   int length = in.available();
		   byte[] buffer = new byte[length];
		   in.read(buffer);
		   result = EncodingUtils.getString(buffer, "UTF-8");//编码方式
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return result;
		 }
	protected void finish() {	
	}
	/**
	 * Turns the status code from YWViewCheckInput.checkPhoneRegister into a toast. Only -9, -8,
	 * -7, -5 and -3 have messages here, so any other code returns true. For example, a blank code
	 * gives -8 and a blank password gives -7.
	 */
	private boolean checkInput(String phone, String authCode , String password) {
		boolean checkResult = true;
		String popupTip = "";
		int result = YWViewCheckInput.checkPhoneRegister(phone, authCode, password);
		switch (result) {
		 case -9:
		 	popupTip = getResources().getString(mRes.getStringId("yw_code_format_warning"));
		 	break;
		 case -8:
		 	popupTip = getResources().getString(mRes.getStringId("yw_code_null_warning"));
		 	break;
		 case -7:
		 	popupTip = getResources().getString(mRes.getStringId("yw_pwd_null_error"));
		 		break;
		 case -5:
			 	popupTip = getResources().getString(mRes.getStringId("yw_phone_number_error"));
			 break;
		 case -3:
			 	popupTip = getResources().getString(mRes.getStringId("yw_pwd_null_warning"));
			 break;
		 default :
			 break;
		}
		// Failure is decided by whether a message was picked, not by the code itself.
		if(!TextUtils.isEmpty(popupTip)){
		 	checkResult = false;
		 	Toast.makeText(getContext(), popupTip, Toast.LENGTH_SHORT).show();
		}
		return checkResult;
	}

	/**
	 * An empty number always fails with the "number null" toast. A number that isMobileNO rejects
	 * fails only when the error string it looks up is non-empty; otherwise it falls through to
	 * true.
	 */
	private boolean checkPhone(String account) {
		boolean checkResult = true;
		String popupTip = "";
		if("".equals(account)){
			popupTip = getResources().getString(mRes.getStringId("yw_phone_number_null"));
			if(!TextUtils.isEmpty(popupTip)){
				Toast.makeText(getContext(), popupTip, Toast.LENGTH_SHORT).show();
			}
			return false;
		}else{
			if(!YWViewCheckInput.isMobileNO(account)){
				popupTip = getResources().getString(mRes.getStringId("yw_phone_number_error"));
				if(!TextUtils.isEmpty(popupTip)){
					Toast.makeText(getContext(), popupTip, Toast.LENGTH_SHORT).show();	
					return false;
				}
			}
		}
		return checkResult;
	}
	/**
	 * An AsyncTask can run only once, so every call builds a new task and stores it in the shared
	 * field before starting it.
	 */
	private RegisterAsyncTask toRegister(String account,String pwd) {
		mAsyncTask = new RegisterAsyncTask(account, pwd);
		mAsyncTask.execute();
		return mAsyncTask;
	}
	private PhoneRegisterAsyncTask toPhoneRegister(String account,String pwd,String authCode) {
		phoneRegAsyncTask = new PhoneRegisterAsyncTask(account, pwd,authCode);
		phoneRegAsyncTask.execute();
		return phoneRegAsyncTask;
	}
	/**
	 * Called from the code button after the countdown has begun, so the button stays locked even
	 * if the request fails.
	 */
	private GetPhoneRegCodeAsyncTask getRegMCode(String account) {
		getPhoneRegCodeAsyncTask = new GetPhoneRegCodeAsyncTask(account);
		getPhoneRegCodeAsyncTask.execute();
		return getPhoneRegCodeAsyncTask;
	}
	@Override
	protected void pause() {
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		// The phone register and code request tasks are cancelled too.
		cancelAsyncTask();
		// mReceiver comes from the parent view. Unregistering happens only when a receiver is set,
		// for example after the code button was used and no SMS has arrived yet.
		if(mReceiver != null){
			unRegisterSMSReceiver();
		}
	}
	
	/**
	 * cancel(true) lets the running task's thread be interrupted. The return value reports only
	 * the plain register task, and only mAsyncTask is cleared afterwards.
	 */
	private boolean cancelAsyncTask(){
		boolean result = false;
		if(mAsyncTask != null){
			result = mAsyncTask.cancel(true);
		}
		if(phoneRegAsyncTask != null){
			phoneRegAsyncTask.cancel(true);
		}
		if(getPhoneRegCodeAsyncTask != null){
			getPhoneRegCodeAsyncTask.cancel(true);
		}
		mAsyncTask = null;
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the dialog and cancels the tasks, then is still passed to super so
		// the frame's own back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			cancelAsyncTask();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks the server to send an SMS code to the number. Status 1 counts as success and shows
	 * nothing, because the code then comes by SMS or is typed in by hand.
	 */
	@SuppressLint("NewApi")
	private class GetPhoneRegCodeAsyncTask extends AsyncTask<Void, Integer, YWLoginReturnInfo>{
		private String name;

		public GetPhoneRegCodeAsyncTask(String name) {
			this.name = name;
		}
		
		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null || !mProgressdialog.isShowing()) {
				// The progress dialog field is shared by all tasks. Each task builds it anew with
				// its own label, unless another task's dialog is still showing.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"),"获取中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWLoginReturnInfo doInBackground(Void... params) {
			YWLoginReturnInfo ret;
			try {
				// Any failure here becomes a null result. onPostExecute then reports it with the
				// fallback message.
				ret = YWLoginControl.getInstance(getContext()).getPhoneRegCode(name);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWLoginReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled())
			{
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			}else if (result == null || result.getStatus() != 1) {
				// A null result means the request threw. The fixed network-failure text is shown
				// in place of a server description.
				Toast.makeText(getContext(), result == null ? "访问网络结果失败。" : result.getDesc(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		/**
		 * Called on cancellation in place of onPostExecute. It closes the shared dialog and tells
		 * the user the operation was cancelled.
		 */
		@Override
		protected void onCancelled()
		{
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWLoginReturnInfo result)
		{
			// super calls onCancelled(), which closes the dialog and shows the single toast.
			super.onCancelled(result);
		}
		
	}
	
	/**
	 * Sends the phone number, password and SMS code for registration. The reply goes to
	 * YWLoginControl, whose Message decides whether to log in or show an error.
	 */
	@SuppressLint("NewApi")
	private class PhoneRegisterAsyncTask extends AsyncTask<Void, Integer, YWLoginReturnInfo>{
		private String name;
		private String pwd;
		private String code;
		
		public PhoneRegisterAsyncTask(String name, String pwd,String code) {
			this.name = name;
			this.pwd = pwd;
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null || !mProgressdialog.isShowing()) {
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"),"注册中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWLoginReturnInfo doInBackground(Void... params) {
			YWLoginReturnInfo ret;
			try {
				ret = YWLoginControl.getInstance(getContext()).phoneRegister(name, pwd, code);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWLoginReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled())
			{
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			}else {
				// A null result is passed along with the fallback text, so network errors reach
				// the same what/obj handling as server replies.
				Message msg = YWLoginControl.getInstance(getContext()).handlerLoginReturn(result, "访问网络结果失败。");
				// what 0 means success and hands the message on to log the user in. -100 and -8
				// get fixed texts for a number already in use and a wrong code. Any other value
				// shows obj, which is cast to String.
				if(msg.what==0){
					YWLoginControl.getInstance(getContext()).sendLoginMessage(msg);
				}else if(msg.what==-100){//手机号码已存在
					Toast.makeText(getContext(), "手机号码已存在，请重新输入", Toast.LENGTH_SHORT).show();
				}else if(msg.what==-8){
					Toast.makeText(getContext(), "验证码有误", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWLoginReturnInfo result)
		{
			// super calls onCancelled(), which closes the dialog and shows the single toast.
			super.onCancelled(result);
		}
		
	}
	/**
	 * Account and password arguments are ignored and doInBackground returns null, so onPostExecute
	 * always gets a null result.
	 */
	@SuppressLint("NewApi")
	private class RegisterAsyncTask extends AsyncTask<Void, Integer, YWLoginReturnInfo>{

		public RegisterAsyncTask(String account, String pwd) {
		}

		@Override
		protected void onPreExecute() {
			// Unlike the other two tasks, this one builds a new dialog only when the field is
			// null. An existing dialog is shown again with whatever label it already had.
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"),"注册中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWLoginReturnInfo doInBackground(Void... params) {
			YWLoginReturnInfo ret = null ;
			return ret;
		}

		@Override
		protected void onPostExecute(YWLoginReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled())
			{
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			}else {
				Message msg = YWLoginControl.getInstance(getContext()).handlerLoginReturn(result, "访问网络结果失败。");
				if(msg.what==0){
					YWLoginControl.getInstance(getContext()).sendLoginMessage(msg);
				}else if(msg.what==-100){//手机号码已存在
					Toast.makeText(getContext(), "手机号码已存在，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWLoginReturnInfo result)
		{
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}
	
	/**
	 * Hooks SMS arrival through the parent view with a callback that fills in the code.
	 */
	private void registerSMSReceiver(){
		 super.registerSMSReceiver(new YWSMSHookBroadcast.AfterReceive() {
			@Override
			public void autoFill(String authCode) {
				// Unregistering first means later messages cannot overwrite the field or trigger
				// another submit.
				unRegisterSMSReceiver();
				YWInnerPhoneRegisterView.this.mRegisterAuthcode.setText(authCode);
				// The simulated tap goes through the full register path. If the agreement box is
				// not ticked, the user sees the agreement toast and nothing is sent.
				YWInnerPhoneRegisterView.this.mRegisterButton.performClick();
			}
		});
	}
}
