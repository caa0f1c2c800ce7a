/*
 * Sends account-management requests to fixed endpoints by form POST through one shared
 * HttpService: phone and email binding, password recovery, security questions, real-name data,
 * username and password edits, support questions and news. Most methods map the JSON reply to
 * YWReturnInfo through JsonUtility and ReflectionUtils; getNews and getQuestionList return the raw
 * text instead. getInstance has to run first, because it keeps the single instance and stores the
 * application context that handleAfterEditUserSuccess needs later. The two handler methods turn a
 * parsed reply into an Android Message whose what is 0, 200 or -100, and on success the edit-user
 * handler also replaces YWBaseInfo.gUserInfo and the saved login data.
 */
package com.yw.platform.control;

import android.content.Context;
import android.os.Message;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.model.YWBaseUserInfo;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.model.YWUserInfo;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.YWEditUserInfoView;

public class YWUnseInfoControl extends YWBaseControl{
	private static final String TAG = "YWUnseInfoControl";
	/**
	 * A single HttpService instance that every request method of this object posts through.
	 */
	private HttpService mHttpService = new HttpService();
	private static YWUnseInfoControl instance;
	/**
	 * Holds the application context, replaced on every getInstance call; it stays null until the
	 * first call, so handleAfterEditUserSuccess relies on getInstance having run.
	 */
	private static Context mContext;
	
	/**
	 * Endpoint constants; each request method posts to exactly one of them, and only the two news
	 * URLs are visible outside the class.
	 */
	private static final String SUB_QUSETION_URL = "https://mobile.gamehub.example/?m=AppGame&action=doUserProblem";
	private static final String GET_QUSETION_LIST_URL = "https://mobile.gamehub.example/?m=AppGame&action=SelectProblem&islook=0";
	private static final String CHECK_USER_IS_BIND_PHONE = "https://mobile.gamehub.example/?m=AppMember&action=check_user&type=check_mobile";
	private static final String CHECK_FIND_PWD_PHONE_CODE = "https://mobile.gamehub.example/?m=AppMember&action=check_user&type=check_mcode";
	private static final String EMAIL_BINGDING = "https://mobile.gamehub.example/?m=AppMember&action=member_email";
	private static final String EMAIL_GET_PWD = "https://mobile.gamehub.example/?m=AppMember&action=check_user&type=check_email";
	private static final String PHONE_RELIEVE = "https://mobile.gamehub.example/?m=AppMember&action=dounbind";
	private static final String EDIT_EMAIL = "https://mobile.gamehub.example/?m=AppMember&action=up_member_email";
	private static final String PHONE_BINGD = "https://mobile.gamehub.example/?m=AppMember&action=mobile_bind";
	private static final String SET_USER_AUTHENTICATIO = "https://mobile.gamehub.example/?m=AppMember&action=up_sfz";
	private static final String SET_PWD_PROTEC = "https://mobile.gamehub.example/?m=AppMember&action=set_pwd_qust";
	private static final String EDIT_PWD_PROTEC = "https://mobile.gamehub.example/?m=AppMember&action=up_pwd_qust";
	private static final String LOGIN_URL = "https://mobile.gamehub.example/?m=AppMember&action=index"; //获取账号信息
	private static final String EDIT_USER = "https://mobile.gamehub.example/?m=AppMember&action=up_username";
	private static final String EDIT_USER_PWD = "https://mobile.gamehub.example/?m=AppMember&action=setpassword"; //修改账号的密码
	public static final String NewsSelect_URL = "https://mobile.gamehub.example/?m=AppGame&action=NewsSelect";
	public static final String NewsSelect_URL_Count  = "https://mobile.gamehub.example/?m=AppGame&action=NewsSelectCount";
	
	/**
	 * Creates the instance lazily on first use and returns the same one afterwards, but overwrites
	 * mContext on each call; a null context throws NullPointerException before the instance is
	 * checked.
	 */
	public static YWUnseInfoControl getInstance(Context context) {
		mContext = context.getApplicationContext();
        if (instance == null) {
        	instance = new YWUnseInfoControl();
        }
        return instance;
    }
	
	/**
	 * Last raw reply from getNews, kept in a public field; it is null until getNews has returned.
	 */
	public String newsjson=null;
	/**
	 * Asks for news page "0" for the current YWBaseInfo.gAppId and returns the JSON text unparsed,
	 * also storing it in newsjson; network errors propagate to the caller.
	 */
	public String getNews() throws Exception{
		RequestParams mParams = new RequestParams();
		mParams.put("app_id", YWBaseInfo.gAppId);
		mParams.put("pags", "0");
		newsjson=mHttpService.httpPost(NewsSelect_URL, mParams);
		System.out.println("YWUnseInfoControl:"+newsjson);
		return newsjson;
	}
	
	
	/**
	 * Checks whether the username and mobile number belong together, as the first step of phone
	 * password recovery; the reply is parsed into YWReturnInfo.
	 */
	public YWReturnInfo checkUserisBindPhone(String name , String phone) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("username", name);
		mParams.put("mobile", phone);
		String json = mHttpService.httpPost(CHECK_USER_IS_BIND_PHONE, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		// createStrongObjectFromJSON returns a result that is cast to YWReturnInfo, and the
		// suppression covers that cast.
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Sends the verification code with the same username and mobile for the next step of phone
	 * password recovery.
	 */
	public YWReturnInfo toGetPwdByPhoneView(String name , String phone ,String authcode) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("username", name);
		mParams.put("mobile", phone);
		mParams.put("code", authcode);
		String json = mHttpService.httpPost(CHECK_FIND_PWD_PHONE_CODE, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Uses the key "uid" for the account id, while the phone methods use "member_id", so each
	 * endpoint needs its own field names kept as written.
	 */
	public YWReturnInfo emailBingding(String uid, String email) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("email", email);
		String json = mHttpService.httpPost(EMAIL_BINGDING, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Submits a support question for the current app id; the int type is sent as a decimal string,
	 * for example 3 becomes "3", and plat_id is always "yw".
	 */
	public YWReturnInfo subQuestion(String uid, String title , String content,int type) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("member_id", uid);
		mParams.put("title", title);
		mParams.put("app_id", YWBaseInfo.gAppId);
		mParams.put("contents", content);
		mParams.put("type", type+"");
		mParams.put("plat_id", "yw");
		String json = mHttpService.httpPost(SUB_QUSETION_URL, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Binds a phone number to member_id; the code is the verification code the user received.
	 */
	public YWReturnInfo phoneBing(String uid, String phone,String code) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("member_id", uid);
		mParams.put("mobile", phone);
		mParams.put("code", code);
		String json = mHttpService.httpPost(PHONE_BINGD, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Unbinding needs both the verification code and the account password, sent as "password".
	 */
	public YWReturnInfo phoneRelieve(String uid, String phone,String code ,String pwd) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("member_id", uid);
		mParams.put("mobile", phone);
		mParams.put("code", code);
		mParams.put("password", pwd);
		String json = mHttpService.httpPost(PHONE_RELIEVE, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Starts email password recovery, which identifies the account by username rather than uid.
	 */
	public YWReturnInfo emailGetPwd(String account, String email) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("username", account);
		mParams.put("email", email);
		String json = mHttpService.httpPost(EMAIL_GET_PWD, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}

	
	/**
	 * question_id comes from the static YWEditUserInfoView.PWD_QUE_ITEM, so the caller must set it
	 * to the user's current question before calling; "answ" is the answer to that question.
	 */
	public YWReturnInfo emailEdit(String uid, String email,String answer) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("email", email);
		mParams.put("question_id", YWEditUserInfoView.PWD_QUE_ITEM + "");
		mParams.put("answ", answer);
		String json = mHttpService.httpPost(EDIT_EMAIL, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * The old question id also comes from PWD_QUE_ITEM, while the new question id is passed in as
	 * a string; the old answer goes under "answ" and the new one under "new_answ".
	 */
	public YWReturnInfo editPwdProtec(String oldAnswer, String uid,String pwdQue,String pwdAnswer) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("oldq_id", YWEditUserInfoView.PWD_QUE_ITEM + "");
		mParams.put("answ", oldAnswer);
		mParams.put("newq_id", pwdQue);
		mParams.put("new_answ", pwdAnswer);
		String json = mHttpService.httpPost(EDIT_PWD_PROTEC, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Sets a security question for the first time; unlike the edit method, the question id comes
	 * straight from the argument.
	 */
	public YWReturnInfo setPwdProtec(String uid,String pwdQue,String pwdAnswer) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("question_id", pwdQue);
		mParams.put("answ", pwdAnswer);
		String json = mHttpService.httpPost(SET_PWD_PROTEC, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * The only request that parses into YWUserInfo: it fetches account details for uid from the
	 * endpoint held in LOGIN_URL.
	 */
	public YWUserInfo getUserInfo(String uid) throws Exception {
		 RequestParams mParams = new RequestParams();
			mParams.put("uid", uid);
		String json = mHttpService.httpPost(LOGIN_URL,mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWUserInfo ret = (YWUserInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWUserInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Sends the real name, ID number and the gender value exactly as given, with no validation
	 * here.
	 */
	public YWReturnInfo setUserAuthenticatio(String uid, String trueName,String idCard,String sexItem) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("realname", trueName);
		mParams.put("sfznum", idCard);
		mParams.put("gender", sexItem);
		String json = mHttpService.httpPost(SET_USER_AUTHENTICATIO, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Fetches one page of the member's submitted questions; the page number is sent as a string
	 * under "pags" and the raw JSON is returned unparsed.
	 */
	public String getQuestionList(String uid,int page) throws Exception {
		System.out.println("ywunseinfocontrol >>> page >>>" + page);
		RequestParams mParams = new RequestParams();
		mParams.put("member_id", uid);
		mParams.put("pags", page + "");
		String json = mHttpService.httpPost(GET_QUSETION_LIST_URL, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		return json;
	}
	
	/**
	 * Changes the password, sending the old and new values together so the server can check the
	 * old one.
	 */
	public YWReturnInfo editUserPwd(String uid, String oldPwd,String newPwd) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("oldpwd",oldPwd);
		mParams.put("newpwd", newPwd);
		String json = mHttpService.httpPost(EDIT_USER_PWD, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Renames the account; pass the result to handlerEditUserInfoReturn with the same newUsername
	 * and newPwd so that local login state follows the change.
	 */
	public YWReturnInfo editUser(String uid, String newUsername,String newPwd) throws Exception {
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uid);
		mParams.put("username", newUsername);
		mParams.put("pwd", newPwd);
		String json = mHttpService.httpPost(EDIT_USER, mParams);
		System.out.println("YWUnseInfoControl:"+json);
		@SuppressWarnings("unchecked")
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
				.discoverType(YWReturnInfo.class), json);
		System.out.println("YWUnseInfoControl:"+ret);
		return ret;
	}
	
	/**
	 * Starts from what = -100; a null reply puts the raw requestJson in obj, otherwise status 1
	 * maps to 0, status 200 maps to 200, and any other status stays -100. For example, status 0
	 * gives what -100 with the server's msg as obj.
	 */
	public Message handlerUserInfoReturn(YWReturnInfo userInfo,String requestJson){
		Message mMessage = new Message();
		mMessage.what = -100;
		if (userInfo == null) {
			mMessage.obj = requestJson;
		} else {
			if (userInfo.getStatus() == 1) {
				mMessage.what  = 0;
			} 
			// This is a separate if rather than an else, but status cannot be both 1 and 200, so
			// at most one of the two assignments runs.
			if(userInfo.getStatus() == 200){
				mMessage.what = 200;
			}
			mMessage.obj = userInfo.getMsg();
		}
		return mMessage;
	}
	/**
	 * Uses the same status mapping as handlerUserInfoReturn, but status 1 also updates local
	 * account state, reading the uid and session from YWBaseInfo.gUserInfo, which must therefore
	 * be non-null at that point.
	 */
	public Message handlerEditUserInfoReturn(YWReturnInfo userInfo,String newUsername,String newPwd,String requestJson){
		Message mMessage = new Message();
		mMessage.what = -100;
		if (userInfo == null) {
			mMessage.obj = requestJson;
		} else {
			if (userInfo.getStatus() == 1) {
				mMessage.what  = 0;
				handleAfterEditUserSuccess(YWBaseInfo.gUserInfo.getUid(),newUsername,newPwd,YWBaseInfo.gUserInfo.getSessionId());
			} 
			if(userInfo.getStatus() == 200){
				mMessage.what = 200;
			}
			mMessage.obj = userInfo.getMsg();
		}
		return mMessage;
	}
	/**
	 * 编辑用户修改信息 成功后处理
	 * @param uid
	 * @param session
	 */
	private void handleAfterEditUserSuccess(long uid,String newUsername,String newPwd,String session){
		// Builds a fresh YWBaseUserInfo from the new name and the old uid and session, with "1" as
		// the fourth argument; any other fields of the previous gUserInfo are not copied over.
		YWBaseUserInfo editUserInfo = new YWBaseUserInfo(uid, newUsername, session, "1");
		YWBaseInfo.gUserInfo = editUserInfo;
		// Stores the new username and password for this uid through YWControlCenter, using the
		// context saved by getInstance.
		YWControlCenter.getInstance().addUserInfo(mContext, newUsername,  uid, newPwd);
		// Sets the stored auto-login flag to true, so that the saved new credentials can be used
		// on the next start.
		ImageUtils.setSharePreferences(mContext, "zalbenia_is_auto_login", true);
	}
}
