/*
 * Drives the forgotten-password flow from the login screen against PlatformServer, checking each
 * refusal toast before the step that is accepted. The phone test goes from the find screen's phone
 * page through the code request and the code check to the re-enter screen. It then shows that the
 * old password is refused and the new one logs in. The email test registers with an address,
 * switches the find screen to its email page and checks that the sent-mail dialog names that
 * address and closes. Setup, the listener and the login helpers come from LoginScreensBase.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Sdk.click;
import static support.Sdk.reg;
import static support.Sdk.shown;
import static support.Sdk.string;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.app.Dialog;
import android.view.View;

import com.nortetix.car.nortetix.R;
import com.yw.platform.YWPlatform;
import com.yw.platform.control.YWLoginControl;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import support.Sdk;

/** Find password (1010) by phone, then reset it (1011), and by email. */
public class FindPasswordTest extends LoginScreensBase {
	/**
	 * PHONE is bound to USER only in the phone test; EMAIL is attached at registration in the
	 * email test, and the malformed and foreign addresses there are checked against it.
	 */
	private static final String PHONE = "13900139000", EMAIL = "player01@mail.example";

	@Test
	public void byPhoneResetsThePasswordForLogin() throws Exception {
		// PlatformServer must know the account and its bound phone before the screens send their
		// first request.
		PlatformServer.addAccount(USER, PWD);
		PlatformServer.bindPhone(USER, PHONE);
		// loginScreen passes through quick registration to the login screen; click returns the
		// screen shown after the link.
		YWFrameInnerView screen = click(loginScreen(), R.id.yw_login_forget_password);
		assertTrue(screen instanceof YWInnerFindPasswordView);
		// The email page reuses ids such as yw_find_account_edit, so every lookup below starts
		// from this page rather than the whole screen.
		View find = (View) screen.findViewById(R.id.yw_find_phone_number).getParent(); // the pager's phone page

		type(find, R.id.yw_find_account_edit, "stranger1");
		click(find, R.id.yw_find_authcode_btn);
		// With no phone typed, the code request is refused before any request is sent, so the
		// toast can be read at once without waiting.
		assertEquals(string(R.string.yw_phone_number_null), toast());
		type(find, R.id.yw_find_phone_number, PHONE);
		click(find, R.id.yw_find_authcode_btn);
		// The phone is bound to USER, not stranger1, so the server refuses the pair; that toast
		// arrives asynchronously, hence the polling.
		until(() -> "账号与手机号码不匹配".equals(toast()));
		type(find, R.id.yw_find_account_edit, USER);
		click(find, R.id.yw_find_authcode_btn);
		// Once account and phone match, PlatformServer records a code for PHONE, and the button
		// switches to a countdown label.
		until(() -> PlatformServer.lastCode(PHONE) != null);
		assertTrue(text(find, R.id.yw_find_authcode_btn).startsWith("倒计时: "));

		click(find, R.id.yw_find_next_button);
		assertEquals(string(R.string.yw_code_null_warning), toast());
		// A code that was never issued reaches the server and comes back as an error toast.
		type(find, R.id.yw_find_authcode, "000000");
		click(find, R.id.yw_find_next_button);
		until(() -> "验证码错误".equals(toast()));
		type(find, R.id.yw_find_authcode, PlatformServer.lastCode(PHONE));
		find.findViewById(R.id.yw_find_next_button).performClick();
		// The move to the re-enter screen happens after the server's answer, so the test waits for
		// it.
		until(() -> shown() instanceof YWInnerReEnterPasswordView);

		YWFrameInnerView reset = shown();
		// the screen resumes with newer data: a fresh code, so the first one no longer holds
		YWTransferInfo fresh = new YWTransferInfo(1011);
		// The uid is taken from the transfer info that the find screen left under 1011 before a
		// second code is requested, and lastCode is read after that request, so authcode carries
		// the newest code; resume(true, 1011) then makes the screen read this info.
		fresh.addElement("uid", YWChangeCenterView.getTransferInfo(1011).getValueByKey("uid"));
		YWLoginControl.getInstance(game).getFindPwdPhoneCode(PHONE);
		fresh.addElement("account", USER);
		fresh.addElement("phone", PHONE);
		fresh.addElement("authcode", PlatformServer.lastCode(PHONE));
		YWChangeCenterView.addTransferInfo(fresh);
		((YWInnerReEnterPasswordView) reset).resume(true, 1011);
		type(reset, R.id.yw_find_input_pwd, "newpass99");
		type(reset, R.id.yw_find_input_pwd_again, "newpass98");
		click(reset, R.id.yw_find_submit_button);
		// Two different entries are refused locally, before any request.
		assertEquals(string(R.string.yw_input_password_different), toast());
		type(reset, R.id.yw_find_input_pwd_again, "newpass99");
		click(reset, R.id.yw_find_submit_button);
		until(() -> "修改密码成功,请牢记您的密码".equals(toast()));

		// The old password now gets -9, the same result a wrong password gets on the login screen.
		assertEquals(-9, Sdk.login(game, USER, PWD));
		login(USER, "newpass99");
	}

	@Test
	public void byEmailSendsTheMail() throws Exception {
		// Registering with EMAIL gives the account the address that the mail page checks against,
		// and also leaves a login history.
		assertEquals(0, reg(game, USER, PWD, EMAIL));
		YWPlatform.getInstance().setAutoLogin(game, false); // with the history: the login screen
		YWPlatform.getInstance().ywLogin(game, listener);
		YWFrameInnerView find = click(open(), R.id.yw_login_forget_password);
		// text2 switches the pager to the email page, so the parent of yw_find_email found next is
		// that page.
		find.findViewById(R.id.text2).performClick();
		View page = (View) find.findViewById(R.id.yw_find_email).getParent();

		type(page, R.id.yw_find_account_edit, USER);
		type(page, R.id.yw_find_email, "player01@mail");
		click(page, R.id.yw_find_pwd_email_button);
		// An address that fails the local format check is refused before any request.
		assertEquals(string(R.string.check_email_format_error), toast());
		type(page, R.id.yw_find_email, "other@mail.example");
		click(page, R.id.yw_find_pwd_email_button);
		// A well-formed address that was not registered for USER is refused by the server.
		until(() -> "账号与邮箱不匹配".equals(toast()));
		type(page, R.id.yw_find_email, EMAIL);
		click(page, R.id.yw_find_pwd_email_button);
		// The wait only ends once the latest dialog contains yw_user_reg_btn, so any other dialog
		// shown in between does not end it.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yw_user_reg_btn) != null);
		Dialog sent = ShadowDialog.getLatestDialog();
		assertTrue(text(sent.getWindow().getDecorView(), R.id.yw_reg_user_clause_text).contains(EMAIL));
		// The dialog's button dismisses it.
		sent.findViewById(R.id.yw_user_reg_btn).performClick();
		assertTrue(!sent.isShowing());
	}
}
