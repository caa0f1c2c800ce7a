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
import android.widget.TextView;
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
 * Screen for changing the bound email. It asks for the new address and the answer to the security
 * question chosen earlier, then sends both off the UI thread.
 */
public class YWEmailRelieve extends YWFrameInnerView implements View.OnClickListener{
	private static final String TAG = "yw_sdk_YWEmailRelieve";
	//邮箱传递的值
	private Button 		yw_email_relieve_btn;
	private EditText	yw_new_email;
	private TextView	pwd_answer_str;
	private EditText	yw_new_pwd_answer;
	
    /**
     * Holds the most recently started task. Each valid click replaces it without cancelling a task
     * that is still running.
     */
    private EmailRelieveAsyncTask emailRelieveAsyncTask = null;
    private Dialog mProgressdialog = null;
	//执行修改邮箱
	private class EmailRelieveAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo>{
    	private String uid;
        private String email;
        private String answer;

        public EmailRelieveAsyncTask(String uid,String email,String answer) {
        	this.uid =uid;
            this.email = email;
            this.answer = answer;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is built once and reused, so later submissions show the same
            // style and text.
            if (mProgressdialog == null) {
                mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).getStyleId("yw_LoginDialog"), "修改中...");
            }
            mProgressdialog.show();
            super.onPreExecute();
        }

        @Override
        protected YWReturnInfo doInBackground(Void... params) {
        	YWReturnInfo  ret = null;
            try {
                // Any exception here is only logged and becomes a null result, which onPostExecute
                // reports as a network error.
                ret = YWUnseInfoControl.getInstance(getContext()).emailEdit(uid,email,answer);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return ret;
        }

        @SuppressLint("NewApi")
		@Override
        protected void onPostExecute(YWReturnInfo result) {
            // The dialog is dismissed before any branch runs, so it never stays up after the task
            // finishes.
            CommonFunctionUtils.cancelDialog(mProgressdialog);
            if (isCancelled()) {
                Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
            } else {
                if (result != null) {
                    // handlerUserInfoReturn turns the server reply into a Message. what == 0 means
                    // success; otherwise obj carries the text shown to the user.
                    Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "");
                    if (msg.what == 0) {
                       	Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                       	// On success the container is switched to view 700 and leaves this screen.
                       	YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID,null);
                    } else {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }

        @SuppressLint("NewApi")
		@Override
        protected void onCancelled() {
            CommonFunctionUtils.cancelDialog(mProgressdialog);
            Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }

        /**
         * onCancelled(Result) exists only from API 11, hence the NewApi suppression. A cancelled
         * task does not reach onPostExecute.
         */
        @SuppressLint("NewApi")
		@Override
        protected void onCancelled(YWReturnInfo result) {

            CommonFunctionUtils.cancelDialog(mProgressdialog);
            Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
            super.onCancelled(result);
        }

    }
    /**
     * Starts a new task on every call, stores it in the field and returns it.
     */
    private EmailRelieveAsyncTask emailRelieveAsyncTask(final String uid,final String email,final String answer) {
        emailRelieveAsyncTask = new EmailRelieveAsyncTask(uid,email,answer);
        emailRelieveAsyncTask.execute();
        return emailRelieveAsyncTask;
    }

	public YWEmailRelieve(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View v = inflater.inflate(mRes.getLayoutId("yw_emai_relieve"), null);
		return v;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("email_edit_title"));
	}

	@Override
	protected void initChildView(View convertView) {
		//设置密保问题
		pwd_answer_str = (TextView) convertView.findViewById(mRes.getIdId("pwd_answer_str"));
		// The label follows YWEditUserInfoView.PWD_QUE_ITEM. Only values 1 to 5 set a question;
		// any other value leaves the label as the layout defines it.
		int index = YWEditUserInfoView.PWD_QUE_ITEM;
		String que="";
		String old_pwd_protect = getResources().getString(mRes.getStringId("old_pwd_protect"));
		switch (index) {
		case 1:
			que = getResources().getString(mRes.getStringId("where_home"));
			pwd_answer_str.setText(old_pwd_protect+que);
			break;
		case 2:
			que = getResources().getString(mRes.getStringId("father_name"));
			pwd_answer_str.setText(old_pwd_protect+que);
			break;
		case 3:
			que = getResources().getString(mRes.getStringId("mom_name"));
			pwd_answer_str.setText(old_pwd_protect+que);
			break;
		case 4:
			que = getResources().getString(mRes.getStringId("best_like"));
			pwd_answer_str.setText(old_pwd_protect+que);
			break;
		case 5:
			que = getResources().getString(mRes.getStringId("best_friend"));
			pwd_answer_str.setText(old_pwd_protect+que);
			break;
		}
		yw_email_relieve_btn = (Button) convertView.findViewById(mRes.getIdId("yw_email_relieve_btn"));
		yw_email_relieve_btn.setOnClickListener(this);
		yw_new_email = (EditText) convertView.findViewById(mRes.getIdId("yw_new_email"));
		yw_new_pwd_answer = (EditText) convertView.findViewById(mRes.getIdId("yw_new_pwd_answer"));
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}

	@Override
	public void onClick(View v) {
		if(v==yw_email_relieve_btn){
			// Submission happens only when checkInput passes. The field texts are read again when
			// the task is started.
			boolean isValid = checkInput(yw_new_email.getText().toString(),yw_new_pwd_answer.getText().toString());
			if(isValid){
            	String uid = YWControlCenter.getInstance().getUid()+"";
				emailRelieveAsyncTask(uid.trim(),yw_new_email.getText().toString(),yw_new_pwd_answer.getText().toString());
			}
		}
	}
	
	private boolean checkInput(String email, String pwdAnswer) {
        // Only -4 and -29 are mapped to a message, and they block submission. Every other status
        // is treated as valid input.
        int status = YWViewCheckInput.checkEmail(email, pwdAnswer);
        String mes = "";
        switch (status) {
        case -4:
            mes = getResources().getString(mRes.getStringId("check_email_format_error"));
            break;
        case -29:
            mes = getResources().getString(mRes.getStringId("check_pwd_answer_null_error"));
            break;
        default:
            break;
        }
        
        if (!TextUtils.isEmpty(mes)) {
            Toast.makeText(getContext(), mes, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
