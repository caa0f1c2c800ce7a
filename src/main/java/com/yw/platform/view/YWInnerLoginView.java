/*
 * Shows the account login screen and runs the login. resume fills the account and password fields
 * from the first stored history entry. The login button, or any editor action on the password
 * field, checks the input with checkLoginInputText and then starts a LoginAsyncTask. That task
 * shows a progress dialog, calls YWLoginControl.login off the UI thread and passes the outcome
 * back to YWLoginControl as a message, so callers learn the result from that control rather than
 * from this view. A dropdown PopupWindow backed by LoginHistoryAdapter lists the stored accounts
 * from mLoginInfoList, where picking a row fills the fields and a delete icon removes that entry.
 * pause and the back key close the dialog and cancel the running task.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;

/**
 * SDK登录界面视图
 * 
 */
@SuppressLint("NewApi")
public class YWInnerLoginView extends YWFrameInnerView implements View.OnClickListener {

	private static final String TAG = "yw_sdk_YWInnerLoginView";

	/**
	 * Holds the latest login task so cancelAsyncTask can stop it; each login replaces it and a
	 * cancel clears it.
	 */
	private LoginAsyncTask mAsyncTask = null;

	private ImageView mTitleLeftButton;// 返回链接按钮

	/**输入账号布局**/
	private LinearLayout mLayout;
	/**输入账号编辑框**/
	private EditText mAccount;
	/**输入密码编辑框**/
	private EditText mPassword;
	/**登录按钮**/
	private Button mLoginButton;
	/**注册按钮**/
	private Button mRegisterButton;
	/**忘记密码链接**/
	private TextView mForgetPassword;
	/**查看历史登录**/
	private ImageView mLoginMore;

	/**
	 * Account and password last loaded from history or picked from the dropdown; resume writes
	 * them into the fields, and while both are null the fields show empty text.
	 */
	private String mCurrentAccount = null;
	private String mCurrentPwd = null;

	private PopupWindow mPopWindow;
	private ListView mListView;
	private LoginHistoryAdapter mAdapter;
	/**
	 * Stored login history shared by resume, the adapter and deleteHistoryUserInfo; the entry at
	 * index 0 prefills the fields.
	 */
	private ArrayList<YWLoginInfo> mLoginInfoList;

	/**
	 * Created on the first login attempt and reused by later attempts.
	 */
	private Dialog mProgressdialog = null;

	public YWInnerLoginView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_login"), null);
		return view;
	}

	protected void initVariable() {
		mTitleText = getResources().getString(mRes.getStringId("yw_login"));
		isScrollView = true;
	}
	
	@Override
	protected void initChildView(View contentView) {
		mLayout = (LinearLayout)contentView.findViewById(mRes.getIdId("yw_account_layout"));

		mAccount = (EditText) contentView.findViewById(mRes.getIdId("yw_account_login_account"));
		mPassword = (EditText) contentView.findViewById(mRes.getIdId("yw_account_login_password"));
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// mLoginButton is assigned a few lines below, which works because this callback
				// runs only on a later user action.
				mLoginButton.performClick();
				return true;
			}
		});
		mLoginButton = (Button) contentView.findViewById(mRes.getIdId("yw_account_login_log"));
		mLoginButton.setOnClickListener(this);
		// Moves the initial focus to the login button rather than the account field.
		mLoginButton.setFocusable(true);
		mLoginButton.setFocusableInTouchMode(true);
		mLoginButton.requestFocus();
		mLoginButton.requestFocusFromTouch();
		mRegisterButton = (Button) contentView.findViewById(mRes.getIdId("yw_account_login_reg"));
		mRegisterButton.setOnClickListener(this);
		mForgetPassword = (TextView)contentView.findViewById(mRes.getIdId("yw_login_forget_password"));
		mForgetPassword.setOnClickListener(this);
		mLoginMore = (ImageView) contentView.findViewById(mRes.getIdId("yw_login_more"));
		mLoginMore.setOnClickListener(this);

	}
	
	@Override
	protected void resume(boolean hasData, int viewId) {
		// History is fetched again on every resume, so the dropdown always lists what storage held
		// at that moment.
		mLoginInfoList = YWControlCenter.getInstance().getHistoryLoginInfo(getContext());
		// With null or empty history the fields keep the previous mCurrentAccount and mCurrentPwd,
		// which are null on first show.
		if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
			mCurrentAccount = mLoginInfoList.get(0).getName();
			mCurrentPwd = mLoginInfoList.get(0).getPwd();
			for (int i = 0; i < mLoginInfoList.size(); i++) {
				System.out.println(mLoginInfoList.get(i).toString());
			}
		}
		mAccount.setText(mCurrentAccount);
		mPassword.setText(mCurrentPwd);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the identity of the clicked view, since one listener serves every button.
		if (v == mLoginButton) {
			String account = mAccount.getText().toString();
			String password = mPassword.getText().toString();
			// Login starts only when the check passes; on failure checkLoginInputText has already
			// shown a toast.
			if (checkLoginInputText(account, password)) {
				toLogin(account, password);
			}
		} else if (v == mRegisterButton) {
			YWChangeCenterView.toShowNextView(YWViewID.REGISTER_CUSTOM_VIEW_ID, null);
		} else if (v == mTitleLeftButton) {
			YWChangeCenterView.back(getContext());
		} else if (v == mForgetPassword) {
			YWChangeCenterView.toShowNextView(YWViewID.LOGIN_FORGET_PASSWORD, null);
		} else if (v == mLoginMore) {
			clickLoginMore();
		}		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// A back key-down is consumed here: it sends -6 to YWLoginControl and returns false
		// without handing the event to the superclass, while every other key takes the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			System.out.println("Back pressed. event.getKeyCode() => " + event.getKeyCode()
					+ ", event.getKeyCode() => " + event.getAction());
			YWLoginControl.getInstance(getContext()).sendLoginEmptyMessage(-6);
			ret = false;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Maps the code from YWViewCheckInput.checkLogin to a string resource. Codes -3, -1, -6 and -7
	 * each show a toast and return false, and any other code leaves msg empty and returns true.
	 * Example: a result of -7 shows the yw_pwd_null_error text and blocks the login.
	 */
	public boolean checkLoginInputText(String name, String password) {
		String msg = "";
		boolean ret = false;
		int result = YWViewCheckInput.checkLogin(name, password);
		switch (result) {
		case -3:
			msg = getResources().getString(mRes.getStringId("yw_pwd_format_error"));
			break;
		case -1:
			msg = getResources().getString(mRes.getStringId("yw_account_format_error"));
			break;
		case -6:
			msg = getResources().getString(mRes.getStringId("yw_account_null_warning"));
			break;
		case -7:
			msg = getResources().getString(mRes.getStringId("yw_pwd_null_error"));
			break;
		default:
			break;
		}
		if (TextUtils.isEmpty(msg)) {
			ret = true;
		} else {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private LoginAsyncTask toLogin(String name, String pwd) {
		// An AsyncTask instance can be executed only once, so each login attempt builds a new one.
		mAsyncTask = new LoginAsyncTask(name, pwd);
		mAsyncTask.execute();
		return mAsyncTask;
	}

	/**
	 * Returns true only when a task existed and cancel(true) succeeded; the field is cleared in
	 * every case, so a second call does nothing.
	 */
	private boolean cancelAsyncTask() {
		boolean result = false;
		if (mAsyncTask != null) {
			result = mAsyncTask.cancel(true);
		}
		mAsyncTask = null;
		return result;
	}

	/**
	 * Closes the dialog and the dropdown and cancels any running login; a cancelled task then
	 * reports -1 through onCancelled.
	 */
	protected void pause() {
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		closePopWindow();
		cancelAsyncTask();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			cancelAsyncTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs one login attempt: the dialog appears on the UI thread, the network login runs in the
	 * background, and the result goes to YWLoginControl back on the UI thread.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Integer, YWLoginReturnInfo> {
		private String name;
		private String pwd;
		
		public LoginAsyncTask(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(
						getContext(),
						ResourceExchange.getInstance(getContext()).getStyleId(
								"yw_LoginDialog"), "登录中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWLoginReturnInfo doInBackground(Void... params) {
			YWLoginReturnInfo ret = null;
			// Any exception is logged and leaves a null result, which onPostExecute passes to
			// handlerLoginReturn together with the fallback failure text.
			try {
				ret = YWLoginControl.getInstance(getContext()).login(name, pwd);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWLoginReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				YWLoginControl.getInstance(getContext()).sendLoginEmptyMessage(-1);
			} else {
				// handlerLoginReturn turns the result into a Message; a what of -9 also shows a
				// mismatch toast here before the message is forwarded.
				Message msg = YWLoginControl.getInstance(getContext())
						.handlerLoginReturn(result, "访问网络结果失败。");
				if(msg.what == -9){
					Toast.makeText(getContext(), "用户名与密码不匹配，请重新输入", Toast.LENGTH_SHORT).show();
				}
				YWLoginControl.getInstance(getContext()).sendLoginMessage(msg);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// AsyncTask runs this on the UI thread in place of onPostExecute after a cancel, so
			// the dialog still closes and -1 is reported.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			YWLoginControl.getInstance(getContext()).sendLoginEmptyMessage(-1);
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWLoginReturnInfo result) {
			// super calls onCancelled(), which closes the dialog and sends the single -1.
			super.onCancelled(result);
		}

	}

	/**
	 * Toggles the history dropdown and does nothing when there is no history. The first tap builds
	 * a ListView inside a PopupWindow as wide as the account layout and shows it below that
	 * layout; later taps dismiss or reshow the same window.
	 */
	private void clickLoginMore() {
		
		if (mLoginInfoList == null || mLoginInfoList.size() < 1)
			return;

		if (mPopWindow == null) {
			if(mAdapter == null ) {
				mAdapter = new LoginHistoryAdapter();
			}
			mListView = new ListView(getContext());
			mPopWindow = new PopupWindow(mListView, mLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			mListView.setAdapter(mAdapter);
			mPopWindow.showAsDropDown(mLayout);
			mPopWindow.setOutsideTouchable(true);
		} else {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else if (!mPopWindow.isShowing()) {
				mPopWindow.showAsDropDown(mLayout);
			}
		}
		// Every path that reaches this line sets outside touch to false, which overrides the true
		// set when the window is first created.
		mPopWindow.setOutsideTouchable(false);
	}

	/**
	 * Dropping the reference makes the next clickLoginMore build a new window and ListView, while
	 * the adapter is kept.
	 */
	private void closePopWindow() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow = null;
		}
	}

	/**
	 * An out-of-range position returns -1 and leaves storage untouched. Otherwise the stored entry
	 * is deleted by uid, removed from the shared list and the dropdown is refreshed, and the code
	 * from deleteUserInfo is returned. Example: with three entries, position 3 returns -1, while
	 * position 1 deletes the middle entry and leaves two rows.
	 */
	private int deleteHistoryUserInfo(int positon) {
		if (positon >= mLoginInfoList.size() || positon < 0)
			return -1;

		long uid = mLoginInfoList.get(positon).getUid();
		int retCode = YWControlCenter.getInstance().deleteUserInfo(getContext(), uid);
		mLoginInfoList.remove(positon);
		mAdapter.notifyDataSetChanged();

		return retCode;
	}

	/**
	 * Reads mLoginInfoList directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class LoginHistoryAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		public LoginHistoryAdapter() {
			Log.i(TAG, "mLoginInfoList size:" + mLoginInfoList.size());
		}

		/**
		 * Caches a row's text and icon views in the row's tag so a recycled row skips the
		 * findViewById lookups.
		 */
		class Holder {
			void setId(int pos){
				view.setId(pos);
				image.setId(pos);
			}
			TextView view;
			ImageView image;
		}

		@Override
		public int getCount() {
			return mLoginInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data from mLoginInfoList by index in getView, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			Log.i(TAG, "getView position:" + index);
			final String name = mLoginInfoList.get(index).getName();
			final String password = mLoginInfoList.get(index).getPwd();
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(mRes.getLayoutId("yw_login_history_popup"),
						null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(mRes
						.getIdId("yw_history_account"));
				holder.image = (ImageView) convertView
						.findViewById(mRes.getIdId("yw_account_is_select"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(index);
				holder.setId(index);
				holder.view.setText(name);
				// Compares against the current field text, so after a row is picked, the refresh
				// below marks that row as selected.
				if (name.equals(mAccount.getText().toString())) {
					holder.image.setImageResource(mRes.getDrawableId("yw_history_dropdown_select"));
					holder.image.setOnClickListener(null);
				} else {
					holder.image.setImageResource(mRes.getDrawableId("yw_login_delet_history"));
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG,"delete image click:"+index);
							deleteHistoryUserInfo(index);
						}
					});
				}
				// Choosing a name closes the dropdown, copies that account and password into the
				// fields and refreshes the rows so the selected marker moves.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopWindow.dismiss();
						mCurrentAccount = name;
						mCurrentPwd = password;
						mAccount.setText(name);
						mPassword.setText(password);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

	}

}
