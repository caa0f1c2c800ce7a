/*
 * A feedback screen. The user picks a feedback type from a spinner, whose position is kept in
 * mQuestionType, and types a title and content. On submit, checkQuestionInput validates the text,
 * then a background task sends the current uid, title, content and type through subQuestion. A
 * successful submit and a tap on the "my questions" text both switch to the user service view.
 * Each submit creates a new task, and all tasks share one lazily created progress dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
 * 提交反馈
 * 
 * 
 */
public class YWInnerUserServiceSubQuesView extends YWFrameInnerView implements View.OnClickListener {
	private static final String TAG = "yw_sdk_YWInnerUserServiceView2";
	private EditText mQuestionTitleEdit;
	private EditText mQuestionContentEdit;
	private Button mSubmitButton;
	private TextView mMyQuestionsText;
	private Spinner mQuestionTypeSpinner;
	/**
	 * The spinner position, 0-based, sent as the feedback type. It starts at 0, matching the first
	 * spinner entry.
	 */
	private int mQuestionType = 0;
	private Dialog mProgressdialog = null;
	private SubmitQuestionAsyncTask submitQuestionAsyncTask = null;

	public YWInnerUserServiceSubQuesView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		View view = inflater.inflate(
				mRes.getLayoutId("yw_user_service_sub_ques"), null);
		return view;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		isScrollView = true;
		mTitleText = getResources().getString(mRes.getStringId(("yw_userver")));
	}

	@Override
	protected void initChildView(View contentView) {
		mMyQuestionsText = (TextView) contentView.findViewById(mRes.getIdId("text1"));
		mMyQuestionsText.setOnClickListener(this);
		mQuestionTitleEdit = (EditText) contentView.findViewById(mRes.getIdId("yw_question_title"));
		mQuestionContentEdit = (EditText) contentView.findViewById(mRes.getIdId("appeal_question_content"));
		mSubmitButton = (Button) contentView.findViewById(mRes.getIdId("yw_submit_btn"));
		mSubmitButton.setOnClickListener(this);
		mQuestionTypeSpinner=(Spinner) contentView.findViewById(mRes.getIdId("yw_card_type_spinner"));
		initQuestionTypeSpinner();
	}
	/**
	 * 加载问题类型spinner
	 */
	private void initQuestionTypeSpinner(){
		// The array order defines the type codes: the third entry sends type 2. Reordering the
		// array resource changes what the server receives.
		String[] mItems = getResources().getStringArray(mRes.getArrayId("yw_user_service_choice"));
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item, mItems);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		mQuestionTypeSpinner.setAdapter(adapter);
		mQuestionTypeSpinner.setPrompt("请选择反馈类型");
		mQuestionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stored as the raw position, so the type sent follows the spinner index, not the
				// item text, which is only logged.
				mQuestionType = position;
				String content = parent.getItemAtPosition(position).toString();
				Log.i(TAG, "position:" + position + "|content:" + content);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Two separate checks; a click matches at most one of the two views.
		if (v == mMyQuestionsText) {
			YWChangeCenterView.toShowView(getContext(),
					-1,
					YWViewID.YW_USER_SERVICE_VIEW_ID, null);
		}
		if (v == mSubmitButton) {
			if (checkInput(mQuestionTitleEdit.getText().toString(),mQuestionContentEdit.getText().toString())) {
				// Concatenating with "" turns the uid into a String before it is trimmed. The
				// title and content are read again from the fields and sent untrimmed.
				String uid = YWControlCenter.getInstance().getUid() + "";
				submitQuestion(uid.trim(), mQuestionTitleEdit.getText().toString(), 
						mQuestionContentEdit.getText().toString(), mQuestionType);
			}
		}
	}
	
	private SubmitQuestionAsyncTask submitQuestion(String uid, String title, String content, int type) {
		// The field keeps only the newest task; earlier tasks run on without a reference.
		submitQuestionAsyncTask = new SubmitQuestionAsyncTask(uid, title,content, type);
		submitQuestionAsyncTask.execute();
		return submitQuestionAsyncTask;
	}


	@SuppressLint("NewApi")
	private class SubmitQuestionAsyncTask extends AsyncTask<Void, Integer, YWReturnInfo> {
		private String uid,title,content;
		private int type;
		public SubmitQuestionAsyncTask(String uid, String title, String content, int type) {
			this.uid = uid;
			this.title=title;
			this.content = content;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressdialog == null) {
				mProgressdialog = new CustProgressDialog(
						getContext(),
						ResourceExchange.getInstance(getContext())
								.getStyleId("yw_LoginDialog"), "反馈中...");
			}
			mProgressdialog.show();
			super.onPreExecute();
		}

		@Override
		protected YWReturnInfo doInBackground(Void... params) {
			// ret stays null if subQuestion throws, and that null reaches onPostExecute.
			YWReturnInfo ret = null;
			try {
				ret = YWUnseInfoControl.getInstance(getContext())
						.subQuestion(uid, title,content, type);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(YWReturnInfo result) {
			// The dialog is closed before any branch so it never outlives the task.
			CommonFunctionUtils.cancelDialog(mProgressdialog);
			if (isCancelled()){
				Toast.makeText(getContext(), getContext().
					getString(mRes.getStringId("yw_register_cancell")), Toast.LENGTH_SHORT).show();
			} else {
				// Unlike the password screen, result is not null-checked here. A failed request is
				// handled only by what handlerUserInfoReturn makes of it.
				Message msg = YWUnseInfoControl.getInstance(getContext())
						.handlerUserInfoReturn(result, "");
				// what 0 is success: a toast, then a switch to the user service view with -1 and
				// no transfer data.
				if (msg.what == 0) {
					Toast.makeText(getContext(), "提交成功", Toast.LENGTH_SHORT).show();
					YWChangeCenterView.toShowView(getContext(),
						-1,
						YWViewID.YW_USER_SERVICE_VIEW_ID, null);
				} else {
					Toast.makeText(getContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Cancellation closes the dialog and shows the cancel string; the overload taking a
			// result does the same.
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
	 * 验证输入信息
	 * 
	 * @param questionTitle
	 * @param questionContent
	 * @return
	 */
	private boolean checkInput(String questionTitle, String questionContent) {
		boolean bCheck = false;
		// -34 is an empty title, -35 a title length outside the range in its message, -36 empty
		// content and -37 a content length outside its range. Any other code leaves errorMsg ""
		// and passes.
		int checkResult = YWViewCheckInput.checkQuestionInput(questionTitle,questionContent);
		String errorMsg = "";
		switch (checkResult) {
		case -36:
			 errorMsg = "请输入您需要反馈的内容";
			break;
		case -34:
			 errorMsg = "请输入您需要反馈的标题";
			 break;
		case -35:
			 errorMsg = "反馈标题长度应为2-10个字符内";
			break;
		case -37:
			errorMsg = "反馈内容长度应10-150个字符内";
			break;
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			bCheck = true;
		}
		return bCheck;
	}

	/**
	 * Empty, so typed text and the chosen type stay when the view is shown again.
	 */
	@Override
	protected void resume(boolean hasData, int type) {
		
	}
	
}
