/*
 * Wraps the account server's login, registration, quick guest registration, logout, session-check
 * and phone verification-code requests behind one shared instance. Synchronous methods post form
 * fields through the shared HttpService and parse the JSON reply into YWLoginReturnInfo or
 * YWReturnInfo. Callback variants run the same request on a new Thread and report through a
 * listener kept in a static field. Successful logins and quick registrations pass through
 * handlerLoginReturn or handlerQuickLoginReturn, which record the user from mAccunt and mPassword,
 * so those fields must be written before the handler runs. The resulting Message reaches the
 * global login listener through sendLoginMessage.
 */
package com.yw.platform.control;

import android.content.Context;
import android.os.Message;

import com.zalbenia.mobile.net.RequestParams;
import com.zalbenia.mobile.net.cookie.Cookie;
import com.zalbenia.mobile.net.cookie.CookieJar;
import com.zalbenia.mobile.service.HttpService;
import com.zalbenia.mobile.utilss.json.JsonUtility;
import com.zalbenia.mobile.utilss.reflection.ReflectionUtils;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.log.Log;
import com.yw.platform.model.YWBaseUserInfo;
import com.yw.platform.model.YWLoginReturnInfo;
import com.yw.platform.model.YWReturnInfo;
import com.yw.platform.utils.ImageUtils;
import com.yw.platform.view.assist.YWViewCheckInput;
import com.yw.platform.view.widget.YWChangeCenterView;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class YWLoginControl extends YWBaseControl {
	private static final String TAG = "YWLoginControl";
	private static final String LOGIN_URL = "https://passport.example/?m=appUser&action=login";
	private static final String REGISTER_URL = "https://passport.example/?m=appUser&action=register";
	private static final String QUICK_REG_URL = "https://passport.example/?m=appUser&action=ks_register";
	private static final String CHECK_LOGIN_URL = "https://passport.example/?m=appUser&action=checkLoginStatus";
	private static final String PHONEREG_URL = "https://passport.example/?m=appUser&action=phone_reg";
	private static final String PHONEREG_CODE_URL = "https://passport.example/?m=appUser&action=send_msg";
	/**
	 * One HttpService serves every posted request in this class, and getCookie reads the cookie
	 * jar of this same object.
	 */
	private HttpService mHttpService = new HttpService();
	/**
	 * Holds the account of the latest login, registration, phone-code or quick-registration call.
	 * handleAfterLoginSuccess reads this field, not a parameter, so it describes whichever call
	 * wrote last.
	 */
	private String mAccunt;
	private String mPassword = null;
	private static YWLoginControl instance = null;
	/**
	 * handleAfterLoginSuccess needs this context, so getInstance must have been called before any
	 * login or quick registration succeeds.
	 */
	private static Context mContext = null;
	/**
	 * Each callback method overwrites its field on entry, and the worker threads read the field
	 * when they report. A thread therefore calls the listener of the latest call of the same kind.
	 */
	private static YWCallBackListener.OnRegProcessListener mRegProcessListener = null;
	private static YWCallBackListener.OnQuickRegProcessListener mQuickRegProcessListener = null;
	private static YWCallBackListener.OnLogoutSessionListener mOnLogoutSessionListener = null;
	private static YWCallBackListener.OnLoginStatusListener mOnLoginStatusListener = null;
	/**
	 * Written by the logout worker thread with the raw response of the logout GET.
	 */
	public HttpResponse httpResponse = null;
	private static final String PHONE_FIND_PWD_CODE_URL = "https://usercenter.example/?m=AppMember&action=getpwsend_regcode" ;//获取手机找回密码验证码的连接
	private static final String PHONE_BIND_CODE_URL = "https://usercenter.example/?m=AppMember&action=send_code" ;//手机号绑定中的获取验证码链接
	private static final String PHONE_RELIEVE_CODE_URL = "https://usercenter.example/?m=AppMember&action=send_unbind_code" ;//手机解除绑定中的获取验证码链接
	private static final String RE_PWD_PHONE = "https://usercenter.example/?m=AppMember&action=mobilesetpassword" ;
	

	/**
	 * @param context
	 * @return instance
	 * */
	public static YWLoginControl getInstance(Context context) {
		// Storing the application context rather than the caller's lets this static field outlive
		// the calling screen. It is refreshed on every call, even when the instance already
		// exists.
		mContext = context.getApplicationContext();
		// The instance is created on the first call; later calls return that same object.
		if (instance == null) {
			instance = new YWLoginControl();
		}
		return instance;
	}

	/**
	 * 根据用户名和密码，得到登录结果。
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            原始密码
	 * @return YWLoginReturnInfo 服务器返回的结果
	 * @throws Exception
	 */
	public YWLoginReturnInfo login(String userName, String pwd)
			throws Exception {
		// The credentials are stored before the request so that a later handlerLoginReturn on this
		// result can save them.
		mAccunt = userName;
		mPassword = pwd;
		RequestParams params = new RequestParams();
		params.put("uname", userName);
		params.put("pwd", pwd);
		// Device and channel details come from the YWBaseInfo globals and are sent with every
		// login.
		params.put("id", YWBaseInfo.gAppId);
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		// Network or parse failures propagate to the caller; the asynchronous autoLogin catches
		// them and logs them.
		String result = mHttpService.httpPost(LOGIN_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWLoginReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;
	}

	/**
	 * 根据用户名和密码注册，得到服务器返回的结果。
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            原始密码
	 * @return YWLoginReturnInfo 服务器返回的结果
	 * @throws Exception
	 */
	public YWLoginReturnInfo register(String userName, String pwd)
			throws Exception {
		// register sends the same fields as login to the register endpoint. It only returns the
		// parsed reply and records no user.
		mAccunt = userName;
		mPassword = pwd;
		RequestParams params = new RequestParams();
		params.put("uname", userName);
		params.put("pwd", pwd);
		params.put("id", YWBaseInfo.gAppId);
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		String result = mHttpService.httpPost(REGISTER_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWLoginReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;
	}

	/**
	 * 账号注册
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            原始密码
	 * @param email
	 *            邮箱
	 * @param onRegProcessListener
	 *            注册回调函数，onRegProcessListener有结果返回。
	 * @throws Exception
	 */
	public void ywUserReg(String userName, String pwd, String email,
			final YWCallBackListener.OnRegProcessListener onRegProcessListener) throws Exception {
		mAccunt = userName;
		mPassword = pwd;
		final String ema = email;
		mRegProcessListener = onRegProcessListener;
		// The check only sees the account and password; email is passed through unchecked apart
		// from what the server does.
		int code = YWViewCheckInput.checkCustomRegister(userName, pwd);
		// 将输入检查结果转换为回调的状态码
		switch (code) {
		// Codes outside -7, -6, -4, -3, -1 and 0 (for example -2 or -5) hit the default branch and
		// no callback fires at all.
		case -7:
			onRegProcessListener.finishRegProcess(YWCallBackListener.OnRegProcessListener.CHECK_PWD_NULL_ERROR);
			break;
		case -6:
			onRegProcessListener.finishRegProcess(YWCallBackListener.OnRegProcessListener.CHECK_ACCOUNT_NULL_ERROR);
			break;
		case -4:
			onRegProcessListener.finishRegProcess(YWCallBackListener.OnRegProcessListener.CHECK_EMAIL_FORMAT_ERROR);
			break;
		case -3:
			onRegProcessListener.finishRegProcess(YWCallBackListener.OnRegProcessListener.CHECK_PWD_FORMAT_ERROR);
			break;
		case -1:
			onRegProcessListener.finishRegProcess(YWCallBackListener.OnRegProcessListener.CHECK_ACCOUNT_FORMAT_ERROR);
			break;
		case 0:
			// Only a passing check (code 0) reaches the network. The listener is then called on
			// this worker thread, so a listener that touches views must switch threads itself.
			new Thread() {
				@Override
				public void run() {
					// Unlike register(), only uname, pwd and email are posted, with no device
					// fields.
					RequestParams params = new RequestParams();
					params.put("uname", mAccunt);
					params.put("pwd", mPassword);
					params.put("email", ema);
					// Both start as null, so a failed post or parse leaves ret null and falls
					// through to the -100 callback.
					String result = null;
					YWLoginReturnInfo ret = null;
					try {
						// 调用服务
						result = mHttpService.httpPost(REGISTER_URL, params);
						System.out.println("YWLoginControl:" + result);
						ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
								(ReflectionUtils
										.discoverType(YWLoginReturnInfo.class)),
								result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Status 1 records the user through handlerLoginReturn (null up_username
					// becomes "1"), discards the returned Message and reports REG_SUCCESS. Status
					// -4 means the name is taken. Any other status, or a null ret, reports -100.
					if (ret != null && ret.getStatus() == 1) {
						handlerLoginReturn(ret, "访问网络结果失败。");
						mRegProcessListener
								.finishRegProcess(YWCallBackListener.OnRegProcessListener.REG_SUCCESS);
					} else if (ret != null && ret.getStatus() == -4) {
						mRegProcessListener
								.finishRegProcess(YWCallBackListener.OnRegProcessListener.USER_EXIST);
					} else {
						mRegProcessListener.finishRegProcess(-100);
					}
					System.out.println("YWLoginControl:" + ret);

				};
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 快速注册账号
	 * 
	 * @param onQuickRegProcessListener
	 *            快速注册回调函数，注册成功时有结果返回。
	 * @throws Exception
	 */
	public void quickReg(final YWCallBackListener.OnQuickRegProcessListener onQuickRegProcessListener)
			throws Exception {
		mQuickRegProcessListener = onQuickRegProcessListener;
		// The listener is called from this worker thread, never from the caller's thread.
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("id", YWBaseInfo.gAppId);
				params.put("channel", YWBaseInfo.gChannel);
				params.put("band", YWBaseInfo.gBand);
				params.put("model", YWBaseInfo.gModel);
				params.put("mac", YWBaseInfo.gMacAddress);
				params.put("deviceId", YWBaseInfo.gDeviceId);
				params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
				String result = null;
				// If the post throws, result stays null and the parse below still runs. Any
				// exception there, or any status other than 1, ends at the -100 callback.
				try {
					// 调用服务
					result = mHttpService.httpPost(QUICK_REG_URL, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 生成结果
				YWLoginReturnInfo ret = null;
				try {
					ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
							ReflectionUtils
									.discoverType(YWLoginReturnInfo.class),
							result);
					// A null ret makes this call throw NullPointerException, which the catch below
					// turns into the -100 callback.
					if (ret.getStatus() == 1) {
						// The server generates the account and password, and they must be stored
						// before handlerQuickLoginReturn so the saved user gets them.
						mAccunt = ret.getUname();
						mPassword = ret.getPwd();
						handlerQuickLoginReturn(ret, "注册成功。");
						mQuickRegProcessListener
								.finishRegProcess(YWCallBackListener.OnQuickRegProcessListener.REG_SUCCESS);
						// Returning here is what keeps the failure callback below from also firing
						// after a success.
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				mQuickRegProcessListener.finishRegProcess(-100);

			};
		}.start();

	}

	/**
	 * 快速注册，系统帮忙生成用户名和密码，结果通过登录消息发送
	 * 
	 * @throws Exception
	 */
	public void quickReg() throws Exception {
		// This variant has no listener. The outcome becomes a login Message that sendLoginMessage
		// hands to the global login listener.
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				String result = null;
				try {
					params.put("id", YWBaseInfo.gAppId);
					params.put("channel", YWBaseInfo.gChannel);
					params.put("band", YWBaseInfo.gBand);
					params.put("model", YWBaseInfo.gModel);
					params.put("mac", YWBaseInfo.gMacAddress);
					params.put("deviceId", YWBaseInfo.gDeviceId);
					params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
					// 调用服务
					result = mHttpService.httpPost(QUICK_REG_URL, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 生成登录结果
				try {
					YWLoginReturnInfo ret = null;
					ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils
							.discoverType(YWLoginReturnInfo.class), result);
					Message msg;
					// Success goes through the quick handler, where a null up_username becomes
					// "0". Otherwise handlerLoginReturn maps a null ret to -100 with the fixed
					// text, or maps the server status.
					if (ret != null && ret.getStatus() == 1) {
						mAccunt = ret.getUname();
						mPassword = ret.getPwd();
						msg = handlerQuickLoginReturn(ret, "游客" + mAccunt + "+注册成功。");
					} else
						msg = handlerLoginReturn(ret, "获取登录结果失败。");
					// A Message with what 0 also closes the platform view inside sendLoginMessage.
					sendLoginMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

	}

	/**
	 * 登出服务器
	 * 
	 * @param onLogoutSessionListener
	 *            登出回调
	 */
	public void logoutSession(YWCallBackListener.OnLogoutSessionListener onLogoutSessionListener) {
		mOnLogoutSessionListener = onLogoutSessionListener;
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					// 调用服务
					String LOGOUT_URL = "http://passport.example/?m=appUser&action=logout&sessionid="
							+ YWPlatform.getInstance().ywGetSessionId();
					HttpGet httpGet = new HttpGet(LOGOUT_URL);
					// 获取返回的数据
					DefaultHttpClient client = new DefaultHttpClient();
					YWLoginControl.this.httpResponse = client
							.execute(httpGet);
					// The body is read only on HTTP 200; any other status leaves result null,
					// which later reports LOGOUT_ERROR.
					if (YWLoginControl.this.httpResponse.getStatusLine()
							.getStatusCode() == HttpStatus.SC_OK)
						result = EntityUtils.toString(httpResponse.getEntity());
					client.getConnectionManager().shutdown();
					// The local session is cleared whenever execute returned, whatever the status
					// or body, and before the reply is parsed. It is skipped only if an exception
					// is thrown earlier.
					YWControlCenter.getInstance().clearSession();
					System.out.println("YWLoginControl:" + result);

					// 生成登录结果
					if (result != null) {
						YWLoginReturnInfo ret = null;
						ret = (YWLoginReturnInfo) JsonUtility
								.createStrongObjectFromJSON(ReflectionUtils
										.discoverType(YWLoginReturnInfo.class),
										result);
						System.out.println("YWLoginControl:" + ret);
						// Status 1 is success; any other status is an error, and a null ret throws
						// into the catch, which also reports LOGOUT_ERROR.
						if (ret.getStatus() == 1) {
							mOnLogoutSessionListener
									.finishLogoutProcess(YWCallBackListener.OnLogoutSessionListener.LOGOUT_SUCCESS);
						} else {
							mOnLogoutSessionListener
									.finishLogoutProcess(YWCallBackListener.OnLogoutSessionListener.LOGOUT_ERROR);
						}
					} else {
						mOnLogoutSessionListener
								.finishLogoutProcess(YWCallBackListener.OnLogoutSessionListener.LOGOUT_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mOnLogoutSessionListener.finishLogoutProcess(YWCallBackListener.OnLogoutSessionListener.LOGOUT_ERROR);
				}

			};
		}.start();
	}

	/**
	 * 检测登录状态
	 * 
	 * @param onLoginStatusListener
	 *            检测结果回调
	 */
	public void checkLoginStatus(
			YWCallBackListener.OnLoginStatusListener onLoginStatusListener) {
		mOnLoginStatusListener = onLoginStatusListener;
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				// The current session id from YWPlatform is the only field posted.
				params.put("sessionid", YWPlatform.getInstance()
						.ywGetSessionId());
				String result = null;
				try {
					// 调用服务
					result = mHttpService.httpPost(CHECK_LOGIN_URL, params);
					System.out.println("YWLoginControl:" + result);

					// 生成登录结果
					if (result != null) {
						YWLoginReturnInfo ret = null;
						ret = (YWLoginReturnInfo) JsonUtility
								.createStrongObjectFromJSON(ReflectionUtils
										.discoverType(YWLoginReturnInfo.class),
										result);
						System.out.println("YWLoginControl:" + ret);
						// Only status 1 counts as valid. A null body, another status or any
						// exception all report LOGIN_INVALID through the listener's
						// finishLogoutProcess method.
						if (ret.getStatus() == 1) {
							mOnLoginStatusListener.finishLogoutProcess(YWCallBackListener.OnLoginStatusListener.LOGIN_VALID);
						} else {
							mOnLoginStatusListener.finishLogoutProcess(YWCallBackListener.OnLoginStatusListener.LOGIN_INVALID);
						}
					} else {
						mOnLoginStatusListener.finishLogoutProcess(YWCallBackListener.OnLoginStatusListener.LOGIN_INVALID);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mOnLoginStatusListener.finishLogoutProcess(YWCallBackListener.OnLoginStatusListener.LOGIN_INVALID);
				}

			};
		}.start();
	}

	/**
	 * 用手机号注册账号
	 * 
	 * @param userName
	 *            账号
	 * @param pwd
	 *            密码
	 * @param vCode
	 *            手机验证码
	 * @throws Exception
	 */
	public YWLoginReturnInfo phoneRegister(String userName, String pwd,
			String vCode) throws Exception {
		// Same fields as register plus the SMS code in "code", sent to the phone-registration
		// endpoint.
		mAccunt = userName;
		mPassword = pwd;
		RequestParams params = new RequestParams();
		params.put("uname", userName);
		params.put("pwd", pwd);
		params.put("code", vCode);
		params.put("id", YWBaseInfo.gAppId);
		params.put("channel", YWBaseInfo.gChannel);
		params.put("band", YWBaseInfo.gBand);
		params.put("model", YWBaseInfo.gModel);
		params.put("mac", YWBaseInfo.gMacAddress);
		params.put("deviceId", YWBaseInfo.gDeviceId);
		params.put("deviceOSVersion", YWBaseInfo.gDeviceOSVersion);
		String result = mHttpService.httpPost(PHONEREG_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWLoginReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;
	}

	/**
	 * 通过手机号获取验证码
	 * 
	 * @param userName
	 *            手机号
	 * @throws Exception
	 */
	public YWLoginReturnInfo getPhoneRegCode(String userName) throws Exception {
		// The phone number becomes mAccunt while mPassword keeps its previous value.
		mAccunt = userName;
		RequestParams params = new RequestParams();
		params.put("mobile", userName);
		String result = mHttpService.httpPost(PHONEREG_CODE_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWLoginReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;
	}
	
	/*
	 * @功能：获取手机找回密码验证码
	 * @参数：手机号
	 * @返回：YWLoginReturnInfo
	 * */
	public YWLoginReturnInfo getFindPwdPhoneCode(String phone) throws Exception{
		// Posts to the user-centre host and leaves mAccunt and mPassword unchanged.
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		String result = mHttpService.httpPost(PHONE_FIND_PWD_CODE_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWLoginReturnInfo ret = (YWLoginReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWLoginReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;
	}
	
	
	/*
	 * @功能：手机绑定获取验证码
	 * @参数：手机号（mobile）, uid(member_id)
	 * @返回：YWReturnInfo
	 * */
	public YWReturnInfo getPhoneBindCode(String phoneNumber, String uid) throws Exception{
		// Replies from the binding endpoints are parsed into the plainer YWReturnInfo rather than
		// YWLoginReturnInfo.
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNumber);
		params.put("member_id", uid);
		String result = mHttpService.httpPost(PHONE_BIND_CODE_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;	
		
	}

	/*
	 * @功能：手机解绑获取验证码
	 * @参数: phoneNumber手机号码，uid用户id
	 * */
	public YWReturnInfo getPhoneRelieveCode(String phoneNumber, String uid) throws Exception{
		// Same request shape as getPhoneBindCode, sent to the unbind-code endpoint.
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNumber);
		params.put("member_id", uid);
		String result = mHttpService.httpPost(PHONE_RELIEVE_CODE_URL, params);
		System.out.println("YWLoginControl:" + result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWReturnInfo.class)), result);
		System.out.println("YWLoginControl:" + ret);
		return ret;	
		
	
	}
	/**
	 * 获取接口请求的cookie
	 * @return
	 *            ArrayList<String> cookie集合
	 */

	
	public ArrayList<String> getCookie() throws Exception {
		CookieJar jar = mHttpService.getCookie();
		
		ArrayList<String> list = new ArrayList<String>();
		// A missing jar throws, while an empty jar yields an empty list.
		if (jar == null) {
			throw new IllegalArgumentException("Null cookies");
		}

		Iterator iter = jar.iterator();
		while (iter.hasNext()) {
			Cookie cookie = (Cookie) iter.next();
			// Each cookie becomes one header-style string: name "sid", value "abc" and domain "d"
			// give "sid=abc; domain=d".
			list.add(cookie.getName()+"="+cookie.getValue()+"; domain="+cookie.getDomain()+"");
		}
		 
		return list;

	}
	
	/**
	 * 自动登录
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            原始密码
	 */
	public void autoLogin(final String userName, final String pwd) {
		// 调用服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用服务
				YWLoginReturnInfo ret = null;
				try {
					// A thrown exception is only logged; ret stays null and handlerLoginReturn
					// turns it into a -100 message with the fixed failure text.
					ret = login(userName, pwd);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				Message msg = handlerLoginReturn(ret, "获取登录结果失败。");
				sendLoginMessage(msg);
			}
		}).start();
	}

	/**
	 * 自动登录
	 * 
	 * @param username
	 *            用户名
	 * @param pwd
	 *            原始密码
	 * @param listener
	 *            登陆回调函数
	 */
	public void autoLogin(final String username, final String pwd,
			final YWCallBackListener.OnLoginProcessListener listener) {
		// 调用服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用服务
				YWLoginReturnInfo ret = null;
				try {
					// Follows the same flow as the two-argument overload, and the result goes to
					// the global login listener through sendLoginMessage.
					ret = login(username, pwd);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				Message msg = handlerLoginReturn(ret, "获取登录结果失败。");
				sendLoginMessage(msg);
			}
		}).start();
	}

	/**
	 * 根据登录结果，设置用户信息和待返回的消息。
	 * 
	 * @param info
	 *            服务器返回的登陆信息
	 * @param desc
	 *            描述信息
	 * @return 返回消息
	 */
	public Message handlerLoginReturn(YWLoginReturnInfo info, String desc) {
		Message msg = new Message();
		// -100 is the default outcome, kept for null info and for any server status other than 1,
		// -8 and -2.
		msg.what = -100;
		if (info == null) {
			msg.obj = desc;
		} else {
			// Status 1 gives what 0. up_username decides the tourist flag: null or "0" means
			// tourist, any other number means not. A non-numeric value throws
			// NumberFormatException to the caller.
			if (info.getStatus() == 1) {
				msg.what = 0;
				if (info.getUp_username() != null && Integer.parseInt(info.getUp_username()) != 0) {
					YWBaseInfo.gIsTourist = false;
					// 非游客登录
				} else {
					YWBaseInfo.gIsTourist = true;
					//游客登录
				}
				// Type 1 makes a null up_username default to "1". For example, with a null
				// up_username gIsTourist becomes true while the stored flag is "1".
				handleAfterLoginSuccess(info.getUid(), info.getSessionid(),
						info.getUp_username(),1);
			}
			// Status -8 is passed through unchanged, while status -2 is reported as -9.
			if (info.getStatus() == -8) {
				msg.what = -8;
			}
			if (info.getStatus() == -2) {
				msg.what = -9;
			}
			// Whenever info is present, the server's desc replaces the text, so the desc argument
			// is used only when info is null.
			msg.obj = info.getDesc();
		}
		
		return msg;
	}
	
	/**
	 * quickReg 根据登录结果，设置用户信息和待返回的消息。
	 * 
	 * @param info
	 *            服务器返回的登陆信息
	 * @param desc
	 *            描述信息
	 * @return 返回消息
	 */
	public Message handlerQuickLoginReturn(YWLoginReturnInfo info, String desc) {
		// Same mapping as handlerLoginReturn; the only difference is type 0 below.
		Message msg = new Message();
		msg.what = -100;
		if (info == null) {
			msg.obj = desc;
		} else {
			if (info.getStatus() == 1) {
				msg.what = 0;
				if (info.getUp_username() != null && Integer.parseInt(info.getUp_username()) != 0) {
					YWBaseInfo.gIsTourist = false;
					// 非游客登录
				} else {
					YWBaseInfo.gIsTourist = true;
					//游客登录
				}
				// Type 0 makes a null up_username default to "0" instead of "1".
				handleAfterLoginSuccess(info.getUid(), info.getSessionid(),
						info.getUp_username(), 0);
			}
			if (info.getStatus() == -8) {
				msg.what = -8;
			}
			if (info.getStatus() == -2) {
				msg.what = -9;
			}
			msg.obj = info.getDesc();
		}
		return msg;
	}

	/**
	 * 发送登录消息
	 * 
	 * @param msg
	 *            消息
	 */
	public void sendLoginMessage(Message msg) {
		// 调用结果
		if (YWCallBackListener.mOnLoginProcessListener != null) {
			// The global handler gets the message if one is registered; otherwise the message is
			// dropped.
			YWCallBackListener.mOnLoginProcessListener.sendMessage(msg);
		}

		// 如果是成功，则关闭对话框。
		if (msg.what == 0) {
			YWBaseInfo.setIsExitCallback(false);
			YWChangeCenterView.exitPlatform();
		}

	}

	/**
	 * 登录消息
	 * 
	 * @param what
	 *            消息标记
	 */
	public void sendLoginEmptyMessage(int what) {
		if (YWCallBackListener.mOnLoginProcessListener != null) {
			// Sends only the code, without the text that sendLoginMessage carries in obj.
			YWCallBackListener.mOnLoginProcessListener.sendEmptyMessage(what);
		}
	}

	/**
	 * 登录成功后的操作
	 * 
	 * @param uid
	 *            用户id
	 * @param sessionId
	 *            session
	 * @param flag
	 * 			       服务器返回的 up_username，为空时使用默认值
	 * @param type
	 * 			      大于0时 flag 默认为 "1"，否则默认为 "0"
	 */
	private void handleAfterLoginSuccess(long uid, String sessionId,
			String flag, int type) {
		// Only a null flag is replaced; a non-null up_username is kept as the server sent it.
		if (type > 0) {
			if (flag == null) {
				flag = "1";
			}
		} else {
			if (flag == null) {
				flag = "0";
			}
		}

		// The new user info replaces the global gUserInfo, pairing the server's uid and session
		// with the locally stored mAccunt.
		YWBaseUserInfo info = new YWBaseUserInfo(uid, mAccunt, sessionId, flag);
		YWBaseInfo.gUserInfo = info;
		// Saves the account with mPassword through YWControlCenter, using the context stored by
		// getInstance.
		YWControlCenter.getInstance().addUserInfo(mContext, mAccunt, uid,
				mPassword);
		// Turns on the auto-login preference after every successful login or quick registration
		// that reaches this method.
		ImageUtils.setSharePreferences(mContext,
				"zalbenia_is_auto_login", true);
	
	}
	
	/*<br>说明： 根据手机验证码重置密码。<br>
	 * 参数：authcode 验证码，pwd密码，uid用户id；name、phoneNum 未使用
	 * */
	public YWReturnInfo reEnterPwd(String name, String phoneNum, String authcode,
			String pwd, String uid) throws Exception {
		RequestParams params = new RequestParams();
		params.put("code", authcode);
		params.put("member_id", uid);
		params.put("password", pwd);
		// The reply is parsed into YWReturnInfo. mAccunt and mPassword are not updated, so the
		// saved credentials keep the old password after a reset.
		String result = mHttpService.httpPost(RE_PWD_PHONE, params);
		System.out.println("YWLoginControl:"+result);
		YWReturnInfo ret = (YWReturnInfo) JsonUtility.createStrongObjectFromJSON(
				(ReflectionUtils.discoverType(YWReturnInfo.class)),
				result);
		System.out.println("YWLoginControl:"+ret);
		return ret;
	}
	
	
}
