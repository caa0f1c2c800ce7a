/*
 * Collects a real name, an ID card number and a sex choice for real-name verification and submits
 * them for the current uid. Tapping the sex row opens a dialog whose three rows set both the shown
 * label and a code kept in sex_item. Tapping the verify button validates the name, the ID card and
 * the shown label; only a pass starts a SetUserAuthenticatioAsyncTask. The task shares a lazily
 * made progress dialog, runs the request in the background and, on a what of 0, switches to the
 * user info editing view. Other outcomes show a toast and keep the form.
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
 * 实名认证view
 *
 */
public class YWUserAuthenticatio extends YWFrameInnerView implements View.OnClickListener {
	private static final String TAG = "yw_sdk_YWUserAuthenticatio";
	
	private Button yw_authentication_btn;
	private EditText yw_true_name;
	private EditText yw_id_card;
	private LinearLayout yw_sex_layout;
	private TextView yw_sex_item;
	/**
	 * These three rows live in the dialog, not in the content view, and stay null until the sex
	 * row is first tapped.
	 */
	private LinearLayout yw_sex_male; // 性别男
	private LinearLayout yw_sex_female; // 性别女
	private LinearLayout yw_sex_secret; // 性别保密
	private Dialog mProgressdialog = null;
	/**
	 * Replaced by a new dialog on each tap of the sex row; the option handlers dismiss whichever
	 * one was shown last.
	 */
	private Dialog sexDialog = null;
	/**
	 * Code sent with the request: "1" for male, "2" for female, and empty for secret or when no
	 * choice was made.
	 */
	private String sex_item = "";
	/**
	 * The last task started; a new submit replaces the reference without stopping an earlier task.
	 */
	private SetUserAuthenticatioAsyncTask setUserAuthenticatioAsyncTask = null;
	
	
	public YWUserAuthenticatio(Context context) {
		
		super(context);
	}
	
	@Override
	protected View getBaseView(LayoutInflater inflater) {
		
		View view = inflater.inflate(mRes.getLayoutId("yw_user_authentication"), null);
		return view;
	}
	
	
	@Override
	protected void initVariable() {
		
		isTitleVisible = true;
		isScrollView =true;
		mTitleText = getResources().getString(mRes.getStringId("id_authentication_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		
		yw_sex_layout = (LinearLayout) contentView.findViewById(mRes.getIdId("yw_sex_layout"));
		yw_sex_layout.setOnClickListener(this);
		yw_sex_item = (TextView) contentView.findViewById(mRes.getIdId("yw_sex_item"));
		
		yw_authentication_btn = (Button) contentView.findViewById(mRes.getIdId("yw_authentication_btn"));
		yw_authentication_btn.setOnClickListener(this);
		
		yw_true_name = (EditText) contentView.findViewById(mRes.getIdId("yw_true_name"));
		yw_id_card = (EditText) contentView.findViewById(mRes.getIdId("yw_id_card"));
		
	}
	@Override
	public void onClick(View v) {
		
		if (v == yw_sex_layout) {
			// Each tap inflates a fresh layout and rebinds the three option rows to this same
			// listener, so their clicks come back through onClick.
			View view = LayoutInflater.from( v.getContext() ).
					inflate( mRes.getLayoutId("yw_sex_dialog"), null );
			sexDialog = new AlertDialog.Builder(v.getContext()).create();
			((AlertDialog) sexDialog).setView(view, 0, 0, 0, 0);
			sexDialog.show();
			yw_sex_male =  (LinearLayout) view.findViewById(mRes.getIdId("yw_sex_male"));
			yw_sex_male.setOnClickListener(this);
			yw_sex_female = (LinearLayout)view.findViewById(mRes.getIdId("yw_sex_female"));
			yw_sex_female.setOnClickListener(this);
			yw_sex_secret = (LinearLayout)view.findViewById(mRes.getIdId("yw_sex_secret"));
			yw_sex_secret.setOnClickListener(this);
		}
		
		  // The checks are separate ifs rather than else-if, but they still act as one choice
		  // because a click comes from a single view.
		  if (v == yw_sex_male)
          {
              sexDialog.dismiss();
              yw_sex_item.setText(getContext().getString(mRes.getStringId("sex_male")));
              // Male shows its resource text and stores "1". Secret, further down, stores an empty
              // string, the same value as never choosing.
              sex_item = "1";
          }
          if (v == yw_sex_female) {
              sexDialog.dismiss();
              yw_sex_item.setText(getContext().getString(mRes.getStringId("sex_female")));
              sex_item = "2";
          }
          if (v == yw_sex_secret) {
        	  sexDialog.dismiss();
        	  yw_sex_item.setText(getContext().getString(mRes.getStringId("sex_secret")));
              sex_item = "";
          
          }
          if (v == yw_authentication_btn) {
        	 // Validation is handed the shown label text, while the request carries the sex_item
        	 // code; only the option handlers above keep the two in step.
        	 if (checkInput(yw_true_name.getText().toString().trim(), yw_id_card.getText().toString().trim(), 
        					yw_sex_item.getText().toString().trim())) {
					// The uid is read at click time from the control center.
					String uid = String.valueOf(YWControlCenter.getInstance().getUid());
					setUserAuthenticatioAsyncTask(uid.trim(), yw_true_name.getText().toString().trim(), 
									yw_id_card.getText().toString().trim(), sex_item);
			}
        		   
          }
		  
	}
	
	private SetUserAuthenticatioAsyncTask setUserAuthenticatioAsyncTask(String uid, String trueName, 
			String idCard, String sexItem) {
		
		setUserAuthenticatioAsyncTask = new SetUserAuthenticatioAsyncTask(uid, trueName, idCard, sexItem);
		setUserAuthenticatioAsyncTask.execute();
		return setUserAuthenticatioAsyncTask;
	}
	
	/**
	 * 检测输入
	 * @param trueName 真实姓名
	 * @param idCard 身份证号
	 */
	private boolean checkInput(String trueName, String idCard, String sexItem) {
		// Each listed code maps to one string resource key and blocks the request with a toast.
		// Unlisted codes leave show empty and let the input pass. For example, -17 shows the ID
		// card length message and returns false.
		int result = YWViewCheckInput.checkAuthentication(trueName, idCard, sexItem);
		String show = "";
		switch (result) { 
		case -22:
			show = getResources().getString(mRes.getStringId("check_id_card_null_error"));
			break;
		case -21:
			show = getResources().getString(mRes.getStringId("check_true_name_no_chinese_error"));
			break;
		case -20:
			show = getResources().getString(mRes.getStringId("check_true_name_length_format_error"));
			break;
		case -19:
			show = getResources().getString(mRes.getStringId("check_true_name_null_error"));
			break;
		case -17:
			show = getResources().getString(mRes.getStringId("check_id_card_length_error"));
			break;
		case -16:
			show = getResources().getString(mRes.getStringId("check_id_card_no_isnum"));
			break;
		case -15:
			show = getResources().getString(mRes.getStringId("check_id_card_birthday_invalid"));
			break;
		case -14:
			show = getResources().getString(mRes.getStringId("check_id_card_no_effective_range"));
			break;
		case -13:
			show = getResources().getString(mRes.getStringId("check_id_card_m_reeoe"));
			break;
		case -12:
			show = getResources().getString(mRes.getStringId("check_id_card_day_reeoe"));
			break;
		case -11:
			show = getResources().getString(mRes.getStringId("check_id_card_area_code_error"));
			break;
		case -10:
			show = getResources().getString(mRes.getStringId("check_id_card_invalid"));
			break;
		case -9:
			show = getResources().getString(mRes.getStringId("check_code_format_error"));
			break;

		}
		if (!TextUtils.isEmpty(show)) {
			Toast.makeText(getContext(), show, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	@SuppressLint("NewApi")
	private class SetUserAuthenticatioAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {
		
		private String uid, trueName, idCard, sexItem;

		public SetUserAuthenticatioAsyncTask(String uid, String trueName, 
				String idCard, String sexItem) {
			this.uid = uid;
			this.trueName = trueName;
			this.idCard = idCard;
			this.sexItem = sexItem;
		}
		
		@Override
		protected void onPreExecute() {
			
			if (mProgressdialog == null) {
				// Built on the first submit and reused by later ones, with its style looked up by
				// name.
				mProgressdialog = new CustProgressDialog(getContext(), ResourceExchange.getInstance(getContext()).
						getStyleId("yw_LoginDialog"), "认证中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			
			YWReturnInfo ret = null;
			try {
				// Exceptions are logged under TAG and swallowed, so onPostExecute runs with either
				// a result or null.
				ret = YWUnseInfoControl.getInstance(getContext()).setUserAuthenticatio(uid,
						trueName, idCard, sexItem);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			
			// Dismissal comes first, so the dialog is gone on both the cancelled and the normal
			// path.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()) {
				Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), 
						Toast.LENGTH_SHORT).show();
			} else {
				// The handler turns the result, null when the request threw, into a Message. Only
				// a what of 0 leads anywhere; any other value shows its text (the network one when
				// the request threw) and leaves the form open for another try.
				Message msg = YWUnseInfoControl.getInstance(getContext()).handlerUserInfoReturn(result, "网络异常,请稍后重试");
				if (msg.what == 0) {
					Toast.makeText(getContext(), "认证成功", Toast.LENGTH_SHORT).show();
					// On success the view switches to the user info editing view; unlike the name
					// and password edit, no global user fields are changed here.
					YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
				} else {
					Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			} 
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			
			// Both cancel paths dismiss the dialog and show the cancel toast; the one-argument
			// form also gets the background result, which it does not use.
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
	/**
	 * Nothing is refreshed on resume, so the fields keep whatever was entered before.
	 */
	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}
}
