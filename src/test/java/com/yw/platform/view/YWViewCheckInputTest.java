/*
 * Pins the int codes that YWViewCheckInput's static checks return, with one assertArrayEquals per
 * group of checks. 0 means the input passes, and each negative value names the field that failed.
 * Each expected array lines up position for position with the calls below it, so a new case must
 * extend both arrays at the same index. Cases where more than one field is bad show which check
 * runs first: two empty card fields give the card-number code.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yw.platform.view.assist.YWViewCheckInput;

import org.junit.Test;

/** The codes each check gives, as the screens' switch statements and ywUserReg map them. */
public class YWViewCheckInputTest {

	@Test
	public void accountAndPasswordChecks() {
		// An e-mail address is accepted as a login account. An empty account gives -6, while
		// "abc12" (five characters) and an account containing a space both give -1. An empty
		// password gives -7. -3 covers both the five-character "12345" and "abc!def", while the
		// six-character "secret" passes.
		assertArrayEquals(new int[] {0, 0, -6, -1, -1, -7, -3, -3}, new int[] {
				YWViewCheckInput.checkLogin("demo_user121", "demo_password"),
				YWViewCheckInput.checkLogin("me@mail.example.com", "secret"),
				YWViewCheckInput.checkLogin("", "secret"),
				YWViewCheckInput.checkLogin("abc12", "secret"),
				YWViewCheckInput.checkLogin("has space1", "secret"),
				YWViewCheckInput.checkLogin("player1", ""),
				YWViewCheckInput.checkLogin("player1", "12345"),
				YWViewCheckInput.checkLogin("player1", "abc!def")});
		// Unlike login, an e-mail-like account gives -4 here. "abc" gives -1, and a 21-character
		// password gives -3.
		assertArrayEquals(new int[] {0, -6, -4, -1, -7, -3}, new int[] {
				YWViewCheckInput.checkCustomRegister("player1", "secret"),
				YWViewCheckInput.checkCustomRegister("", "secret"),
				YWViewCheckInput.checkCustomRegister("me@mail", "secret"),
				YWViewCheckInput.checkCustomRegister("abc", "secret"),
				YWViewCheckInput.checkCustomRegister("player1", ""),
				YWViewCheckInput.checkCustomRegister("player1", "12345678901234567890x")});
		// An empty confirmation gives -7. Matching five-character passwords give -3, so the length
		// rule applies here too. Two passwords that differ give -2.
		assertArrayEquals(new int[] {0, -7, -3, -2}, new int[] {
				YWViewCheckInput.checkReEnterPwd("secret1", "secret1"),
				YWViewCheckInput.checkReEnterPwd("secret1", ""),
				YWViewCheckInput.checkReEnterPwd("short", "short"),
				YWViewCheckInput.checkReEnterPwd("secret1", "secret2")});
		// Each field has its own code: empty old -23, empty new -24, empty confirmation -25, new
		// too short -26, confirmation too short -27, mismatch -28. The three-character old
		// password "old" passes, so only the new password and its confirmation meet the length
		// rule.
		assertArrayEquals(new int[] {0, -23, -24, -25, -26, -27, -28}, new int[] {
				YWViewCheckInput.checkEditPwd("old", "secret1", "secret1"),
				YWViewCheckInput.checkEditPwd("", "secret1", "secret1"),
				YWViewCheckInput.checkEditPwd("old", "", "secret1"),
				YWViewCheckInput.checkEditPwd("old", "secret1", ""),
				YWViewCheckInput.checkEditPwd("old", "123", "secret1"),
				YWViewCheckInput.checkEditPwd("old", "secret1", "123"),
				YWViewCheckInput.checkEditPwd("old", "secret1", "secret2")});
	}

	@Test
	public void phoneCodeAndEmailChecks() {
		// Eleven digits beginning 13 pass; a leading 12 fails, and so do ten digits.
		assertTrue(YWViewCheckInput.isMobileNO("13800138000"));
		assertFalse(YWViewCheckInput.isMobileNO("12800138000"));
		assertFalse(YWViewCheckInput.isMobileNO("1380013800"));
		// An empty phone gives -5 and an empty code -8. A code with a letter and a three-digit
		// code both give -9. The password codes -7 and -3 match those of login.
		assertArrayEquals(new int[] {0, -5, -8, -9, -9, -7, -3}, new int[] {
				YWViewCheckInput.checkPhoneRegister("13800138000", "123456", "secret"),
				YWViewCheckInput.checkPhoneRegister("", "123456", "secret"),
				YWViewCheckInput.checkPhoneRegister("13800138000", "", "secret"),
				YWViewCheckInput.checkPhoneRegister("13800138000", "12a456", "secret"),
				YWViewCheckInput.checkPhoneRegister("13800138000", "123", "secret"),
				YWViewCheckInput.checkPhoneRegister("13800138000", "123456", ""),
				YWViewCheckInput.checkPhoneRegister("13800138000", "123456", "123")});
		// A ten-digit number starting with 2 gives -5. A four-digit code passes but a nine-digit
		// one gives -9. checkPhoneRelieve with an empty third argument gives -7.
		assertArrayEquals(new int[] {0, -5, -8, -9, -7}, new int[] {
				YWViewCheckInput.checkPhoneBind("13800138000", "1234"),
				YWViewCheckInput.checkPhoneBind("2380013800", "1234"),
				YWViewCheckInput.checkPhoneBind("13800138000", ""),
				YWViewCheckInput.checkPhoneBind("13800138000", "123456789"),
				YWViewCheckInput.checkPhoneRelieve("13800138000", "1234", "")});
		assertArrayEquals(new int[] {0, -6, -1, -5, -8, 0, -4}, new int[] {
				YWViewCheckInput.checkFindPass("player1", "13800138000", "1234"),
				YWViewCheckInput.checkFindPass("", "13800138000", "1234"),
				YWViewCheckInput.checkFindPass("pl", "13800138000", "1234"),
				YWViewCheckInput.checkFindPass("player1", "1380013", "1234"),
				YWViewCheckInput.checkFindPass("player1", "13800138000", ""),
				YWViewCheckInput.checkFindPass("player1", "a@b.cn"),
				YWViewCheckInput.checkFindPass("player1", "a@b")});
		// An empty address and one without @ share -4. The two-argument form with an empty second
		// value gives -29.
		assertArrayEquals(new int[] {0, -4, -4, -29}, new int[] {
				YWViewCheckInput.checkEmail("a.b@mail.example.com"),
				YWViewCheckInput.checkEmail(""),
				YWViewCheckInput.checkEmail("ab.example.com"),
				YWViewCheckInput.checkEmail("a@b.cn", "")});
	}

	@Test
	public void cardQuestionAndProtectChecks() {
		// All three card checks share -6 for the number and -7 for the password. Both empty gives
		// -6, so the number is checked first. A card amount of "50" passes and an empty amount
		// gives -32.
		assertArrayEquals(new int[] {0, -6, -7, -6, -7, 0, -32}, new int[] {
				YWViewCheckInput.checkMobileCard("1234", "5678"),
				YWViewCheckInput.checkMobileCard("", "5678"),
				YWViewCheckInput.checkUnicomCard("1234", ""),
				YWViewCheckInput.checkTelecomCard("", ""),
				YWViewCheckInput.checkTelecomCard("1234", ""),
				YWViewCheckInput.checkCardMoney("50"),
				YWViewCheckInput.checkCardMoney("")});
		// The title passes at four characters but gives -35 at one and at eleven. An empty title
		// gives -34. The content passes at fourteen characters, gives -37 at nine and at 151, and
		// gives -36 when empty.
		assertArrayEquals(new int[] {0, -34, -35, -35, -36, -37, -37}, new int[] {
				YWViewCheckInput.checkQuestionInput("登录问题", "登录时一直提示网络错误怎么办"),
				YWViewCheckInput.checkQuestionInput("", "登录时一直提示网络错误怎么办"),
				YWViewCheckInput.checkQuestionInput("问", "登录时一直提示网络错误怎么办"),
				YWViewCheckInput.checkQuestionInput("一二三四五六七八九十一", "登录时一直提示网络错误怎么办"),
				YWViewCheckInput.checkQuestionInput("登录问题", ""),
				YWViewCheckInput.checkQuestionInput("登录问题", "九个字的反馈内容啊"),
				YWViewCheckInput.checkQuestionInput("登录问题", new String(new char[151]).replace('\0', '字'))});
		// checkEditProtect gives -31 for an empty old answer, -30 for an empty question and -29
		// for an empty new answer. checkSetProtect reuses -30 and -29.
		assertArrayEquals(new int[] {0, -31, -30, -29, 0, -30, -29}, new int[] {
				YWViewCheckInput.checkEditProtect("old", "问题", "new"),
				YWViewCheckInput.checkEditProtect("", "问题", "new"),
				YWViewCheckInput.checkEditProtect("old", "", "new"),
				YWViewCheckInput.checkEditProtect("old", "问题", ""),
				YWViewCheckInput.checkSetProtect("问题", "answer"),
				YWViewCheckInput.checkSetProtect("", "answer"),
				YWViewCheckInput.checkSetProtect("问题", "")});
	}

	@Test
	public void authenticationChecksNameThenIdCard() {
		// Both the 18-character and the 15-digit ID pass. Name faults come first: empty -19, Latin
		// letters -21, a single character -20. ID faults follow: empty -22, sixteen characters
		// -17, letters inside -16. The later IDs each change part of a passing one and get codes
		// from -15 to -10. The last differs from the first only in its final character, X changed
		// to 1, which gives -10.
		assertArrayEquals(new int[] {0, 0, -19, -21, -20, -22, -17, -16, -13, -12, -15, -14, -11, -10}, new int[] {
				YWViewCheckInput.checkAuthentication("张三", "11010519491231002X", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105491231002", ""),
				YWViewCheckInput.checkAuthentication("", "11010519491231002X", ""),
				YWViewCheckInput.checkAuthentication("Zhang", "11010519491231002X", ""),
				YWViewCheckInput.checkAuthentication("张", "11010519491231002X", ""),
				YWViewCheckInput.checkAuthentication("张三", "", ""),
				YWViewCheckInput.checkAuthentication("张三", "1101051949123100", ""),
				YWViewCheckInput.checkAuthentication("张三", "1101051949123100AX", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105194913310021", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105194912320021", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105194902300021", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105189912310021", ""),
				YWViewCheckInput.checkAuthentication("张三", "99010519491231002X", ""),
				YWViewCheckInput.checkAuthentication("张三", "110105194912310021", "")});
	}
}
