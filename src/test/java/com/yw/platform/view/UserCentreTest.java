/*
 * Exercises the account centre and its sub-screens on top of UserCentreBase. openCentre logs in,
 * presses the demo game's button, and waits in centre() for the user-info fetch to finish. Each
 * sub-screen is opened from a row of the centre and awaited with next(). On success the SDK shows
 * the centre again as a new view, which centre(old) awaits before the test reads masked values
 * from it. toastAfterClick reads the toast a click produces, waiting for it whether it is raised
 * locally or after a server answer.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Sdk.quickReg;
import static support.Sdk.shown;
import static support.Sdk.string;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.app.Dialog;
import android.view.View;

import com.nortetix.car.nortetix.R;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import support.Sdk;

/** The account centre (700) and the screens it leads to (701-711), opened as the SDK opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends UserCentreBase {

	/** Logs in and opens the centre with the demo game's button. */
	private YWEditUserInfoView openCentre() {
		login();
		game.findViewById(R.id.edit_user_info).performClick();
		// open also checks that the requested view id is 700; centre(null) accepts any centre view
		// that appears.
		open(game, 700);
		return centre(null);
	}

	/** Taps a row of the question dialog that a tap on the question row opened. */
	private static void pickQuestion(View screen, int rowId, int questionId) {
		// The row opens a dialog; tapping a question must close it.
		screen.findViewById(rowId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(questionId).performClick();
		assertFalse(d.isShowing());
	}

	/** Sets password question 2 with its answer through 708 and returns the reopened centre. */
	private static YWEditUserInfoView setQuestion(YWEditUserInfoView c) {
		// After saving, centre(set) waits for the centre view that replaces the set screen.
		c.findViewById(R.id.password_protect_set_img).performClick();
		YWPasswordProtectSet set = next(c, YWPasswordProtectSet.class);
		pickQuestion(set, R.id.yw_pwd_protect_layout, R.id.yw_father_name);
		assertEquals(string(R.string.father_name), text(set, R.id.yw_pwd_que_item));
		type(set, R.id.yw_pwd_answer, "老王");
		set.findViewById(R.id.yw_set_pwd_protect_btn).performClick();
		return centre(set);
	}

	@Test
	public void centreNeedsLoginAndShowsTheNetworkErrorPanelOffline() {
		// Both entry points refuse with -106 before login.
		assertEquals(-106, YWPlatform.getInstance().ywEditUserInfo(game));
		assertEquals(-106, YWPlatform.getInstance().ywEditUser(game, null));
		login();
		// With the server stopped, the centre's user-info fetch fails, so the error panel shows
		// instead of the info. After restart, the retry button fetches again and a new centre view
		// replaces the old one.
		PlatformServer.stop();
		game.findViewById(R.id.edit_user_info).performClick();
		open(game, 700);
		YWEditUserInfoView c = centre(null);
		assertEquals(View.VISIBLE, c.findViewById(R.id.yw_network_error).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.yw_show_user_info).getVisibility());

		PlatformServer.start();
		c.findViewById(R.id.yw_network_btn).performClick();
		c = centre(c);
		assertEquals(View.GONE, c.findViewById(R.id.yw_network_error).getVisibility());
		assertEquals(USER, text(c, R.id.yw_user_id));
	}

	@Test
	public void centreShowsTheAccountAndItsMaskedPhone() {
		// The bound number 13812345678 must show as seven stars followed by its last four digits.
		PlatformServer.bindPhone(USER, "13812345678");
		YWEditUserInfoView c = openCentre();
		assertEquals(USER, text(c, R.id.yw_user_id));
		assertEquals("*******5678", text(c, R.id.yw_phone_binding_show));
		assertEquals(string(R.string.not_binding), text(c, R.id.yw_emai_binding_show));
		assertEquals(string(R.string.not_authentication), text(c, R.id.yw_not_authentication));
		for (int id : new int[] { 703, 706 }) { // no link leads to these two; they open by id
			YWChangeCenterView.toShowNextView(id, null);
			// A child count above zero means the screen has built its content.
			assertTrue(shown().getChildCount() > 0);
		}
	}

	@Test
	public void realNameAuthenticationChecksTheIdCardThenShowsTheMaskedData() {
		YWEditUserInfoView c = openCentre();
		c.findViewById(R.id.yw_user_authentication_img).performClick();
		YWUserAuthenticatio auth = next(c, YWUserAuthenticatio.class);
		// An empty name is refused first. Then a 13-character id fails the length check, month 13
		// fails check_id_card_m_reeoe, and a number differing from the accepted one only in its
		// last character fails as invalid.
		assertEquals(string(R.string.check_true_name_null_error), toastAfterClick(auth, R.id.yw_authentication_btn));
		type(auth, R.id.yw_true_name, "张三");
		type(auth, R.id.yw_id_card, "1101051949123");
		assertEquals(string(R.string.check_id_card_length_error), toastAfterClick(auth, R.id.yw_authentication_btn));
		type(auth, R.id.yw_id_card, "110105194913310021");
		assertEquals(string(R.string.check_id_card_m_reeoe), toastAfterClick(auth, R.id.yw_authentication_btn));
		type(auth, R.id.yw_id_card, "110105194912310021");
		assertEquals(string(R.string.check_id_card_invalid), toastAfterClick(auth, R.id.yw_authentication_btn));

		// Sex is picked and a valid id typed. With the server down, submitting gets the
		// network-error toast.
		pickQuestion(auth, R.id.yw_sex_layout, R.id.yw_sex_male);
		assertEquals(string(R.string.sex_male), text(auth, R.id.yw_sex_item));
		type(auth, R.id.yw_id_card, "11010519491231002X");
		PlatformServer.stop();
		assertEquals("网络异常,请稍后重试", toastAfterClick(auth, R.id.yw_authentication_btn));
		PlatformServer.start();
		auth.findViewById(R.id.yw_authentication_btn).performClick();
		c = centre(auth);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		// The name is shown as its first character plus two stars, and the id as its birth year
		// 1949 with month and day masked.
		assertEquals("张**", text(c, R.id.yw_user_name));
		assertEquals("1949-**-**", text(c, R.id.yw_sdzNo));
		assertEquals(string(R.string.sex_male), text(c, R.id.yw_gender));
		assertEquals(string(R.string.yes_authentication), text(c, R.id.yw_not_authentication));
		// Once authenticated, the row refuses to reopen the screen.
		assertEquals("身份已认证,不可再次修改", toastAfterClick(c, R.id.yw_user_authentication_img));
	}

	@Test
	public void phoneIsBoundWithACodeAndUnboundWithCodeAndPassword() {
		YWEditUserInfoView c = openCentre();
		c.findViewById(R.id.yw_phone_binding_img).performClick();
		YWPhoneBinding bind = next(c, YWPhoneBinding.class);
		// An empty number is refused before any request. With a number, the server sends a code
		// and the button starts a countdown and stops being clickable.
		assertEquals(string(R.string.yw_phone_number_null), toastAfterClick(bind, R.id.yw_phone_authcode_btn));
		type(bind, R.id.yw_phone_number, "13812345678");
		assertEquals("验证码已发送", toastAfterClick(bind, R.id.yw_phone_authcode_btn));
		assertTrue(text(bind, R.id.yw_phone_authcode_btn).startsWith("倒计时: "));
		assertFalse(bind.findViewById(R.id.yw_phone_authcode_btn).isClickable());
		type(bind, R.id.yw_phone_authcode, "99999");
		assertEquals("验证码错误", toastAfterClick(bind, R.id.yw_phone_binding_button));
		// The code the server issued for this number completes binding.
		type(bind, R.id.yw_phone_authcode, PlatformServer.lastCode("13812345678"));
		bind.findViewById(R.id.yw_phone_binding_button).performClick();
		c = centre(bind);
		assertEquals("*******5678", text(c, R.id.yw_phone_binding_show));

		// With a phone bound, the same row opens the unbind screen. It shows the number read-only
		// and needs a fresh code and the account password.
		c.findViewById(R.id.yw_phone_binding_img).performClick();
		YWPhoneRelieve relieve = next(c, YWPhoneRelieve.class);
		assertEquals("13812345678", text(relieve, R.id.yw_phone_number));
		assertFalse(relieve.findViewById(R.id.yw_phone_number).isEnabled());
		assertEquals("验证码已发送", toastAfterClick(relieve, R.id.yw_phone_authcode_btn));
		type(relieve, R.id.yw_phone_authcode, PlatformServer.lastCode("13812345678"));
		assertEquals(string(R.string.yw_pwd_null_error), toastAfterClick(relieve, R.id.yw_phone_binding_button));
		type(relieve, R.id.yw_comm_password, "wrong01");
		assertEquals("密码错误", toastAfterClick(relieve, R.id.yw_phone_binding_button));
		type(relieve, R.id.yw_comm_password, PWD);
		relieve.findViewById(R.id.yw_phone_binding_button).performClick();
		c = centre(relieve);
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.not_binding), text(c, R.id.yw_phone_binding_show));
	}

	@Test
	public void emailIsBoundThenChangedWithThePasswordQuestionsAnswer() {
		YWEditUserInfoView c = openCentre();
		c.findViewById(R.id.yw_emai_binding_img).performClick();
		YWEmailBinding bind = next(c, YWEmailBinding.class);
		// A string without @ fails the format check.
		type(bind, R.id.yw_email_input, "player.mail.example");
		assertEquals("邮箱格式不正确", toastAfterClick(bind, R.id.yw_email_bingding));
		type(bind, R.id.yw_email_input, "player@mail.example");
		bind.findViewById(R.id.yw_email_bingding).performClick();
		c = centre(bind);
		// Masking keeps the last two characters of the local part. player becomes four stars plus
		// er, new becomes one star plus ew, and the one-letter n stays as typed.
		assertEquals("****er@mail.example", text(c, R.id.yw_emai_binding_show));

		// no password question yet: a dialog asks for one instead of opening 707
		c.findViewById(R.id.yw_emai_binding_img).performClick();
		// The dialog's button closes it and leaves the same centre view on screen.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.yw_user_reg_btn).performClick();
		assertFalse(d.isShowing());
		assertTrue(shown() == c);

		// Once a question is set, the row opens the change-email screen, which shows the stored
		// question and needs its answer.
		c = setQuestion(c);
		c.findViewById(R.id.yw_emai_binding_img).performClick();
		YWEmailRelieve edit = next(c, YWEmailRelieve.class);
		assertEquals(string(R.string.old_pwd_protect) + string(R.string.father_name), text(edit, R.id.pwd_answer_str));
		type(edit, R.id.yw_new_email, "new@mail.example");
		assertEquals(string(R.string.check_pwd_answer_null_error), toastAfterClick(edit, R.id.yw_email_relieve_btn));
		type(edit, R.id.yw_new_pwd_answer, "老李");
		// A wrong answer is refused by the server.
		assertEquals("密保答案错误", toastAfterClick(edit, R.id.yw_email_relieve_btn));
		type(edit, R.id.yw_new_pwd_answer, "老王");
		edit.findViewById(R.id.yw_email_relieve_btn).performClick();
		c = centre(edit);
		assertEquals("*ew@mail.example", text(c, R.id.yw_emai_binding_show));
		c.findViewById(R.id.yw_emai_binding_img).performClick(); // a one-letter name has nothing to hide
		edit = next(c, YWEmailRelieve.class);
		type(edit, R.id.yw_new_email, "n@mail.example");
		type(edit, R.id.yw_new_pwd_answer, "老王");
		edit.findViewById(R.id.yw_email_relieve_btn).performClick();
		c = centre(edit);
		assertEquals("n@mail.example", text(c, R.id.yw_emai_binding_show));
	}

	@Test
	public void passwordQuestionIsSetThenChanged() {
		YWEditUserInfoView c = openCentre();
		c.findViewById(R.id.password_protect_set_img).performClick();
		YWPasswordProtectSet set = next(c, YWPasswordProtectSet.class);
		// The set screen refuses with no question chosen, then with no answer typed.
		assertEquals(string(R.string.check_pwd_que_null_error), toastAfterClick(set, R.id.yw_set_pwd_protect_btn));
		pickQuestion(set, R.id.yw_pwd_protect_layout, R.id.yw_father_name);
		assertEquals(string(R.string.check_pwd_answer_null_error), toastAfterClick(set, R.id.yw_set_pwd_protect_btn));
		type(set, R.id.yw_pwd_answer, "老王");
		set.findViewById(R.id.yw_set_pwd_protect_btn).performClick();
		c = centre(set);
		assertEquals(string(R.string.yes_set), text(c, R.id.yw_password_protect_set_show));

		c.findViewById(R.id.password_protect_set_img).performClick();
		YWPasswordProtectEdit edit = next(c, YWPasswordProtectEdit.class);
		assertEquals(string(R.string.old_pwd_protect) + string(R.string.father_name), text(edit, R.id.yw_old_pwd_protect));
		// An empty old answer is refused first. A wrong old answer fails at the server even with
		// the new question and answer filled.
		assertEquals(string(R.string.check_old_pwd_answer_null_error), toastAfterClick(edit, R.id.yw_edit_pwd_protect_btn));
		type(edit, R.id.yw_old_pwd_answer, "老李");
		pickQuestion(edit, R.id.yw_pwd_protect_layout, R.id.yw_best_friend);
		type(edit, R.id.yw_new_pwd_answer, "小明");
		assertEquals("原密保答案错误", toastAfterClick(edit, R.id.yw_edit_pwd_protect_btn));
		type(edit, R.id.yw_old_pwd_answer, "老王");
		edit.findViewById(R.id.yw_edit_pwd_protect_btn).performClick();
		c = centre(edit);
		c.findViewById(R.id.password_protect_set_img).performClick();
		edit = next(c, YWPasswordProtectEdit.class);
		// The reopened edit screen names best_friend as the stored question, so the change was
		// saved.
		assertEquals(string(R.string.old_pwd_protect) + string(R.string.best_friend), text(edit, R.id.yw_old_pwd_protect));
	}

	@Test
	public void passwordChangeChecksTheFormAndTheNewPasswordLogsIn() {
		YWEditUserInfoView c = openCentre();
		c.findViewById(R.id.edit_password_layout).performClick();
		YWPasswordEdit edit = next(c, YWPasswordEdit.class);
		// Checks run in this order: empty old password, then new and confirm mismatch, both
		// locally, then wrong old password at the server.
		assertEquals(string(R.string.check_old_pwd_null_error), toastAfterClick(edit, R.id.yw_pwd_button));
		type(edit, R.id.yw_old_pwd, "wrong01");
		type(edit, R.id.yw_new_pwd, "newpass01");
		type(edit, R.id.yw_confirm_pwd, "newpass02");
		assertEquals(string(R.string.check_pwd_mismatch_error), toastAfterClick(edit, R.id.yw_pwd_button));
		type(edit, R.id.yw_confirm_pwd, "newpass01");
		assertEquals("原密码错误", toastAfterClick(edit, R.id.yw_pwd_button));
		type(edit, R.id.yw_old_pwd, PWD);
		edit.findViewById(R.id.yw_pwd_button).performClick();
		centre(edit);
		assertEquals("修改密码成功,请牢记您的密码", ShadowToast.getTextOfLatestToast());

		// Logging out with LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG forces a real login. The old password
		// then fails with -9 and the new one returns 0.
		YWPlatform.getInstance().ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		assertEquals(-9, Sdk.login(game.getApplication(), USER, PWD));
		assertEquals(0, Sdk.login(game.getApplication(), USER, "newpass01"));
	}

	@Test
	public void bindAccountSavesTheNewNameAndPasswordAndClosesThePlatform() throws Exception {
		// quickReg creates a tourist account; its login completes asynchronously, hence until.
		assertEquals(0, quickReg(game));
		until(() -> YWPlatform.getInstance().isLogined(game));
		assertTrue(YWPlatform.getInstance().ywGetUserIsTourist());
		// Starts at 1, so a missing callback cannot pass for the 0 success code.
		final int[] edited = { 1 };
		assertEquals(0, YWPlatform.getInstance().ywBindAccount(game, new YWCallBackListener.OnEditUserProcessListener() {
			@Override
			public void finishEditProcess(int c) {
				edited[0] = c;
			}
		}));
		// ywBindAccount asks for view 711, the name-and-password screen.
		YWFrameInnerView edit = open(game, 711);
		assertTrue(edit instanceof YWUnameAndPwdEditView);
		type(edit, R.id.yw_new_username, "newname01");
		type(edit, R.id.yw_new_pwd, "newpass01");
		// An empty confirmation, then a mismatch, are refused before any request.
		assertEquals(string(R.string.check_confirmpwd_pwd_null_error), toastAfterClick(edit, R.id.yw_pwd_button));
		type(edit, R.id.yw_confirm_pwd, "newpass02");
		assertEquals(string(R.string.check_pwd_mismatch_error), toastAfterClick(edit, R.id.yw_pwd_button));
		type(edit, R.id.yw_confirm_pwd, "newpass01");
		// Success toasts and calls back 0. It also finishes the activity, clears tourist state,
		// and renames both the current account and the first history entry.
		assertEquals(string(R.string.yw_new_username_edit_success), toastAfterClick(edit, R.id.yw_pwd_button));
		assertEquals(0, edited[0]);
		assertTrue(platform.get().isFinishing());
		assertFalse(YWPlatform.getInstance().ywGetUserIsTourist());
		assertEquals("newname01", YWPlatform.getInstance().ywGetAccount(game));
		assertEquals("newname01", YWControlCenter.getInstance().getHistoryLoginInfo(game).get(0).getName());

		// The new name and password must log in after a logout that resets auto-login.
		YWPlatform.getInstance().ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, game);
		assertEquals(0, Sdk.login(game.getApplication(), "newname01", "newpass01"));
	}
}
