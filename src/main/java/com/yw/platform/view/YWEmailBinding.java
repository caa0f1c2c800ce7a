/*
 * Lets the signed-in user bind an email address to the account. A click on the bind button checks
 * the text with YWViewCheckInput, then starts EmailBingdingAsyncTask with the current uid. The
 * task shows a progress dialog and calls YWUnseInfoControl.emailBingding off the main thread. When
 * it finishes, it closes the dialog and turns the reply into a Message. A what code of zero shows
 * a success toast and returns to the user-info view; any other code shows the message text as a
 * toast.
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

/**
 * 邮箱绑定界面
 */
public class YWEmailBinding extends YWFrameInnerView implements View.OnClickListener{

	private Button yw_email_bingding;
	private static final String TAG = "yw_sdk_YWEmailBinding";
	private EditText yw_email_input;
	/**
	 * Created lazily on the first request and reused by later ones.
	 */
	private Dialog mProgressdialog = null;
	private EmailBingdingAsyncTask emailBingdingAsyncTask = null;
	@SuppressLint("NewApi")
	private class EmailBingdingAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo>{

		private String uid;
		private String email;
		public EmailBingdingAsyncTask(String uid,String email) {
			this.uid = uid;
			this.email = email;
		}
		@Override
		protected void onPreExecute() {
			if(mProgressdialog == null){
				mProgressdialog = new CustProgressDialog(
						getContext(),
						ResourceExchange.getInstance(getContext())
						.getStyleId("yw_LoginDialog"),
						"绑定中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo wRet = null; 
			try {
				// Exceptions are logged and leave wRet null, which is passed on to
				// handlerUserInfoReturn unchanged.
				wRet = YWUnseInfoControl.getInstance(getContext()).emailBingding(uid,email);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return wRet;
		}
		
		@Override
		protected void onPostExecute(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if(isCancelled()){
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			}else{
				// handlerUserInfoReturn decides the outcome; what 0 means success, and on any
				// other code obj is converted to text for the toast.
				Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
				if(msg.what == 0){
					Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
					// After a successful bind, goes back to the user-info screen.
					YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
				}else{
					Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Closes the progress dialog before showing the cancelled text.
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
	
	public YWEmailBinding(Context context) {
		super(context);
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView=true;
	    mTitleText =getResources().getString(mRes.getStringId("email_binding_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		yw_email_bingding = (Button)contentView.findViewById(mRes.getIdId("yw_email_bingding"));
		yw_email_bingding.setOnClickListener(this);
		yw_email_input = (EditText)contentView.findViewById(mRes.getIdId("yw_email_input"));
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_email_binding"), null);
		return view;
	}

	@Override
	public void onClick(View v) {
		if(v == yw_email_bingding){
			if(checkInput(yw_email_input.getText().toString())){
				// The numeric uid is turned into a string by concatenation and then trimmed.
				String uid = YWControlCenter.getInstance().getUid() + "";
				emailBingdingAsyncTask(uid.trim(), yw_email_input.getText().toString());
			}
		}
	}
	/**
	 * 发送绑定邮箱请求
	 * @param uid
	 * @param email
	 * @return
	 */
	private EmailBingdingAsyncTask emailBingdingAsyncTask(String uid,String email){
		// A new task starts on each click; a task still running from an earlier click is not
		// cancelled.
		emailBingdingAsyncTask = new EmailBingdingAsyncTask(uid,email);
		emailBingdingAsyncTask.execute();
		return emailBingdingAsyncTask;
	}
	
	private boolean checkInput(String input){
		boolean ret = false;
		int checkRet;
		String strError = "";
		// Only return code -4 becomes a format error; any other code from checkEmail, including
		// other negative codes, counts as valid input.
		checkRet = YWViewCheckInput.checkEmail(input);
		switch (checkRet) {
		case -4:
			strError = "邮箱格式不正确";
			break;
		default:
			break;
		}
		// The toast is shown and false returned only when an error message was set.
		if (!TextUtils.isEmpty(strError)) {
			Toast.makeText(getContext(), strError, Toast.LENGTH_SHORT).show();
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}
	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}

}
