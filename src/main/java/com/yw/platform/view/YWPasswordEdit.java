/*
 * Runs a password-change screen inside a framed inner view. onClick checks the three trimmed
 * fields through YWViewCheckInput.checkEditPwd, which returns a code that is mapped to a toast.
 * When the input passes, it takes the uid from YWControlCenter and starts PwdEditAsyncTask. The
 * task shows a shared progress dialog and calls editUserPwd off the UI thread. On completion it
 * dismisses the dialog and interprets the result through handlerUserInfoReturn, either returning
 * to the edit-user-info view or showing the returned message.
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
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

public class YWPasswordEdit extends YWFrameInnerView implements View.OnClickListener{
	
	private EditText yw_old_pwd;
	private EditText yw_new_pwd;
	private EditText yw_confirm_pwd;
	private Button yw_pwd_button;
	
	
	/**
	 * Holds the most recently started task; each validated click replaces it with a new instance.
	 */
	private PwdEditAsyncTask pwdEditAsyncTask=null;
	/**
	 * Created lazily on the first run and reused by later tasks, so its style and text are fixed
	 * at that first creation.
	 */
	private Dialog mProgressdialog = null;
	private static final String TAG="yw_sdk_YWPasswordEdit";
	

	public YWPasswordEdit(Context context) {
		super(context);
	}

	
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view=inflater.inflate(mRes.getLayoutId("yw_password_edit"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible=true;
		isScrollView=true;
		mTitleText=getResources().getString(mRes.getStringId("password_edit_title"));
	}

	@Override
	protected void initChildView(View view) {
		
		yw_pwd_button=(Button) view.findViewById(mRes.getIdId("yw_pwd_button"));
		yw_pwd_button.setOnClickListener(this);
		yw_old_pwd=(EditText) view.findViewById(mRes.getIdId("yw_old_pwd"));
		yw_new_pwd=(EditText) view.findViewById(mRes.getIdId("yw_new_pwd"));
		yw_confirm_pwd=(EditText) view.findViewById(mRes.getIdId("yw_confirm_pwd"))	;
		
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
	}
	@Override
	public void onClick(View v) {
		if(v==yw_pwd_button){
			if(checkInput(yw_old_pwd.getText().toString().trim(), yw_new_pwd.getText().toString().trim(),yw_confirm_pwd.getText().toString().trim())){
				// Converts the uid to a String by concatenation before passing it on.
				String uid=YWControlCenter.getInstance().getUid()+"";	
				// The fields are read and trimmed again, so the values sent match those that
				// passed checkInput.
				pwdEditAsyncTask(uid.trim(),yw_old_pwd.getText().toString().trim(),yw_new_pwd.getText().toString().trim());
			}
			
		}
	}
	
	/**
	 * 输入检测
	 * @param old_pwd     旧密码
	 * @param new_pwd     新密码
	 * @param confirm_pwd 确认密码
	 * */
	private boolean checkInput( String old_pwd,String new_pwd, String confirm_pwd) {
		// show stays empty for any code not listed below, and that empty value is what makes the
		// method return true; e.g. -28 selects the mismatch message, toasts it and returns false.
		String show = "";
		int resultCode = YWViewCheckInput.checkEditPwd(old_pwd,new_pwd, confirm_pwd);
		switch (resultCode) {
		// Each negative code selects a resource string whose key names the failing field and kind
		// of error.
		case -23:
			show = getResources().getString(mRes.getStringId("check_old_pwd_null_error"));
			break;
		case -24:
			show = getResources().getString(mRes.getStringId("check_new_pwd_null_error"));
			break;
		case -25:// 空密码
			show = getResources().getString(mRes.getStringId("check_confirmpwd_pwd_null_error"));
			break;
		case -26:// 格式错误
			show = getResources().getString(mRes.getStringId("check_new_pwd_format_error"));
			break;
		case -27:// 格式错误
			show = getResources().getString(mRes.getStringId("check_confirmpwd_pwd_format_error"));
			break;
		
		case -28:
			show = getResources().getString(mRes.getStringId("check_pwd_mismatch_error"));
			break;

		default:
			break;
		}
		if (!TextUtils.isEmpty(show)) {
			Toast.makeText(getContext(), show, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 修改密码
	 * 
	 * @param yw_uid
	 *            uid
	 * @param yw_old_pwd
	 *            旧密码
	 * @param yw_new_pwd
	 *            新密码
	 * */
	private PwdEditAsyncTask pwdEditAsyncTask(String yw_uid,String yw_old_pwd,String yw_new_pwd) {
		// An AsyncTask instance can run execute only once, so each request builds a new task.
		pwdEditAsyncTask = new PwdEditAsyncTask(yw_uid,yw_old_pwd,yw_new_pwd);
		pwdEditAsyncTask.execute();
		return pwdEditAsyncTask;
	}
	@SuppressLint("NewApi")
	private  class PwdEditAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {
		private String uid;
		private String oldPwd;
		private String newPwd;
		public PwdEditAsyncTask(String yw_uid,String yw_old_pwd,String yw_new_pwd) {
			this.uid= yw_uid;
			this.oldPwd=yw_old_pwd;
			this.newPwd=yw_new_pwd;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "修改中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			// Any exception is logged and the result stays null, so onPostExecute hands null to
			// handlerUserInfoReturn to produce the outcome message.
			YWReturnInfo returnInfo = null;
			try {
				returnInfo = YWUnseInfoControl.getInstance(getContext()).editUserPwd(uid, oldPwd, newPwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return returnInfo;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			// The dialog is dismissed first, so it closes on both the success and the failure
			// path.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			} else {
				Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
				// A what of 0 means success: the user is told to remember the password and the
				// screen switches to the edit-user-info view with no transfer data.
				if (msg.what == 0) {
                    Toast.makeText(getContext(), "修改密码成功,请牢记您的密码", Toast.LENGTH_SHORT).show();
					YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
				} else {
					// On failure the message object's text, taken from handlerUserInfoReturn, is
					// shown as the error.
					Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Both cancellation overloads close the shared dialog and show the same cancelled
			// toast.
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
