/*
 * Walks the two registration screens reached from the login screen that LoginScreensBase provides.
 * Custom registration checks the agreement dialog, local form rules and the server's
 * duplicate-name refusal. Phone registration requests a code from PlatformServer, which an SMS
 * broadcast later fills in and submits. A successful registration reports 0 through code(),
 * finishes the centre activity and leaves the new account logged in.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Sdk.click;
import static support.Sdk.pdu;
import static support.Sdk.string;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.nortetix.car.nortetix.R;
import com.yw.platform.YWPlatform;
import com.yw.platform.view.broadcast.YWSMSHookBroadcast;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/** Custom registration (101) and phone registration (100) with the SMS hook. */
public class RegisterScreensTest extends LoginScreensBase {
	/**
	 * Eleven-digit number the server sends codes to; lastCode reads back the code it issued.
	 */
	private static final String PHONE = "13800138000";

	@Test
	public void customRegistrationChecksRegistersAndLogsIn() {
		// taken01 exists beforehand, so the last refused row reaches the server's duplicate check.
		PlatformServer.addAccount("taken01", PWD);
		YWFrameInnerView reg = click(loginScreen(), R.id.yw_account_login_reg);
		assertTrue(reg instanceof YWInnerCustomRegisterView);

		reg.findViewById(R.id.yw_custom_register_agreement_content).performClick();
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(text(agreement.getWindow().getDecorView(), R.id.yw_reg_user_clause_text).startsWith("用户服务协议\n"));
		agreement.findViewById(R.id.yw_user_reg_btn).performClick();
		assertFalse(agreement.isShowing());

		// Rows of account, password and expected toast: empty account, a four-character account,
		// an @ in the name, empty password, two-character password, then the existing name.
		String[][] refused = { { "", PWD, string(R.string.yw_account_null_warning) },
				{ "ab12", PWD, string(R.string.yw_custom_register_account_less) },
				{ "new@user", PWD, string(R.string.check_email_format_error) },
				{ "newuser01", "", string(R.string.yw_pwd_null_warning) },
				{ "newuser01", "12", string(R.string.yw_custom_register_password_less) },
				{ "taken01", PWD, "用户名已存在，请重新输入" } };
		for (String[] r : refused) {
			type(reg, R.id.yw_custom_account_register_account, r[0]);
			type(reg, R.id.yw_custom_account_register_password, r[1]);
			click(reg, R.id.yw_custom_register_button);
			// until is needed because the duplicate-name answer comes back from the server.
			until(() -> r[2].equals(toast()));
		}
		((CheckBox) reg.findViewById(R.id.yw_custom_account_register_is_agree)).setChecked(false);
		type(reg, R.id.yw_custom_account_register_account, "newuser01");
		type(reg, R.id.yw_custom_account_register_password, PWD);
		click(reg, R.id.yw_custom_register_button);
		assertEquals("请确认您已阅读《用户服务协议》", toast());
		assertTrue(codes.isEmpty());

		((CheckBox) reg.findViewById(R.id.yw_custom_account_register_is_agree)).setChecked(true);
		click(reg, R.id.yw_custom_register_button);
		assertEquals(0, code());
		assertTrue(centre.get().isFinishing());
		assertEquals("newuser01", YWPlatform.getInstance().ywGetAccount(game));
		// The SDK's session id must equal the last one the server issued for the new account.
		assertEquals(PlatformServer.lastSessionId("newuser01"), YWPlatform.getInstance().ywGetSessionId());
	}

	@Test
	public void phoneRegistrationWithTheCodeFromSms() {
		YWFrameInnerView reg = click(click(loginScreen(), R.id.yw_account_login_reg), R.id.yw_other_way_to_register);
		assertTrue(reg instanceof YWInnerPhoneRegisterView);
		// An empty number, then a five-digit one, are refused locally before any code request.
		String[][] refused = { { "", string(R.string.yw_phone_number_null) }, { "12345", string(R.string.yw_phone_number_error) } };
		for (String[] r : refused) {
			type(reg, R.id.yw_register_phone_number, r[0]);
			click(reg, R.id.yw_register_authcode_btn);
			assertEquals(r[1], toast());
		}

		type(reg, R.id.yw_register_phone_number, PHONE);
		click(reg, R.id.yw_register_authcode_btn);
		// Waits until the server has issued a code and the progress dialog has closed. The button
		// then counts down and is not clickable.
		until(() -> PlatformServer.lastCode(PHONE) != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(YWPlatform.getInstance().ywGetAccount(game)); // the code's answer logs nobody in
		assertTrue(text(reg, R.id.yw_register_authcode_btn).startsWith("倒计时: "));
		assertFalse(reg.findViewById(R.id.yw_register_authcode_btn).isClickable());

		type(reg, R.id.yw_account_register_password, PWD);
		click(reg, R.id.yw_register_button);
		assertEquals(string(R.string.yw_code_null_warning), toast());
		// A wrong code is rejected by the server and nothing is reported to the game.
		type(reg, R.id.yw_register_authcode, "000000");
		click(reg, R.id.yw_register_button);
		until(() -> "验证码有误".equals(toast()));
		assertTrue(codes.isEmpty());

		// the SMS fills the code field and submits the form
		String smsCode = PlatformServer.lastCode(PHONE);
		// One 3gpp PDU whose text embeds the code. The hook copies the code into the field and
		// submits, so registration completes without a click.
		game.sendBroadcast(new Intent(YWSMSHookBroadcast.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu("您的注册验证码是" + smsCode + "，请勿泄露。") }).putExtra("format", "3gpp"));
		assertEquals(0, code());
		assertEquals(smsCode, text(reg, R.id.yw_register_authcode));
		assertTrue(centre.get().isFinishing());
		assertEquals(PHONE, YWPlatform.getInstance().ywGetAccount(game));
	}
}
