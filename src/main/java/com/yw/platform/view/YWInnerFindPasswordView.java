/*
 * Lets a user recover a password in one of two ways, by phone verification or by email, on a
 * two-page ViewPager whose tabs and sliding cursor mark the active page. On the phone page, asking
 * for a code first checks the number locally and then asks the server whether the account is bound
 * to that phone. Only if that succeeds does it start a 60-second countdown on the button and
 * request the SMS code. Submitting account, phone and code runs a second server check and, on
 * success, opens the re-enter-password view with those values in dataInfo. The email page checks
 * the account and address, asks the server to send a reset mail, and then shows a confirmation
 * dialog.
 */
package com.yw.platform.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.platform.base.ResourceExchange;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.control.YWUnseInfoControl;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.CommonFunctionUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.dialog.CustProgressDialog;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the inherited frame hooks: initVariable sets the title, getBaseView inflates the outer
 * layout and initChildView builds the pager and finds the fields on each page. The class is also
 * the click listener for the four action buttons.
 */
public class YWInnerFindPasswordView extends YWFrameInnerView implements
		View.OnClickListener {

	private static final String TAG= "yw_sdk_YWInnerFindPasswordView";
	
	private EditText mAccountEdit;
	private EditText mPhoneNumEdit;
	private EditText mAuthCodeEdit;
	private EditText mEmail;
	private EditText mEmailAccountEdit;
	private Button mPreButton;
	private Button mNextButton;	
	private Button mGetAuthcodeButton;
	private Button mGetPwdMailBtn;
	private TextView mRegUserClauseText;
	/**
	 * Trimmed phone number saved when a code is requested. The later SMS-code request sends this
	 * value, not the raw field text.
	 */
	private String mPhoneCode;
	/**
	 * Email confirmation dialog, kept in a field so the button listener created inside it can
	 * dismiss it.
	 */
	private Dialog dialog;
	
	private CheckUserPhoneAsyncTask mCheckUserPhoneAsyncTask;
	private GetPwdByPhoneAsyncTask mGetPwdByPhoneAsyncTask;

	private ViewPager viewPager;
	private List<View> views;

	private ImageView cursorImage;
	private TextView phoneTab, emailTab;
	/**
	 * offset and bmpW set the cursor's step per page, and currIndex is the page the cursor sits on
	 * now.
	 */
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;

	/**
	 * Created with the view, so the countdown runnable it posts runs on that thread once per
	 * second.
	 */
	private Handler mTimeHandler = new Handler();
	/**
	 * One progress dialog for every task. It is created on first use and then reused, so each task
	 * only shows it and cancels it.
	 */
	private Dialog mProgressdialog = null;
	
	/**
	 * Carries data to the re-enter-password view: account, phone and authcode from the Next click,
	 * plus uid from a successful bind check.
	 */
	private YWTransferInfo dataInfo;

	private View emailPage;
	private View phonePage;
	private EmailGetPwdAsyncTask emailGetPwdAsyncTask=null;
	private GetPhoneRegCodeAsyncTask getPhoneRegCodeAsyncTask=null;
	private View phone_view;
	private View email_view;
	
	public YWInnerFindPasswordView(Context context) {
		super(context);
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		mTitleText = getResources().getString(
				mRes.getStringId("yw_find_password"));
		isScrollView = false;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(mRes.getLayoutId("yw_forget_view"), null);
		return view;
	}

	@Override
	protected void initChildView(View view) {
		// InitViewPager has to run before the lookups below, because it inflates phonePage and emailPage.
		// Both pages contain an id named yw_find_account_edit, so each lookup is scoped to its own
		// page to get the two separate fields.
		InitImageView();
		InitTextView();
		InitViewPager();
		dataInfo = new YWTransferInfo(YWViewID.LOGIN_RE_ENTER_PASSWORD);
		
		mAccountEdit = (EditText) phonePage
				.findViewById(mRes.getIdId("yw_find_account_edit"));
		mPhoneNumEdit = (EditText) phonePage
				.findViewById(mRes.getIdId("yw_find_phone_number"));
		mAuthCodeEdit = (EditText) phonePage
				.findViewById(mRes.getIdId("yw_find_authcode"));
		
		mEmailAccountEdit = (EditText) emailPage
				.findViewById(mRes.getIdId("yw_find_account_edit"));
		mEmail = (EditText) emailPage
				.findViewById(mRes.getIdId("yw_find_email"));
		
		
		mGetAuthcodeButton = (Button) phonePage
				.findViewById(mRes.getIdId("yw_find_authcode_btn"));
		mPreButton = (Button) phonePage
				.findViewById(mRes.getIdId("yw_find_pre_button"));
		mNextButton = (Button) phonePage
				.findViewById(mRes.getIdId("yw_find_next_button"));
		mGetPwdMailBtn = (Button) emailPage
				.findViewById(mRes.getIdId("yw_find_pwd_email_button"));
	
		// The tabs get their own listeners in InitTextView, so this class's onClick sees only
		// these four buttons.
		mGetAuthcodeButton.setOnClickListener(this);
		mPreButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mGetPwdMailBtn.setOnClickListener(this);
	
	}

	@Override
	protected void resume(boolean hasData, int viewId) {
		
	}

	@Override
	protected void pause() {
		// mReceiver is inherited. It is unregistered only when set, so pausing with no active SMS
		// receiver just runs the base pause.
		if (mReceiver != null) {
			unRegisterSMSReceiver();
		}
		super.pause();
	}

	@Override
	public void onClick(View v) {
		// Picks the action by comparing the clicked view with the stored button references.
		if (v == mGetAuthcodeButton) {
			// 获得验证码前进行号码检查
			mPhoneCode = mPhoneNumEdit.getText().toString().trim();
			// The bind check sends the untrimmed account and phone, while checkPhone validates the
			// trimmed copy in mPhoneCode.
			String account = mAccountEdit.getText().toString();
			String phone = mPhoneNumEdit.getText().toString();
			if (checkPhone(mPhoneCode)) {
				checkUserPhoneAsyncTask(account,phone);
			}
			
		} else if (v == mPreButton) {
			YWChangeCenterView.back(getContext());

		} else if (v == mNextButton) {
			String account = mAccountEdit.getText().toString();
			String phone = mPhoneNumEdit.getText().toString();
			String authcode = mAuthCodeEdit.getText().toString();

			// The values go into dataInfo before validation. They are therefore already there when
			// GetPwdByPhoneAsyncTask succeeds and passes dataInfo on.
			dataInfo.addElement("account", account);
			dataInfo.addElement("phone", phone);
			dataInfo.addElement("authcode", authcode);

			if (checkInput(account, phone, authcode)) {
				getPwdByPhoneAsyncTask(account, phone, authcode);
			}

		}else if (v == mGetPwdMailBtn) {
			
			String account = mEmailAccountEdit.getText().toString();
			String email =mEmail.getText().toString();
	
			if (checkInput(account, email)) {
				 emailGetPwdAsyncTask(account,email);
			}
					
		}
	}
	  /**
	   * Starts the SMS-code request. Only CheckUserPhoneAsyncTask calls it, after the server
	   * confirms the phone binding.
	   */
	  private GetPhoneRegCodeAsyncTask getRegMCode(String phoneNum){
	        getPhoneRegCodeAsyncTask=new GetPhoneRegCodeAsyncTask(phoneNum);
	    	getPhoneRegCodeAsyncTask.execute();
	    	return getPhoneRegCodeAsyncTask;
	    	
	    }
	/**
	 * Builds a new task on every call because an AsyncTask instance can run only once. The field
	 * keeps the latest one.
	 */
	private EmailGetPwdAsyncTask emailGetPwdAsyncTask(String account,String email) {
		emailGetPwdAsyncTask = new EmailGetPwdAsyncTask(account,email);
		emailGetPwdAsyncTask.execute();
		return emailGetPwdAsyncTask;
		
	}
	/**
	 * Turns YWViewCheckInput's result code into a toast: -1 is a bad account format, -6 an empty
	 * account, -5 a bad phone number and -8 an empty code. Any other code leaves msg empty and
	 * passes; a result of 0, for example, returns true and shows no toast.
	 */
	private boolean checkInput(String account, String phone, String authcode) {
		int res = YWViewCheckInput.checkFindPass(account, phone, authcode);

		boolean isPass = false;

		String msg = "";

		switch (res) {
		case -1:
			msg = getResources().getString(
					mRes.getStringId("yw_account_format_error"));
			break;
		case -6:
			msg = getResources().getString(
					mRes.getStringId("yw_account_null_warning"));
			break;
		case -5:
			msg = getResources().getString(
					mRes.getStringId("yw_phone_number_error"));
			break;

		case -8:
			msg = getResources().getString(
					mRes.getStringId("yw_code_null_warning"));
			break;
		
			
		}

		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			isPass = true;

		}

		return isPass;
	}

	/**
	 * An empty string shows the empty-number toast, and a string that fails isMobileNO shows the
	 * format-error toast. Anything else returns true without a message.
	 */
	private boolean checkPhone(String phone) {
		boolean res = false;

		String msg = "";

		if ("".equals(phone)) {
			msg = getResources().getString(
					mRes.getStringId("yw_phone_number_null"));
		} else {
			if (!YWViewCheckInput.isMobileNO(phone)) {
				msg = getResources().getString(
						mRes.getStringId("yw_phone_number_error"));
			} else {
				res = true;
			}
		}

		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}

		return res;
	}
	
	/**
	 * Email variant: -1 and -6 mean the same account errors as in the phone check, and -4 is a bad
	 * email format. Any other code passes.
	 */
	private boolean checkInput(String account,String email) {
		int res = YWViewCheckInput.checkFindPass(account, email);

		boolean isPass = false;

		String msg = "";

		switch (res) {
		case -1:
			msg = getResources().getString(
					mRes.getStringId("yw_account_format_error"));
			break;
		case -6:
			msg = getResources().getString(
					mRes.getStringId("yw_account_null_warning"));
			break;
		case -4:
			msg = getResources().getString(
					mRes.getStringId("check_email_format_error"));

		}

		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} else {
			isPass = true;

		}

		return isPass;
	}
	
	  /**
	   * Like the other starters, this makes a fresh task for each click and keeps the latest one
	   * in a field.
	   */
	  private CheckUserPhoneAsyncTask checkUserPhoneAsyncTask(String name, String phone) {
			mCheckUserPhoneAsyncTask = new CheckUserPhoneAsyncTask(name, phone);
			mCheckUserPhoneAsyncTask.execute();
			return mCheckUserPhoneAsyncTask;
		}

	private GetPwdByPhoneAsyncTask getPwdByPhoneAsyncTask(String name,
			String phone, String authcode) {
		mGetPwdByPhoneAsyncTask = new GetPwdByPhoneAsyncTask(name, phone,
				authcode);
		mGetPwdByPhoneAsyncTask.execute();
		return mGetPwdByPhoneAsyncTask;
	}

	// 初始化ViewPager
	private void InitViewPager() {
		// phone_view and email_view belong to the outer layout. The page listener shows one and
		// hides the other to match the selected page.
		phone_view=findViewById(mRes.getIdId("phone_view"));
		email_view=findViewById(mRes.getIdId("email_view"));		
		viewPager = (ViewPager) findViewById(mRes.getIdId("vPager"));
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Each page is inflated once with no parent and kept in views. The adapter attaches and
		// detaches only these same instances, so typed text stays in the fields across page
		// switches.
		phonePage = inflater.inflate(mRes.getLayoutId("yw_get_pwd_phone"),
				null);
		emailPage = inflater.inflate(mRes.getLayoutId("yw_get_pwd_email"), null);

		views.add(phonePage);
		views.add(emailPage);

		// 每个页面的Adapter
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The item is set before the listener is attached, so onPageSelected does not run for the
		// first page. The first tab's look therefore comes from the layout.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private void InitTextView() {
		phoneTab = (TextView) findViewById(mRes.getIdId("text1"));
		emailTab = (TextView) findViewById(mRes.getIdId("text2"));
		// Index 0 is the phone page and 1 the email page, matching the order the pages are added
		// to views.
		phoneTab.setOnClickListener(new MyOnClickListener(0));
		emailTab.setOnClickListener(new MyOnClickListener(1));

	}

	private void InitImageView() {
		cursorImage = (ImageView) findViewById(mRes.getIdId("cursor"));
	}

	/**
	 * Serves a fixed list of pre-built views. Each view is its own key object, so isViewFromObject
	 * is a plain identity check.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the key that isViewFromObject later matches.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public int getCount() {
			return mListViews.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Step per page in pixels. It is read once, when InitViewPager builds the listener, so
		 * later changes to offset or bmpW are not picked up; for example, offset 10 and bmpW 40
		 * give one = 60.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {

			// The animation uses the old currIndex as its start, so currIndex must change only
			// afterwards. With one = 60, going from page 0 to page 1 slides the cursor from x=0 to
			// x=60.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursorImage.startAnimation(animation);

			// Reads the pager's current item instead of position. Each branch shows the matching
			// indicator, gives the active tab the highlight color and sets the other tab to black.
			if (viewPager.getCurrentItem() == 0) {
				phone_view.setVisibility(View.VISIBLE);
				email_view.setVisibility(View.INVISIBLE);
				phoneTab.setTextColor(Color.parseColor("#f68e63"));
				emailTab.setTextColor(Color.parseColor("#000000"));

			}

			if (viewPager.getCurrentItem() == 1) {
				phone_view.setVisibility(View.INVISIBLE);
				email_view.setVisibility(View.VISIBLE);
				emailTab.setTextColor(Color.parseColor("#f68e63"));
				phoneTab.setTextColor(Color.parseColor("#000000"));

			}

			

		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Tapping a tab only changes the pager page. All visual updates then come from
			// onPageSelected.
			viewPager.setCurrentItem(index);

		}
	}

	/**
	 * Last phone step: sends account, phone and code to the server and, on success, moves on to
	 * the re-enter-password view.
	 */
	private class GetPwdByPhoneAsyncTask extends
			AsyncTask<Void, Integer, YWReturnInfo> {
		private String name, phone, authcode;

		public GetPwdByPhoneAsyncTask(String name, String phone, String authcode) {
			this.name = name;
			this.phone = phone;
			this.authcode = authcode;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {

			// Creates the shared dialog only if no earlier task has, so all tasks reuse one
			// instance.
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(
						getContext(),
						ResourceExchange.getInstance(getContext()).getStyleId(
								"yw_LoginDialog"), "请稍候...");
			}

			mProgressdialog.show();
			super.onPreExecute();

		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo info = null;

			// Any exception from the call is logged and leaves a null result, which onPostExecute
			// reports with the network-error toast.
			try {
				info = YWUnseInfoControl.getInstance(getContext())
						.toGetPwdByPhoneView(name, phone, authcode);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			return info;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {

			// The dialog is cancelled first, so it is gone whichever branch runs below.
			CommonFunctionUtils.cancelDialog(mProgressdialog);

			if (result != null) {
				// handlerUserInfoReturn turns the response into a Message. what 0 means success;
				// otherwise obj holds the text shown to the user.
				Message msg = YWUnseInfoControl.getInstance(getContext())
						.handlerUserInfoReturn(result, "");
				if (msg.what == 0) {
					// Passes dataInfo to the next view. It holds account, phone and authcode from
					// onClick, plus uid if the bind check succeeded earlier.
					YWChangeCenterView.toShowView(getContext(), -1,
							YWViewID.LOGIN_RE_ENTER_PASSWORD, dataInfo);
				} else {
					Toast.makeText(getContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Both cancel callbacks cancel the shared dialog and show the cancel message,
			// whichever overload the platform calls.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();

			super.onCancelled(result);
		}
	}
	
	/**
	 * Email path: asks the server to send a reset mail for the account and address, then confirms
	 * with a dialog.
	 */
	private class EmailGetPwdAsyncTask extends
	AsyncTask<Void, Integer, YWReturnInfo> {
private String account, email;

public EmailGetPwdAsyncTask(String account, String email) {
	this.account = account;
	this.email=email;
}

@SuppressLint("NewApi")
@Override
protected void onPreExecute() {

	// Same lazy creation of the shared dialog as the phone tasks.
	if (mProgressdialog == null) {
		mProgressdialog = new CustProgressDialog(
				getContext(),
				ResourceExchange.getInstance(getContext()).getStyleId(
						"yw_LoginDialog"), "请稍候...");
		
	}

	mProgressdialog.show();
	super.onPreExecute();

}

@Override
protected YWReturnInfo doInBackground(Void... params) {
	YWReturnInfo info = null;

	try {
		// An exception here is logged and becomes a null result, reported below as a network
		// error.
		info = YWUnseInfoControl.getInstance(getContext())
				.emailGetPwd(account,email);
	} catch (Exception e) {
		Log.e(TAG, e.toString());
	}

	return info;
}

@Override
protected void onPostExecute(YWReturnInfo result) {

	CommonFunctionUtils.cancelDialog(mProgressdialog);

	if (result != null) {
		Message msg = YWUnseInfoControl.getInstance(getContext())
				.handlerUserInfoReturn(result, "");
		if (msg.what == 0) {					
				
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// The confirmation layout is inflated fresh on each success and put into an
			// AlertDialog with zero view spacing.
			View v = inflater.inflate(
					mRes.getLayoutId("yw_find_pwd_by_email_dialog"), null);				

				dialog = new AlertDialog.Builder(getContext()).create();
				((AlertDialog) dialog).setView(v, 0, 0, 0, 0);
				dialog.show();

				Button btn = (Button) v
						.findViewById(mRes.getIdId("yw_user_reg_btn"));
				mRegUserClauseText = (TextView) v
						.findViewById(mRes.getIdId("yw_reg_user_clause_text"));
				try {
					// The address in the message is read from the email field when the task
					// finishes.
					String email = mEmail.getText().toString();
					mRegUserClauseText
							.setText("我们已经把取回密码的邮件发送到了您的邮箱:"
									+ email
									+ "。\n"
									+ " 您可以按照邮件中的提示来重置密码。\n敬请查收。");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The button only dismisses the dialog held in the dialog field.
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
			
				
		} else {
			Toast.makeText(getContext(), msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
		}
	} else {
		Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT)
				.show();
	}
	super.onPostExecute(result);
}

@Override
protected void onCancelled() {
	// Cancelling cancels the shared dialog and shows the cancel message, the same as the phone
	// tasks.
	CommonFunctionUtils.cancelDialog(mProgressdialog);
	Toast.makeText(
			getContext(),
			getContext().getString(
					mRes.getStringId("yw_register_cancell")),
			Toast.LENGTH_SHORT).show();
	super.onCancelled();
}

@Override
protected void onCancelled(YWReturnInfo result) {
	CommonFunctionUtils.cancelDialog(mProgressdialog);
	Toast.makeText(
			getContext(),
			getContext().getString(
					mRes.getStringId("yw_register_cancell")),
			Toast.LENGTH_SHORT).show();

	super.onCancelled(result);
}
	}
	/**
	 * Requests the SMS verification code for the trimmed number. Unlike the other tasks, it never
	 * shows the progress dialog.
	 */
	@SuppressLint("NewApi")
	private class GetPhoneRegCodeAsyncTask extends
	AsyncTask<Void, Integer, YWLoginReturnInfo> {
private String phoneNum;

public GetPhoneRegCodeAsyncTask(String phoneNum) {
 this.phoneNum = phoneNum;
}

@Override
protected void onPreExecute() {
 super.onPreExecute();
}

@Override
protected YWLoginReturnInfo doInBackground(Void... params) {
 YWLoginReturnInfo info = null;

 try {
  // Uses YWLoginControl instead of YWUnseInfoControl. Any exception is logged and leaves a null
  // result.
  info = YWLoginControl.getInstance(getContext()).getFindPwdPhoneCode(phoneNum);
 } catch (Exception e) {
  Log.e(TAG, e.toString());
 }

 return info;
}

@Override
protected void onPostExecute(YWLoginReturnInfo result) {

 // This task dismisses the shared dialog and reports a failed request (a null result); the
 // countdown has already been started by CheckUserPhoneAsyncTask.
 CommonFunctionUtils.cancelDialog(mProgressdialog);

 // A non-null result is not inspected, so a successful request shows nothing here.
 if(isCancelled())
 {
  Toast.makeText(getContext(),
		   getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
 }
 else if(result == null)
 {
  Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
 }
 super.onPostExecute(result);
}

@Override
protected void onCancelled() {
 // Both cancel overloads cancel the shared dialog and show the cancel message.
 CommonFunctionUtils.cancelDialog(mProgressdialog);
 Toast.makeText(
		   getContext(),
		   getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT)
  .show();
 super.onCancelled();
}

@Override
protected void onCancelled(YWLoginReturnInfo result) {
 CommonFunctionUtils.cancelDialog(mProgressdialog);
 Toast.makeText(
		   getContext(),
		   getContext().getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT)
  .show();

 super.onCancelled(result);
}

}
	/**
	 * Asks the server whether the account is bound to the phone. Its success branch is the only
	 * place the countdown and the SMS request start.
	 */
	@SuppressLint("NewApi")
	private class CheckUserPhoneAsyncTask extends
			AsyncTask<Void, Integer, YWReturnInfo> {
		private String name, phone;

		public CheckUserPhoneAsyncTask(String name, String phone) {
			this.name = name;
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {

			// Same lazy creation of the shared dialog; this task is the one that shows it while a
			// code is being requested.
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(
						getContext(),
						ResourceExchange.getInstance(getContext()).getStyleId(
								"yw_LoginDialog"), "请稍候...");
			}

			mProgressdialog.show();
			super.onPreExecute();

		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			YWReturnInfo info = null;

			try {
				info = YWUnseInfoControl.getInstance(getContext())
						.checkUserisBindPhone(name, phone);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			return info;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {

			CommonFunctionUtils.cancelDialog(mProgressdialog);

			if (result != null) {
				Message msg = YWUnseInfoControl.getInstance(getContext())
						.handlerUserInfoReturn(result, "");
				if (msg.what == 0) {
					// Saves the member id from the response as uid so the re-enter-password view
					// can receive it.
					dataInfo.addElement("uid", result.getMember_id());
					// The button stays unclickable during the countdown. Its tag holds the seconds
					// left, starting at 60, and the runnable reads it.
					mGetAuthcodeButton.setClickable(false);
					mGetAuthcodeButton.setText("倒计时: 60s");
					mGetAuthcodeButton.setTag(60);
					// The first tick runs after one second. getRegMCode starts right after, using
					// the trimmed number in mPhoneCode.
					mTimeHandler.postDelayed(runnable, 1000);
					getRegMCode(mPhoneCode);
				} else {
					Toast.makeText(getContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();
			super.onCancelled();
		}

		@Override
		protected void onCancelled(YWReturnInfo result) {
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			Toast.makeText(
					getContext(),
					getContext().getString(
							mRes.getStringId("yw_register_cancell")),
					Toast.LENGTH_SHORT).show();

			super.onCancelled(result);
		}

	}

	/**
	 * Countdown tick: reads the seconds left from the button tag, stores and shows one less, and
	 * posts itself again while the value read was above zero.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 每隔１s
			int i = (Integer) mGetAuthcodeButton.getTag();
			mGetAuthcodeButton.setTag(i - 1);
			mGetAuthcodeButton.setText("倒计时: " + (i - 1) + "s");
			// Trace from 60: reading 60 shows 59s, and so on down to reading 1, which shows 0s and
			// posts once more. Reading 0 stores -1, and then the else branch re-enables the
			// button.
			if (i > 0) {
				mTimeHandler.postDelayed(this, 1000);
			} else {
				mGetAuthcodeButton.setClickable(true);
				// setText with a resource id loads that string, so the button shows its get-code
				// label again in place of the countdown text.
				mGetAuthcodeButton.setText(mRes
						.getStringId("yw_get_auth_code"));
			}
		}
	};

}
