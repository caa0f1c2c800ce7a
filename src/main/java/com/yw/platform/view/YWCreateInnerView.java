package com.yw.platform.view;

import android.app.Activity;

import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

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
		// Stays null for any id not listed below, so an unknown id makes this method return null
		// and the caller must handle that.
		YWFrameInnerView newInnerView = null;
		switch (id) {
		case 10:
			newInnerView = new YWInnerLoginView(activity);
			break;
		case 20:
			newInnerView = new YWInnerQuickRegView(activity);
			break;
		case 100:
			newInnerView = new YWInnerPhoneRegisterView(activity);
			break;
		case 101:
			newInnerView = new YWInnerCustomRegisterView(activity);
			break;
		case 1010:
			newInnerView=new YWInnerFindPasswordView(activity);
			break;
		case 1011:
			newInnerView=new YWInnerReEnterPasswordView(activity);
			break;
		case 601:
			newInnerView = new YWInnerWebView(activity);
			break;

			//支付
		case 9001:
			newInnerView=new YWInnerPayCenterView(activity);
			break;
		// 9001 and 9002 both build the pay center view.
		case 9002:
			newInnerView = new YWInnerPayCenterView(activity);
			break;
		case 9003:
			newInnerView = new YWInnerAlipayView(activity);
			break;		
		case 9052:
			newInnerView = new YWInnerYbBankPayView(activity);
			break;	
		case 9054:
			newInnerView = new YWInnerMo9PayView(activity);
			break;	
		case 9050:
			newInnerView = new YWInnerCardPayView(activity);
			break;	
		case 9053:
			newInnerView = new YWInnerCard19PayView(activity);
			break;	
		case 9070:
			newInnerView = new YWInnerPayPassView(activity);
			break;	
		case 710:
			newInnerView=new YWPasswordEdit(activity);
			break;
		case 700:
			newInnerView=new YWEditUserInfoView(activity);
			break;
		case 701:
			newInnerView=new YWUserAuthenticatio(activity);
			break;
		case 702:
			newInnerView=new YWPhoneBinding(activity);
			break;	
		case 703:
			newInnerView=new YWShowPhoneRelieve(activity);
			break;	
		case 704:
			newInnerView=new YWPhoneRelieve(activity);
			break;	
		case 705:
			newInnerView=new YWEmailBinding(activity);
			break;	
		case 706:
			newInnerView=new YWShowEmai(activity);
			break;	
		case 707:
			newInnerView=new YWEmailRelieve(activity);
			break;	
		case 708:
			newInnerView=new YWPasswordProtectSet(activity);
			break;	
		case 709:
			newInnerView=new YWPasswordProtectEdit(activity);
			break;	
		case 711:
			newInnerView=new YWUnameAndPwdEditView(activity);
			break;	

		case 713:
			newInnerView = new YWInnerUserServiceSubQuesView(activity);
			break;	
		case 712:
			newInnerView = new YWInnerQuestionListView(activity);
			break;
		case 715:
			newInnerView = new YWInnerNewsView(activity);
			break;
		}

		// The orientation is read once, when the view is built. The null check lets unknown ids
		// pass through without failing here.
		if (newInnerView != null) {
			newInnerView.setIsPortrait(YWChangeCenterView.isPortrait());
		}

		return newInnerView;
	}
}
