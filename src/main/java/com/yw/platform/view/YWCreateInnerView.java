/*
 * Maps a view id to a newly built inner screen for the login, registration, payment,
 * account-security, customer-service and news flows. The single static method switches on the id
 * and builds the matching YWFrameInnerView subclass with the given activity. It then copies the
 * current orientation from YWChangeCenterView onto the new view before returning it.
 */
package com.yw.platform.view;

import android.app.Activity;

import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;
import com.yw.platform.view.widget.YWViewID;

/**
 * 根据id创建内置界面
 */

public class YWCreateInnerView {

	/**
	 * 创建内置界面
	 * @param activity
	 * @param id
	 * @return
	 */
	public static YWFrameInnerView createInnerView(Activity activity,int id) {
		// Stays null when the id matches no case, so an unknown id returns null and gets no
		// orientation set.
		YWFrameInnerView newInnerView = null;
		switch (id) {
		case YWViewID.LOGIN_VIEW_ID:
			newInnerView = new YWInnerLoginView(activity);
			break;
		case YWViewID.QUICK_REG_VIEW_ID:
			newInnerView = new YWInnerQuickRegView(activity);
			break;
		case YWViewID.REGISTER_PHONE_VIEW_ID:
			newInnerView = new YWInnerPhoneRegisterView(activity);
			break;
		case YWViewID.REGISTER_CUSTOM_VIEW_ID:
			newInnerView = new YWInnerCustomRegisterView(activity);
			break;
		case YWViewID.LOGIN_FORGET_PASSWORD:
			newInnerView=new YWInnerFindPasswordView(activity);
			break;
		case YWViewID.LOGIN_RE_ENTER_PASSWORD:
			newInnerView=new YWInnerReEnterPasswordView(activity);
			break;
		case YWViewID.WEBVIEW_VIEW_ID:
			newInnerView = new YWInnerWebView(activity);
			break;

			//支付
		case YWViewID.PAY_FOR_COIN_VIEW_ID:
			// Both PAY_FOR_COIN_VIEW_ID and PAY_CENTER_VIEW_ID build a YWInnerPayCenterView, so
			// the two ids open the same screen type.
			newInnerView=new YWInnerPayCenterView(activity);
			break;
		case YWViewID.PAY_CENTER_VIEW_ID:
			newInnerView = new YWInnerPayCenterView(activity);
			break;
		case YWViewID.PAY_ALIPAY_VIEW_ID:
			newInnerView = new YWInnerAlipayView(activity);
			break;		
		case YWViewID.PAY_YB_BAK_VIEW_ID:
			newInnerView = new YWInnerYbBankPayView(activity);
			break;	
		case YWViewID.PAY_Mo9PAY_VIEW_ID:
			newInnerView = new YWInnerMo9PayView(activity);
			break;	
		case YWViewID.PAY_SHENZHOUFU_CARD_VIEW_ID:
			newInnerView = new YWInnerCardPayView(activity);
			break;	
		case YWViewID.PAY_19PAY_VIEW_ID:
			newInnerView = new YWInnerCard19PayView(activity);
			break;	
		case YWViewID.PAY_PASS_VIEW_ID:
			newInnerView = new YWInnerPayPassView(activity);
			break;	
		case YWViewID.YW_PASSWORD_EDIT_VIEW_ID:
			newInnerView=new YWPasswordEdit(activity);
			break;
		case YWViewID.EDIT_USER_INFO_VIEW_ID:
			newInnerView=new YWEditUserInfoView(activity);
			break;
		case YWViewID.USER_SERAUTHENTICATIO_VIEW_ID:
			newInnerView=new YWUserAuthenticatio(activity);
			break;
		case YWViewID.YW_PHONE_BINDING_VIEW_ID:
			newInnerView=new YWPhoneBinding(activity);
			break;	
		case YWViewID.YW_SHOW_PHONE_RELIEVE_VIEW_ID:
			newInnerView=new YWShowPhoneRelieve(activity);
			break;	
		case YWViewID.YW_PHONE_RELIEVE_VIEW_ID:
			newInnerView=new YWPhoneRelieve(activity);
			break;	
		case YWViewID.YW_EMAIL_BINDING_VIEW_ID:
			newInnerView=new YWEmailBinding(activity);
			break;	
		case YWViewID.YW_SHOW_EMAI_VIEW_ID:
			newInnerView=new YWShowEmai(activity);
			break;	
		case YWViewID.YW_EMAI_RELIEVE_VIEW_ID:
			newInnerView=new YWEmailRelieve(activity);
			break;	
		case YWViewID.YW_PASSWORD_PROTECT_SET_VIEW_ID:
			newInnerView=new YWPasswordProtectSet(activity);
			break;	
		case YWViewID.YW_PASSWORD_PROTECT_EDIT_VIEW_ID:
			newInnerView=new YWPasswordProtectEdit(activity);
			break;	
		case YWViewID.EDIT_USERNAME_PASSWORD_VIEW_ID:
			newInnerView=new YWUnameAndPwdEditView(activity);
			break;	

		// The customer-service sub-question, question-list and news ids each map to their own view
		// class.
		case YWViewID.YW_USER_SERVICE_SUB_QUESTION_VIEW_ID:
			newInnerView = new YWInnerUserServiceSubQuesView(activity);
			break;	
		case YWViewID.YW_USER_SERVICE_VIEW_ID:
			newInnerView = new YWInnerQuestionListView(activity);
			break;
		case YWViewID.YW_NEWS_VIEW_ID:
			newInnerView = new YWInnerNewsView(activity);
			break;
		}

		// Orientation is read from YWChangeCenterView when the view is created, so the flag
		// reflects the orientation at that moment.
		if (newInnerView != null) {
			newInnerView.setIsPortrait(YWChangeCenterView.isPortrait());
		}

		// Callers get null for an id with no case and must check for it before using the view.
		return newInnerView;
	}
}
