/*
 * Lets a signed-in user pick a new username and password. initChildView binds three text fields
 * and a submit button, and onClick trims and validates them. Only a passing check starts an
 * UserEditAsyncTask carrying the current uid. The task shows a shared progress dialog, sends the
 * edit off the UI thread, and has the control layer turn the result into a Message. A what of 0
 * updates the global user record, tells the edit listener and leaves the platform; anything else
 * only shows the message text.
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

import com.yw.platform.YWCallBackListener;
import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

public class YWUnameAndPwdEditView extends YWFrameInnerView implements View.OnClickListener{
	private static final String TAG = "yw_sdk_YWPasswordEdit";
	private EditText yw_confirm_pwd, yw_new_pwd, yw_new_username;
	private Button yw_pwd_button;
	/**
	 * Holds the most recently started task; a new click replaces the reference without stopping
	 * one that is still running.
	 */
	private UserEditAsyncTask userEditAsyncTask = null;
	/**
	 * Created on the first run and reused by every later run, so repeated submits show the same
	 * dialog instance.
	 */
	private Dialog mProgressdialog = null;
	
	public YWUnameAndPwdEditView(Context context) {
		
		super(context);
	}
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		
		View view = inflater.inflate(mRes.getLayoutId("yw_uname_and_pwd_edit"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("uname_and_pwd_edit_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		
		yw_pwd_button = (Button) contentView.findViewById(mRes.getIdId("yw_pwd_button"));
		yw_pwd_button.setOnClickListener(this);
		yw_new_username = (EditText) contentView.findViewById(mRes.getIdId("yw_new_username"));
		yw_new_pwd = (EditText) contentView.findViewById(mRes.getIdId("yw_new_pwd"));
		yw_confirm_pwd = (EditText) contentView.findViewById(mRes.getIdId("yw_confirm_pwd"));
		
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == yw_pwd_button) {	
			// Validation sees the trimmed texts; the same fields are read and trimmed again for
			// the request, so what is sent matches what was checked.
			if (checkInput(yw_new_username.getText().toString().trim(), yw_new_pwd.getText().toString().trim(), yw_confirm_pwd.getText().toString().trim())) {
				// The uid is read from the control center at click time and turned into text by
				// String.valueOf.
				String uid = String.valueOf(YWControlCenter.getInstance().getUid());
				userEditAsyncTask(uid.trim(), yw_new_username.getText().toString().trim(), 
						yw_new_pwd.getText().toString().trim());
			}
		}
	}
	
	private boolean checkInput(String newUsername, String newPwd, String confirmPwd) {
		
		// Each code listed below maps to one string resource and blocks the request with a toast.
		// Any code not listed leaves show empty, so the input is accepted. For example, -28 shows
		// the mismatch message and returns false, while 0 is not listed, falls through and returns
		// true.
		int result = YWViewCheckInput.checkEditPwd(newUsername, newPwd, confirmPwd);
		String show = "";
		switch (result) {
		case -33:
			show = getResources().getString(mRes.getStringId("check_new_username_null_error"));
			break;
		case -28:
			show = getResources().getString(mRes.getStringId("check_pwd_mismatch_error"));
			break;
		case -27:
			show = getResources().getString(mRes.getStringId("check_confirmpwd_pwd_format_error"));
			break;
		case -26:
			show = getResources().getString(mRes.getStringId("check_new_pwd_format_error"));
			break;
		case -25:
			show = getResources().getString(mRes.getStringId("check_confirmpwd_pwd_null_error"));
			break;
		case -24:
			show = getResources().getString(mRes.getStringId("check_new_pwd_null_error"));
			break;
		}
		if (!TextUtils.isEmpty(show)) {
			Toast.makeText(getContext(), show, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	private UserEditAsyncTask userEditAsyncTask(String uid, String newUsername, String newPwd) {
		
		userEditAsyncTask = new UserEditAsyncTask(uid, newUsername, newPwd);
		userEditAsyncTask.execute();
		return userEditAsyncTask;
	}
	
	@SuppressLint("NewApi")
	private class UserEditAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo>{
		
		private String uid, newUsername, newPwd;
		public UserEditAsyncTask(String uid, String newUsername, String newPwd) {
			this.uid = uid;
			this.newUsername = newUsername;
			this.newPwd = newPwd;
		}
		
		@Override
		protected void onPreExecute() {
			
			if (mProgressdialog == null) {
				// Built lazily on the first run, with its style looked up by name.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).
						getStyleId("yw_LoginDialog"), "修改中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			
			YWReturnInfo ret = null;
			try {
				// Any exception from the request is logged and swallowed, leaving ret null for
				// onPostExecute to hand on.
				ret = YWUnseInfoControl.getInstance(getContext()).editUser(uid, newUsername, newPwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			
			// The dialog is dismissed first, so it is gone on both the cancelled and the normal
			// path.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), 
						Toast.LENGTH_SHORT).show();
			} else {
				// The handler gets the possibly null result, the new name and password, and a
				// network-failure text, and returns a Message whose what selects the branch below.
				Message msg = YWUnseInfoControl.getInstance(getContext()).handlerEditUserInfoReturn(result, newUsername, newPwd, "网络连接失败");
				if (msg.what == 0) {
					Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_new_username_edit_success")), 
							Toast.LENGTH_SHORT).show();
					// Global state is changed before the listener call and the exit, so by then it
					// already holds the new name and no longer marks a tourist.
					YWBaseInfo.gUserInfo.setUserName(newUsername);
					YWBaseInfo.gIsTourist = false;
					YWCallBackListener.mOnEditUserProcessListener.finishEditProcess(YWCallBackListener.OnEditUserProcessListener.EDIT_SUCCESS);
					YWChangeCenterView.exitPlatform();
				} else {
					Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			} 
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			
			// Both cancel callbacks dismiss the dialog and show the same cancel toast; the
			// one-argument form also receives the background result, which it does not use.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), 
					Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}
		
		@Override
		protected void onCancelled(YWReturnInfo result) {
			
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), 
					Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}
	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}
}
