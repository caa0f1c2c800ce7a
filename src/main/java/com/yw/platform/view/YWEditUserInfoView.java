/*
 * Shows the signed-in user's profile and links to the authentication, phone, email,
 * password-protection and password-edit screens. initChildView wires each clickable row, starts
 * the loading animation and launches GetUserInfoAsyncTask for the uid from YWControlCenter. The
 * task fetches YWUserInfo off the main thread, and onPostExecute either fills the labels with
 * masked values or swaps in a network-error panel. onClick picks the next screen by comparing the
 * text those labels now hold, so navigation depends on the fetch having filled them. The full
 * phone number reaches the unbind screen through dataInfo.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.control.YWControlCenter;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWUserInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

/**
 * User Information;
 */
public class YWEditUserInfoView extends YWFrameInnerView implements View.OnClickListener {
	protected Animation mRotateAnimation;
	private LinearLayout edit_password_layout,yw_show_user_info;
	private RelativeLayout yw_network_error,yw_loading_layout;
	private TextView yw_password_protect_set_show,yw_emai_binding_show,yw_phone_binding_show;
	private LinearLayout yw_user_authentication_img,yw_phone_binding_img,yw_emai_binding_img,password_protect_set_img;
	private static final String TAG = "yw_sdk_YWEditUserInfoView";
	/**
	 * Public static fields filled from the fetched password-protection question, so they keep the
	 * last loaded values across instances of this view.
	 */
	public static int PWD_QUE_ITEM = 0;
	public static String EMAIL_STR = "";
	private Dialog dialog;
	protected View mLoadingView = null;
	private Button yw_network_btn;
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Holds the constructor's context after the cast to Activity.
	 */
	Activity activity;
	public ImageView yw_headphoto;
	String name;
	TextView authentication;
	private GetUserInfoAsyncTask getUserInfoAsyncTask = null;
	/**
	 * Loads the profile off the UI thread; the background step catches exceptions and returns
	 * null, which onPostExecute treats as a network failure.
	 */
	@SuppressLint("NewApi")
	private class GetUserInfoAsyncTask extends AsyncTask<Void, Integer, YWUserInfo>{
		
		private String uid;
		public GetUserInfoAsyncTask(String uid) {
			this.uid = uid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected YWUserInfo doInBackground(Void... params) {
			YWUserInfo userinfo = null;
			try {
				// The uid is trimmed before the call; any exception from the control layer is
				// logged and leaves userinfo null.
				userinfo = YWUnseInfoControl.getInstance(getContext()).getUserInfo(uid.trim());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return userinfo;
		}
		@Override
		protected void onPostExecute(YWUserInfo result) {
			if(result != null){
				yw_loading_layout.setVisibility(View.GONE);
				TextView username = (TextView)findViewById(mRes.getIdId("yw_user_name"));
				authentication = (TextView) findViewById(mRes.getIdId("yw_not_authentication"));
				String realName = result.getRealname();
				// A non-empty real name counts as authenticated: only its first character is kept,
				// so a name starting with Z shows as Z**, and the authentication label switches to
				// the authenticated text.
				if(!"".equals(realName)&&realName!=null){
					realName = realName.substring(0, 1)+"**";
					username.setText(realName);
					authentication.setText(getContext().getString(mRes.getStringId("yes_authentication")));
				}else{
					authentication = (TextView) findViewById(mRes.getIdId("yw_not_authentication"));
					authentication.setText(getContext().getString(mRes.getStringId("not_authentication")));
				}
				TextView yw_sdzNo = (TextView)findViewById(mRes.getIdId("yw_sdzNo"));
				String sfzno = result.getSfzNo();
				if(!"".equals(sfzno)&&sfzno!=null){
					// Keeps the characters at indexes 6 to 9 and appends -**-**; the ID string
					// must be at least 10 characters long or substring throws. Gender is set only
					// inside this branch, so it stays blank when no ID number is stored.
					sfzno = sfzno.substring(6, 10)+"-**-**";
					yw_sdzNo.setText(sfzno);
					TextView yw_gender = (TextView)findViewById(mRes.getIdId("yw_gender"));
					// Any value other than female or male, null included, shows the secret option.
					if("female".equals(result.getGender())){
						yw_gender.setText(getContext().getString(mRes.getStringId("sex_female")));
					}else if("male".equals(result.getGender())){
						yw_gender.setText(getContext().getString(mRes.getStringId("sex_male")));
					}else{
						yw_gender.setText(getContext().getString(mRes.getStringId("sex_secret")));
					}
				}
				if(!"".equals(result.getPwd_qust())&&result.getPwd_qust()!=null){
					// EMAIL_STR gets the trimmed question value and PWD_QUE_ITEM parses that same
					// value, so it must be a numeric string or parseInt throws inside
					// onPostExecute.
					EMAIL_STR = result.getPwd_qust().trim();
					// Passes the string resource id, so the label shows the yes_set text that
					// onClick later compares against.
					yw_password_protect_set_show.setText(mRes.getStringId("yes_set"));
					PWD_QUE_ITEM = Integer.parseInt(result.getPwd_qust().trim());
				}
				if(!"".equals(result.getEmail())&&result.getEmail()!=null){
					String email = result.getEmail().trim();
					String new_email = email.substring(Math.max(email.indexOf("@")-2, 0), email.length());
					for(int i = 0;i<email.indexOf("@")-2;i++){
						new_email = "*"+new_email;
					}
					yw_emai_binding_show.setText(new_email);
				}
				if(!"".equals(result.getPhone())&&result.getPhone()!=null){
					String phone = result.getPhone().trim();
					// The full, unmasked number goes into dataInfo, which onClick hands to the
					// phone-unbind screen.
					dataInfo.addElement("phone", phone);
					// Keeps the text from index 7 onward and adds (length minus 4) stars:
					// 13812345678 keeps 5678 and gets seven stars, giving *******5678. A number
					// shorter than 7 characters makes substring throw.
					String new_phone = phone.substring(7, phone.length());
					for(int i = 0;i<phone.length()-4;i++){
						new_phone = "*"+new_phone;
					}
					yw_phone_binding_show.setText(new_phone);
				}
			}else{
				// A null result, from an exception or from no data, hides the profile and shows
				// the retry panel.
				yw_show_user_info.setVisibility(View.GONE);
				yw_loading_layout.setVisibility(View.GONE);
				yw_network_error.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// On cancellation the labels are left unfilled and the cancelled text is shown
			// instead.
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWUserInfo result) {
			Toast.makeText(getContext(), getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			super.onCancelled(result);
		}
		
	}
	private YWTransferInfo dataInfo;
	Runnable userInfoRunnable = new Runnable() {
		@Override
		public void run() {
			getUserinfo(YWControlCenter.getInstance().getUid() + "");
		}
	};
	/**
	 * @param context
	 */
	public YWEditUserInfoView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId("user_info_title"));
	}

	@Override
	protected void initChildView(View contentView) {
		// Created before the fetch starts so that onPostExecute can add the phone number to it;
		// its target id is the phone-unbind view.
		dataInfo = new YWTransferInfo(YWViewID.YW_PHONE_RELIEVE_VIEW_ID);
		TextView userId = (TextView)contentView.findViewById(mRes.getIdId("yw_user_id"));
		userId.setText(YWControlCenter.getInstance().getUserName());
		yw_user_authentication_img = (LinearLayout)contentView.findViewById(mRes.getIdId("yw_user_authentication_img"));
		yw_user_authentication_img.setOnClickListener(this);
		yw_phone_binding_img = (LinearLayout)contentView.findViewById(mRes.getIdId("yw_phone_binding_img"));
		yw_phone_binding_img.setOnClickListener(this);
		yw_emai_binding_img = (LinearLayout)contentView.findViewById(mRes.getIdId("yw_emai_binding_img"));
		yw_emai_binding_img.setOnClickListener(this);
		password_protect_set_img = (LinearLayout)contentView.findViewById(mRes.getIdId("password_protect_set_img"));
		password_protect_set_img.setOnClickListener(this);
		edit_password_layout = (LinearLayout)contentView.findViewById(mRes.getIdId("edit_password_layout"));
		yw_show_user_info = (LinearLayout)contentView.findViewById(mRes.getIdId("yw_show_user_info"));
		yw_loading_layout = (RelativeLayout)contentView.findViewById(mRes.getIdId("yw_loading"));
		edit_password_layout.setOnClickListener(this);

		yw_network_error = (RelativeLayout)contentView.findViewById(mRes.getIdId("yw_network_error"));
		yw_network_error.setOnClickListener(this);

		yw_password_protect_set_show = (TextView)contentView.findViewById(mRes.getIdId("yw_password_protect_set_show"));
		yw_emai_binding_show = (TextView)contentView.findViewById(mRes.getIdId("yw_emai_binding_show"));
		yw_phone_binding_show = (TextView)contentView.findViewById(mRes.getIdId("yw_phone_binding_show"));
		yw_network_btn = (Button)contentView.findViewById(mRes.getIdId("yw_network_btn"));
		yw_network_btn.setOnClickListener(this);
		yw_headphoto=(ImageView) contentView.findViewById(mRes.getIdId("yw_headphoto"));
		mRotateAnimation = AnimationUtils.loadAnimation(getContext(), mRes.getAnimId("yw_rotate"));
		mLoadingView = contentView.findViewById(mRes.getIdId("pp_loading"));
		// Clears any earlier animation on the spinner image before attaching the rotate animation;
		// this step is skipped when the layout has no loading view.
		if (mLoadingView != null) {
			mLoadingView.findViewById(mRes.getIdId("pp_loading_image")).clearAnimation();
			mLoadingView.findViewById(mRes.getIdId("pp_loading_image")).setAnimation(mRotateAnimation);
		}
		// The fetch starts only after every label and panel has been looked up, because
		// onPostExecute writes to them.
		getUserinfo(YWControlCenter.getInstance().getUid() + "");
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_edit_user_info"), null);
		return view;
	}
	
	
	/**
	 * Each call creates and starts a new task and overwrites the stored reference; earlier tasks
	 * are not cancelled.
	 */
	public GetUserInfoAsyncTask getUserinfo(String uid){
		getUserInfoAsyncTask = new GetUserInfoAsyncTask(uid);
		getUserInfoAsyncTask.execute();
		return getUserInfoAsyncTask;
	}
	@Override
	public void onClick(View v) {
		if (v == yw_user_authentication_img) {
			// authentication is assigned in onPostExecute; once it shows the authenticated text,
			// opening the authentication screen is refused with a toast.
			if(authentication.getText().equals(getContext().getString(mRes.getStringId("yes_authentication")).trim())){
				Toast.makeText(getContext(), "身份已认证,不可再次修改", Toast.LENGTH_SHORT).show();
			}else{
				YWChangeCenterView.toShowNextView(YWViewID.USER_SERAUTHENTICATIO_VIEW_ID, null);
			}
		}
		if (v == yw_phone_binding_img) {
			// An empty or not_binding phone label opens the binding screen; a masked number opens
			// the unbinding screen, with dataInfo carrying the full number.
			if("".equals(yw_phone_binding_show.getText())||getContext().getString(mRes.getStringId("not_binding")).equals(yw_phone_binding_show.getText())){
				YWChangeCenterView.toShowNextView(YWViewID.YW_PHONE_BINDING_VIEW_ID, null);
			}else{
				YWChangeCenterView.toShowNextView(YWViewID.YW_PHONE_RELIEVE_VIEW_ID, dataInfo);
			}
			
		}
		if (v == yw_emai_binding_img) {
			if("".equals(yw_emai_binding_show.getText())||getContext().getString(mRes.getStringId("not_binding")).equals(yw_emai_binding_show.getText())){
				YWChangeCenterView.toShowNextView(YWViewID.YW_EMAIL_BINDING_VIEW_ID, null);
			}else{
				// Unbinding the email needs password protection to be set, judged by the label
				// text; otherwise a dialog tells the user to set it first.
				if(getContext().getString(mRes.getStringId("yes_set")).trim().equals(yw_password_protect_set_show.getText().toString())){
					YWChangeCenterView.toShowNextView(YWViewID.YW_EMAI_RELIEVE_VIEW_ID, null);
				}else{
					//没设置密保问题提示 用户先设置密保
					View contentView = LayoutInflater.from(getContext()).inflate(mRes.getLayoutId("yw_not_set_pwd_protect"), null);
					// Kept in a field so the button listener below can dismiss it.
					dialog = new AlertDialog.Builder(getContext()).create();
					((AlertDialog) dialog).setView(contentView, 0, 0, 0, 0);
					dialog.show();
					Button btn = (Button)contentView.findViewById(mRes.getIdId("yw_user_reg_btn"));
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
		if (v == password_protect_set_img) {
			// If protection is set, the edit screen opens; if not, the setup screen opens.
			if(getContext().getString(mRes.getStringId("yes_set")).trim().equals(yw_password_protect_set_show.getText().toString())){
				YWChangeCenterView.toShowNextView(YWViewID.YW_PASSWORD_PROTECT_EDIT_VIEW_ID, null);
			}else{
				YWChangeCenterView.toShowNextView(YWViewID.YW_PASSWORD_PROTECT_SET_VIEW_ID, null);
			}
		} 
		if (v == edit_password_layout) {
			YWChangeCenterView.toShowNextView(YWViewID.YW_PASSWORD_EDIT_VIEW_ID, null);
		}
		//如果进入用户信息的网络异常界面 再次刷新
		if(v == yw_network_error){
			// Both the error panel and its button ask YWChangeCenterView to show this same view id
			// again.
			YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
		}
		if(v == yw_network_btn){
			YWChangeCenterView.toShowView(getContext(), -1, YWViewID.EDIT_USER_INFO_VIEW_ID, null);
		}
	}
	@Override
	protected void resume(boolean hasData, int viewId) {
	}
	@SuppressLint("NewApi")
	public static Bitmap base64ToBitmap(String base64Data) {
		// Decodes with default Base64 flags; decode throws IllegalArgumentException on invalid
		// Base64, and BitmapFactory returns null when the bytes are not a decodable image.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}
}
