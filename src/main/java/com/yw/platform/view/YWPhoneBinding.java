/*
 * Binds a phone number to the current user's account in two steps. Tapping the code button checks
 * the number, starts a 60-second countdown on that button and sends a request for a verification
 * code. Tapping the bind button checks the number and code, then sends the user's uid, phone and
 * code. Both requests run as AsyncTasks that share one progress dialog field and report every
 * outcome by toast. A successful bind switches to the user-info edit view.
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

public class YWPhoneBinding extends YWFrameInnerView implements View.OnClickListener {
	private static final String TAG = "yw_sdk_YWPhoneBinding" ;
	private EditText mPhoneNumber ;
	private EditText mCode ;
	private Button mGetAuthCodeButton ;
	private Button mPhoneBindBtn ;
	/**
	 * The countdown runnable posts itself here once per second, so it runs on the thread that
	 * created this view.
	 */
	private Handler mTimeHandler = new Handler(); // 用来处理验证码60倒计时
	
	/**
	 * Each field holds only the most recently started task; a new click replaces the reference
	 * without cancelling the earlier task.
	 */
	private GetPhoneBindCodeAsyncTask getPhoneBindCodeAsyncTask = null;
	private PhoneBingdingAsyncTask phoneBingdingAsyncTask = null ;

	public YWPhoneBinding(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		// Inflated with no parent, so root layout params in the XML are not applied until the base
		// frame attaches the view.
		View view = inflater.inflate(mRes.getLayoutId("yw_phone_binding"),
				null);
		return view;
	}

	@Override
	protected void initVariable() {
		// Shows the title bar, wraps the content in a scroll view and loads the title from the
		// phone_binding_title string resource.
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("phone_binding_title")) ;
	}

	@Override
	protected void initChildView(View contentView) {
		// Views are found through resource names resolved at runtime by mRes, so the layout must
		// define these four ids.
		mPhoneNumber = (EditText) contentView.findViewById(mRes.getIdId("yw_phone_number"));
		mCode = (EditText) contentView.findViewById(mRes.getIdId("yw_phone_authcode"));	
		mGetAuthCodeButton = (Button) contentView.findViewById(mRes.getIdId("yw_phone_authcode_btn"));
		mPhoneBindBtn = (Button) contentView.findViewById(mRes.getIdId("yw_phone_binding_button"));
		mPhoneBindBtn.setOnClickListener(this);
		mGetAuthCodeButton.setOnClickListener(this);
		
	}

	/**
	 * Nothing is reloaded on resume; the entered phone and code stay as they were.
	 */
	@Override
	protected void resume(boolean hasData, int viewId) {

	}
	
	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, but a view can match only one button, so at most one
		// branch runs per click.
		if (v == mGetAuthCodeButton) {
			// 获取验证码
			if(checkPhone(mPhoneNumber.getText().toString().trim())){
				// Disabling the button before the request goes out stops a second tap from
				// starting a second countdown.
				mGetAuthCodeButton.setClickable(false);
				mGetAuthCodeButton.setText("倒计时: 60s") ;
				// The tag must be set before the runnable is posted, because the runnable casts
				// the tag to Integer on its first run.
				mGetAuthCodeButton.setTag(60) ;
				//开始倒计时
				mTimeHandler.postDelayed(runnable, 1000);
				//获取验证码
				getPhoneBindCode(mPhoneNumber.getText().toString().trim()) ;
			}
		}
		if (v == mPhoneBindBtn) {
			String phone = mPhoneNumber.getText().toString().trim() ;
			String code = mCode.getText().toString().trim() ;
			//校验玩家的输入
			if (checkInput(phone, code)) {
				// Converts the uid to a string by appending "" and trims it before it is passed to
				// the bind task.
				String uid = YWControlCenter.getInstance().getUid()+"" ;
				phoneBingdingAsyncTask(uid.trim(), phone, code) ;
			}
		}
	}
	
	
	
	/**
	 * 
	* 方法描述：手机号绑定的异步任务
	* @param uid
	* @param phone
	* @param code
	* @return
	* @see YWPhoneBinding
	 */
	private PhoneBingdingAsyncTask phoneBingdingAsyncTask(String uid, String phone, String code) {
		phoneBingdingAsyncTask = new PhoneBingdingAsyncTask(uid, phone, code);
		phoneBingdingAsyncTask.execute();
		return phoneBingdingAsyncTask;
	}
	
	/**
	 * 
	* 方法描述：获取手机号绑定验证码的异步请求
	* @param phoneNum
	* @return
	* @see YWPhoneBinding
	 */
	private GetPhoneBindCodeAsyncTask getPhoneBindCode(String phoneNum) {
		getPhoneBindCodeAsyncTask = new GetPhoneBindCodeAsyncTask(phoneNum);
		getPhoneBindCodeAsyncTask.execute();
		return getPhoneBindCodeAsyncTask;
	}
	
	/**
	 * 
	* 方法描述：校验手机号，校验码是否正确
	* @param phone
	* @param authCode
	* @return
	* @see YWPhoneBinding
	 */
	private boolean checkInput(String phone, String authCode) {
		boolean checkResult = false ; 
		// The validator returns a status code, and only the five codes below produce a message.
		// Any other value, including success, leaves errMsg empty and lets the input pass. For
		// example, -8 shows the yw_code_null_warning text and returns false.
		int result = YWViewCheckInput.checkPhoneBind(phone, authCode) ;
		String errMsg = "" ;
		switch (result) {
		case -5:
			errMsg = getResources().getString(mRes.getStringId("yw_phone_number_error")) ;
			break;
		case -3:
			errMsg = getResources().getString(mRes.getStringId("yw_pwd_null_warning")) ;
			break;
		case -8:
			errMsg = getResources().getString(mRes.getStringId("yw_code_null_warning")) ;
			break ;

		case -7:
			errMsg = getResources().getString(mRes.getStringId("yw_pwd_null_error")) ;
			break ;

		case -9:
			errMsg = getResources().getString(mRes.getStringId("yw_code_format_warning")) ;
			break ;
		default:
			break;
		}
		if (!TextUtils.isEmpty(errMsg)) {
			Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show() ;
		} else {
			checkResult = true ;
		}
		return checkResult ;
	}
	
	/**
	 * 
	* 方法描述：获取验证码前，对手机号的一个简单校验
	* @param phone
	* @return
	* @see YWPhoneBinding
	 */
	private boolean checkPhone(String phone) {
		boolean isValid = false ; 
		String errorMsg = "";
		// The caller has already trimmed the input, so a number made only of spaces takes this
		// empty branch.
		if ("".equals(phone)) {
			errorMsg = getResources().getString(mRes.getStringId("yw_phone_number_null")) ;

			if (!TextUtils.isEmpty(errorMsg)) {
				Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show() ;
			}
		} else {
			// When the format check fails, the error toast is shown and false is returned at once;
			// otherwise the method falls through and returns true.
			isValid = YWViewCheckInput.isMobileNO(phone) ;
			if (!isValid) {
				errorMsg = getResources().getString(mRes.getStringId("yw_phone_number_error")) ;

				if (!TextUtils.isEmpty(errorMsg)) {
					Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show() ;
					return isValid ;
				}
			}
			isValid = true ;
		}
		
		return isValid ;
	}
	
	
	/**
	 * 倒计时时间显示
	 */
	private Runnable runnable = new Runnable(){  
        public void run() {  
            // Each run reads the remaining seconds from the button tag, lowers it by one and shows
            // the new value. From 60, the text reads 59s after the first second and 0s when the
            // run that read 1 finishes. That run still posts again because 1 > 0, so it takes one
            // more run, reading 0, to make the button clickable again.
            int secondsLeft = (Integer) mGetAuthCodeButton.getTag() ;  
            mGetAuthCodeButton.setTag(secondsLeft - 1) ;
            mGetAuthCodeButton.setText("倒计时: "+(secondsLeft - 1)+"s") ;
            if (secondsLeft > 0) {  
            	mTimeHandler.postDelayed(runnable, 1000); // 每秒刷新一次倒计时
            } else {  
            	mGetAuthCodeButton.setClickable(true) ;  
            	// The int overload of setText loads the text from the string resource id, which
            	// replaces the countdown text.
            	mGetAuthCodeButton.setText(mRes.getStringId("yw_get_auth_code")) ;  
            }  
  
        }  
    } ;
	
	
	/**
	 * One dialog field shared by both tasks. Each task builds it anew with its own label, unless
	 * the other task's dialog is still showing.
	 */
	private Dialog mProgressdialog = null ;
	
	@SuppressLint("NewApi")
	private class PhoneBingdingAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {

		private String uid ;
		
		private String phone ;
		
		private String code ;
		
		public PhoneBingdingAsyncTask(String uid, String phone, String code) {
			this.uid = uid ;
			this.phone = phone ;
			this.code = code ;
		}
		
		@Override
		protected void onPreExecute() {
			// 显示加载中
			if (mProgressdialog == null || !mProgressdialog.isShowing()) {
				// A new dialog is built only when none is showing. If the code request's dialog is
				// still up, this task reuses it and keeps its label.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "绑定中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo info = null;
			try {
				// Any exception is logged and leaves info null, so onPostExecute shows the
				// network-error toast instead of crashing.
				info = YWUnseInfoControl.getInstance(getContext()).phoneBing(uid, phone, code);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return info;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			// The dialog is dismissed before any branch runs, so it closes on success, on a server
			// error and on a null result alike.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (result != null) {
				if (isCancelled()) {
					Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
				} else {
					// The control converts the raw result into a Message; what == 0 marks success
					// and obj holds the text shown on failure.
					Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
					if (msg.what == 0) {
						Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
						// On success this view is replaced by the user-info edit view; -1 is
						// passed as the first view argument as it stands.
						YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
					} else {
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Both cancel callbacks are overridden because AsyncTask calls only one of them,
			// depending on the platform level.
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
	private class GetPhoneBindCodeAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {

		private String phoneNum ;
		
		public GetPhoneBindCodeAsyncTask(String phoneNum) {
			this.phoneNum = phoneNum ;
		}
		
		@Override
		protected void onPreExecute() {
			// 显示加载中
			if (mProgressdialog == null || !mProgressdialog.isShowing()) {
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "获取中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo info = null;
			try {
				// The uid is read on the worker thread when the task runs, not when the button is
				// tapped.
				String uid = YWControlCenter.getInstance().getUid()+"" ;
				info = YWLoginControl.getInstance(getContext()).getPhoneBindCode(phoneNum, uid);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return info;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (result != null) {
				if (isCancelled()) {
					Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
				} else {
					Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
					// Success and failure both show msg.obj, so the server's text is shown either
					// way and the countdown keeps running.
					if (msg.what == 0) {
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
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
