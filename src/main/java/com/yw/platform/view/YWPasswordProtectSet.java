/*
 * Lets a logged-in user set a password-protection question and answer. The question is chosen from
 * a pop-up picker that writes a numeric code into a hidden text view and a readable label into a
 * visible one. On submit, the label and answer are checked locally, then
 * PasswordProtectSetAsyncTask sends the uid, the hidden code and the answer through
 * YWUnseInfoControl.setPwdProtec in the background. On success it returns to the edit-user-info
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
 * @ClassName: YWPasswordProtectSet
 * @Description: 设置密码保护
 */
@SuppressWarnings("deprecation")
public class YWPasswordProtectSet extends YWFrameInnerView implements
		View.OnClickListener {
	private static final String TAG = "yw_sdk_"
			+ YWPasswordProtectSet.class.getSimpleName();
	private LinearLayout yw_pwd_protect_layout;// 修改密保问题
	private TextView yw_pwd_que_item;
	private EditText yw_pwd_answer;// 密保答案
	/**
	 * Holds the question code "1" to "5" that is sent in the request. yw_pwd_que_item only holds
	 * the label shown to the user.
	 */
	private TextView yw_pwd_que_item_hidden;
	/**
	 * Created lazily by the first task and reused across later submits.
	 */
	private Dialog mProgressdialog = null;
	/**
	 * Rebuilt on each picker open, and dismissed by whichever option is tapped.
	 */
	private Dialog setPwdProtectdialog = null;
	private Button yw_set_pwd_protect_btn = null;
	private LinearLayout yw_where_home;// 故乡
	private LinearLayout yw_father_name;// 父亲名字
	private LinearLayout yw_mom_name;// 母亲名字
	private LinearLayout yw_best_like;// 最喜欢
	private LinearLayout yw_best_friend;// 最好朋友
	/**
	 * Reassigned to a new task on every submit.
	 */
	private PasswordProtectSetAsyncTask passwordProtectSetAsyncTask = null;

	public YWPasswordProtectSet(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(
				mRes.getLayoutId("yw_password_protect_set"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		this.isTitleVisible = true;
		this.isScrollView = true;
		this.mTitleText = getResources().getString(
				mRes.getStringId("password_protect_set_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		yw_pwd_protect_layout = (LinearLayout) contentView
				.findViewById(mRes.getIdId("yw_pwd_protect_layout"));
		// Opens the question picker when tapped.
		yw_pwd_protect_layout.setOnClickListener(this);
		yw_pwd_que_item = (TextView) contentView
				.findViewById(mRes.getIdId("yw_pwd_que_item"));
		yw_pwd_answer = (EditText) contentView
				.findViewById(mRes.getIdId("yw_pwd_answer"));
		yw_pwd_que_item_hidden = (TextView) contentView
				.findViewById(mRes.getIdId("yw_pwd_que_item_hidden"));
		yw_set_pwd_protect_btn = (Button) contentView
				.findViewById(mRes.getIdId("yw_set_pwd_protect_btn"));
		yw_set_pwd_protect_btn.setOnClickListener(this);
	}

	@Override
	protected void resume(boolean hasData, int viewId) {

	}

	@Override
	public void onClick(View v) {
		// Inflates a new picker layout each time and rebinds the five option fields to its rows,
		// so option taps are matched against the currently shown dialog.
		if (v == yw_pwd_protect_layout) {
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
		// These option fields are null until the picker has been opened once, so these branches
		// only match taps made inside the picker.
		if (v == yw_where_home) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("1");// 1为故乡
			// The int overload of setText loads this string resource. For this row the hidden code
			// is "1".
			yw_pwd_que_item.setText(mRes.getStringId("where_home"));
		}
		if (v == yw_father_name) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("2");// 2为父亲的名字
			yw_pwd_que_item.setText(mRes.getStringId("father_name"));
		}
		if (v == yw_mom_name) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("3");// 3为母亲的名字
			yw_pwd_que_item.setText(mRes.getStringId("mom_name"));
		}
		if (v == yw_best_like) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("4");// 4为你最喜欢的
			yw_pwd_que_item.setText(mRes.getStringId("best_like"));
		}
		if (v == yw_best_friend) {
			setPwdProtectdialog.dismiss();
			yw_pwd_que_item_hidden.setText("5");// 5为最好的朋友
			yw_pwd_que_item.setText(mRes.getStringId("best_friend"));
		}

		// The local check uses the visible label, while the request sends the hidden code. Both
		// are written together by the picker.
		if (v == yw_set_pwd_protect_btn) {
			String uid = "" + YWControlCenter.getInstance().getUid();// 用户登陆后获得的用户id
			if (checkInput(yw_pwd_que_item.getText().toString().trim(),
					yw_pwd_answer.getText().toString().trim())) {
				// Shown as soon as the local checks pass, before the request is sent.
				Toast.makeText(getContext(), "验证成功", Toast.LENGTH_SHORT)
				.show();
				passwordProtectSetAsyncTask(uid, yw_pwd_que_item_hidden
						.getText().toString().trim(), yw_pwd_answer.getText()
						.toString().trim());
			}
		}
	}

	/**
	 * A new task is needed per submit, because an AsyncTask can run only once.
	 */
	private PasswordProtectSetAsyncTask passwordProtectSetAsyncTask(
			String uid, String pwd_que, String pwd_answer) {
		passwordProtectSetAsyncTask = new PasswordProtectSetAsyncTask(uid,
				pwd_que, pwd_answer);
		passwordProtectSetAsyncTask.execute();
		return passwordProtectSetAsyncTask;
	}

	/**
	 * Shows progress, calls setPwdProtec in the background, and turns the reply into a toast and a
	 * view change.
	 */
	@SuppressLint("NewApi")
	private class PasswordProtectSetAsyncTask extends
			AsyncTask<Void, Integer, YWReturnInfo> {

		private String uid;
		private String pwdQue;
		private String pwdAnswer;

		public PasswordProtectSetAsyncTask(String uid, String pwdQue,
				String pwdAnswer) {
			this.uid = uid;
			this.pwdQue = pwdQue;
			this.pwdAnswer = pwdAnswer;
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
			// If setPwdProtec throws, the error is logged and null is returned to onPostExecute.
			YWReturnInfo returnInfo = null;
			try {
				returnInfo = YWUnseInfoControl.getInstance(getContext())
						.setPwdProtec(uid, pwdQue, pwdAnswer);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return returnInfo;
		};

		protected void onPostExecute(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(
						getContext(),
						getContext().getString(
								mRes.getStringId("yw_register_cancell")),
						Toast.LENGTH_SHORT).show();

			} else {
				// handlerUserInfoReturn converts the result into a Message. Only what == 0 shows
				// the success toast and navigates, and other values leave this view as it is with
				// no toast.
				Message msg = YWUnseInfoControl.getInstance(getContext())
						.handlerUserInfoReturn(result, "");
				if (msg.what == 0) {
					Toast.makeText(getContext(), "设置密保成功,请牢记,它将是您取回密码的有效凭证",
							Toast.LENGTH_SHORT).show();
					YWChangeCenterView.toShowView(getContext(),
							-1,
							YWViewID.EDIT_USER_INFO_VIEW_ID, null);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Both cancel overloads dismiss the progress dialog and show the cancelled text.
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
	 * Same mapping as the edit view, but without the old-answer code -31: -30 and -29 name the
	 * empty question or answer, and -12 uses check_id_card_day_reeoe. Any unlisted code passes,
	 * and a matched one shows its message and returns false.
	 */
	private boolean checkInput(String pwd_que, String pwd_answer) {
		boolean check = false;
		String msg = "";
		int ret = YWViewCheckInput.checkSetProtect(pwd_que, pwd_answer);
		switch (ret) {
		case -30:
			msg = getResources().getString(
					mRes.getStringId("check_pwd_que_null_error"));
			break;
		case -29:
			msg = getResources().getString(
					mRes.getStringId("check_pwd_answer_null_error"));
			break;
		case -12:
			msg = getResources().getString(
					mRes.getStringId("check_id_card_day_reeoe"));
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}else{
			check = true;
		}
		return check;

	}

}
