/*
 * Lets a logged-in user replace their password-protection question and answer, after giving the
 * answer to the question they have now. The label for the current question comes from the static
 * YWEditUserInfoView.PWD_QUE_ITEM code. The new question is picked in a pop-up dialog, which
 * writes a numeric code into a hidden text view and a readable label into a visible one. On
 * submit, the three inputs are checked locally, then PasswordProtectEdittAsyncTask sends the
 * request through YWUnseInfoControl in the background. On success it returns to the edit-user-info
 * view.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * @ClassName: YWPasswordProtectEdit
 * @Description: 密码保护修改界面
 */
@SuppressWarnings("deprecation")
public class YWPasswordProtectEdit extends YWFrameInnerView implements
		View.OnClickListener {

	/**
	 * Log tag used when the background request throws.
	 */
	private static final String TAG = "yw_sdk_"
			+ YWPasswordProtectEdit.class.getSimpleName();
	private TextView yw_old_pwd_protect;// 旧密保问题
	private LinearLayout yw_pwd_protect_layout;// 修改密保问题
	private TextView yw_new_pwd_que_item;
	private EditText yw_new_pwd_answer;// 新密保答案
	private EditText yw_old_pwd_answer;// 旧密保答案
	/**
	 * Holds the numeric code "1" to "5" of the chosen new question. This code, not the visible
	 * label in yw_new_pwd_que_item, is what gets sent to the server.
	 */
	private TextView yw_pwd_que_item_hidden;
	private Button yw_edit_pwd_protect_btn;// 修改密保问题
	/**
	 * Created the first time a task starts, then reused by every later submission of this view.
	 */
	private Dialog mProgressdialog = null;
	/**
	 * Question-picker dialog. It is rebuilt each time the picker row is tapped, and any option tap
	 * dismisses it.
	 */
	private Dialog setPwdProtectdialog = null;
	/**
	 * The five option rows live in the picker dialog's layout, not in the content view, so they
	 * stay null until the picker is first opened.
	 */
	private LinearLayout yw_where_home;// 故乡
	private LinearLayout yw_father_name;// 父亲名字
	private LinearLayout yw_mom_name;// 母亲名字
	private LinearLayout yw_best_like;// 最喜欢
	private LinearLayout yw_best_friend;// 最好朋友
	/**
	 * Holds the most recently started task and is reassigned on every submit.
	 */
	private PasswordProtectEdittAsyncTask passwordProtectEdittAsyncTask = null;

	public YWPasswordProtectEdit(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(
				mRes.getLayoutId("yw_password_protect_edit"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		this.isTitleVisible = true;
		this.isScrollView = true;
		this.mTitleText = getResources().getString(
				mRes.getStringId("password_protect_edit_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		yw_old_pwd_protect = (TextView) contentView
				.findViewById(mRes.getIdId("yw_old_pwd_protect"));
		// The codes 1 to 5 match the codes this view writes into the hidden field. For example, 3
		// shows the old_pwd_protect prefix followed by the mom_name string. Any other value leaves
		// the label's text unchanged.
		int queItem = YWEditUserInfoView.PWD_QUE_ITEM;
		String oldprotect = getResources().getString(
				mRes.getStringId("old_pwd_protect"));
		switch (queItem) {
		case 1:
			yw_old_pwd_protect.setText(oldprotect
					+ getResources().getString(mRes.getStringId("where_home")));
			break;
		case 2:
			yw_old_pwd_protect.setText(oldprotect
					+ getResources()
							.getString(mRes.getStringId("father_name")));
			break;
		case 3:
			yw_old_pwd_protect.setText(oldprotect
					+ getResources().getString(mRes.getStringId("mom_name")));
			break;
		case 4:
			yw_old_pwd_protect.setText(oldprotect
					+ getResources().getString(mRes.getStringId("best_like")));
			break;
		case 5:
			yw_old_pwd_protect.setText(oldprotect
					+ getResources()
							.getString(mRes.getStringId("best_friend")));
			break;
		}
		yw_pwd_protect_layout = (LinearLayout) contentView
				.findViewById(mRes.getIdId("yw_pwd_protect_layout"));
		// Tapping this row opens the question picker handled in onClick.
		yw_pwd_protect_layout.setOnClickListener(this);
		yw_new_pwd_que_item = (TextView) contentView
				.findViewById(mRes.getIdId("yw_new_pwd_que_item"));
		yw_new_pwd_answer = (EditText) contentView
				.findViewById(mRes.getIdId("yw_new_pwd_answer"));
		yw_old_pwd_answer = (EditText) contentView
				.findViewById(mRes.getIdId("yw_old_pwd_answer"));
		yw_pwd_que_item_hidden = (TextView) contentView
				.findViewById(mRes.getIdId("yw_pwd_que_item_hidden"));
		yw_edit_pwd_protect_btn = (Button) contentView
				.findViewById(mRes.getIdId("yw_edit_pwd_protect_btn"));
		yw_edit_pwd_protect_btn.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean hasData, int viewId) {

	}

	@Override
	public void onClick(View v) {
		// One listener serves the form and the picker, matching by reference. The branches are
		// independent ifs, so each tap runs only the branch for its own view.
		if (v == yw_pwd_protect_layout) {
			// A fresh picker layout is inflated on every open, so the option fields below are
			// rebound to the new dialog's rows each time.
			View layout = LayoutInflater.from(
					v.getContext()).inflate(
					mRes.getLayoutId("yw_pwd_protect_dialog"), null);
			setPwdProtectdialog = new AlertDialog.Builder(v.getContext())
					.create();
			((AlertDialog) setPwdProtectdialog).setView(layout, 0, 0, 0, 0);
			setPwdProtectdialog.show();

			yw_where_home = (LinearLayout) layout
					.findViewById(mRes.getIdId("yw_where_home"));
			yw_where_home.setOnClickListener(this);
			yw_father_name = (LinearLayout) layout
					.findViewById(mRes.getIdId("yw_father_name"));
			yw_father_name.setOnClickListener(this);
			yw_mom_name = (LinearLayout) layout
					.findViewById(mRes.getIdId("yw_mom_name"));
			yw_mom_name.setOnClickListener(this);
			yw_best_like = (LinearLayout) layout
					.findViewById(mRes.getIdId("yw_best_like"));
			yw_best_like.setOnClickListener(this);
			yw_best_friend = (LinearLayout) layout
					.findViewById(mRes.getIdId("yw_best_friend"));
			yw_best_friend.setOnClickListener(this);
		}
		// Before the picker has ever been opened, these fields are null and v is never null, so
		// these branches cannot match until then.
		if (v == yw_where_home) {
			setPwdProtectdialog.dismiss();
			// The hidden code and the visible label are always set together. Picking the father
			// row stores "2" and shows the father_name string.
			yw_pwd_que_item_hidden.setText("1");// 1为故乡
			// setText with an int treats it as a string resource id, so the TextView loads the
			// localized text.
			yw_new_pwd_que_item.setText(mRes.getStringId("where_home"));
		}
		if (v == yw_father_name) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("2");// 2为父亲的名字
			yw_new_pwd_que_item.setText(mRes.getStringId("father_name"));
		}
		if (v == yw_mom_name) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("3");// 3为母亲的名字
			yw_new_pwd_que_item.setText(mRes.getStringId("mom_name"));
		}
		if (v == yw_best_like) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("4");// 4为你最喜欢的
			yw_new_pwd_que_item.setText(mRes.getStringId("best_like"));
		}
		if (v == yw_best_friend) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("5");// 5为最好的朋友
			yw_new_pwd_que_item.setText(mRes.getStringId("best_friend"));
		}

		if (v == yw_edit_pwd_protect_btn) {
			String uid = "" + YWControlCenter.getInstance().getUid();// 用户登陆后获得的用户id
			// Validation sees the visible question label, while the request below sends the hidden
			// numeric code. Both were filled together by the picker.
			if (checkInput(yw_old_pwd_answer.getText().toString().trim(),
					yw_new_pwd_que_item.getText().toString().trim(),
					yw_new_pwd_answer.getText().toString().trim())) {
				passwordProtectEdittAsyncTask(uid, yw_old_pwd_answer.getText()
						.toString().trim(), yw_pwd_que_item_hidden.getText()
						.toString().trim(), yw_new_pwd_answer.getText()
						.toString().trim());
			}
		}
	}

	/**
	 * Builds a new task for each submit, because an AsyncTask instance can only be executed once.
	 * It then starts the task and keeps it in the field.
	 */
	private PasswordProtectEdittAsyncTask passwordProtectEdittAsyncTask(
			String uid, String old_pwd_answer, String pwd_que,
			String pwd_answer) {
		passwordProtectEdittAsyncTask = new PasswordProtectEdittAsyncTask(uid,
				old_pwd_answer, pwd_que, pwd_answer);
		passwordProtectEdittAsyncTask.execute();
		return passwordProtectEdittAsyncTask;
	}

	/**
	 * Runs the edit request off the UI thread. onPreExecute shows progress, doInBackground calls
	 * editPwdProtec, and onPostExecute turns the reply into a toast and, on success, a view
	 * change.
	 */
	@SuppressLint("NewApi")
	private class PasswordProtectEdittAsyncTask extends
			AsyncTask<Void, Integer, YWReturnInfo> {

		private String uid;
		private String oldAnswer;
		private String pwdQue;
		private String pwdAnswer;

		public PasswordProtectEdittAsyncTask(String uid, String oldAnswer,
				String pwdQue, String pwdAnswer) {
			this.uid = uid;
			this.pwdQue = pwdQue;
			this.pwdAnswer = pwdAnswer;
			this.oldAnswer = oldAnswer;
		}

		protected void onPreExecute() {
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(getContext(),
						ResourceExchange.getInstance(getContext()).getStyleId(
								"yw_LoginDialog"), "设置中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		};

		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo returnInfo = null;
			try {
				// editPwdProtec takes the old answer before the uid, an order that differs from
				// this task's constructor.
				returnInfo = YWUnseInfoControl.getInstance(getContext())
						.editPwdProtec(oldAnswer, uid, pwdQue, pwdAnswer);
			} catch (Exception e) {
				// On any exception the error is logged and null is returned, and that null is what
				// onPostExecute passes on.
				Log.e(TAG, e.toString());
			}
			return returnInfo;
		};

		protected void onPostExecute(YWReturnInfo result) {
			// The progress dialog is dismissed first, so it closes whichever branch follows.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(
						getContext(),
						getContext().getString(
								mRes.getStringId("yw_register_cancell")),
						Toast.LENGTH_SHORT).show();

			} else {
				// handlerUserInfoReturn turns the raw result into a Message. A what of 0 takes the
				// success path, and any other value shows msg.obj as text.
				Message msg = YWUnseInfoControl.getInstance(getContext())
						.handlerUserInfoReturn(result, "");
				if (msg.what == 0) {
					Toast.makeText(getContext(), "密保修改成功,请牢记,它将是您取回密码的有效凭证",
							Toast.LENGTH_SHORT).show();
					// After success, switches the frame to the edit-user-info view.
					YWChangeCenterView.toShowView(getContext(),
							-1,
							YWViewID.EDIT_USER_INFO_VIEW_ID, null);
				} else {
					Toast.makeText(getContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Both cancel callbacks dismiss the progress dialog and show the same cancelled text.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(),
					getContext().getString(mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(getContext(),
					getContext().getString(mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
	}

	/**
	 * Maps return codes from checkEditProtect to resource strings: -30 to
	 * check_pwd_que_null_error, -29 to check_pwd_answer_null_error, -31 to
	 * check_old_pwd_answer_null_error, and -12 to check_id_card_day_reeoe. Any other code leaves
	 * msg empty, which counts as passing.
	 */
	private boolean checkInput(String answer, String pwd_que, String pwd_answer) {
		boolean check = false;
		String msg = "";
		int ret = YWViewCheckInput.checkEditProtect(answer, pwd_que,
				pwd_answer);
		switch (ret) {
		case -30:
			msg = getResources().getString(
					mRes.getStringId("check_pwd_que_null_error"));
			break;
		case -29:
			msg = getResources().getString(
					mRes.getStringId("check_pwd_answer_null_error"));
			break;
		case -31:
			msg = getResources().getString(
					mRes.getStringId("check_old_pwd_answer_null_error"));
			break;
		case -12:
			msg = getResources().getString(
					mRes.getStringId("check_id_card_day_reeoe"));
			break;
		default:
			break;
		}
		// Returns true only when no code matched. A matched code shows its message and returns
		// false, so onClick starts no task.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			check = true;
		}
		return check;
	}

}
