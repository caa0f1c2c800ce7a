/*
 * Validates form input for the account, phone, card, question, security-question and real-name
 * screens. Each public check runs its tests in a fixed order and returns the first failing code,
 * so a form with several bad fields reports only the earliest one. Many checks share private
 * helpers such as checkPwd, checkFindAccount and checkCard. The patterns are applied with
 * String.matches, which must match the whole string.
 */
package com.yw.platform.view.assist;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 输入检查：每项检查返回 0 表示通过，否则返回负的错误码（由各界面的 switch 转成提示）。
 * <br/>账号：6-20位字母、数字或下划线，或一个邮箱地址（带 @ 的账号按邮箱检查）
 * <br/>密码：6-20位字母、数字或下划线
 * <br/>验证码：4-8位数字；手机号：1开头的11位数字；真实姓名：2-10个汉字
 * <br/>Each check tests its fields in the order of its parameters, empty before format.
 */
public class YWViewCheckInput {

	/**
	 * The account and password patterns are identical, so any valid password string also passes as
	 * an account.
	 */
	private static final String ACCOUNT_REGEX = "[A-Za-z0-9_]{6,20}";

	private static final String PWD_REGEX = "[A-Za-z0-9_]{6,20}";

	private static final String EMAIL_REGEX = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";

	private static final String CODE_REGEX = "\\d{4,8}";

	/**
	 * Eleven digits in all, starting with 1 and then 3 to 9; a number starting 12 or with only ten
	 * digits fails.
	 */
	private static final String MOBILE_REGEX = "1[3-9]\\d{9}";

	/**
	 * One or more characters from the CJK range only; any space, Latin letter or punctuation makes
	 * it fail.
	 */
	private static final String CHINESE_REGEX = "[\\u4e00-\\u9fa5]+";

	/**
	 * Accepted values for the first two characters of an ID number.
	 */
	private static final List<String> ID_AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
			"46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

	/**
	 * Weights for the first 17 digits of an 18-digit ID, paired by index in checkIdCard.
	 */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

	/**
	 * Indexed by the weighted sum mod 11 to give the expected last character.
	 */
	private static final String ID_CHECK_CODES = "10X98765432";

	private static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	private static boolean isAccount(String account) {
		// The email branch lets an address pass even though @ and . are outside the account
		// characters.
		return account.matches(ACCOUNT_REGEX) || isEmail(account);
	}

	private static boolean isPwd(String pwd) {
		return pwd.matches(PWD_REGEX);
	}

	private static boolean isEmail(String email) {
		// The null check here is what lets checkEmail return -4 for a null email instead of
		// throwing.
		return email != null && email.matches(EMAIL_REGEX);
	}

	/**
	 * 手机号码格式
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches(MOBILE_REGEX);
	}

	/**
	 * -6 账号为空，-1 账号格式，-7 密码为空，-3 密码格式
	 */
	public static int checkLogin(String name, String pwd) {
		if (isEmpty(name)) {
			return -6;
		}
		// Because isAccount accepts email addresses, a login name that contains @ passes only if
		// it matches EMAIL_REGEX.
		if (!isAccount(name)) {
			return -1;
		}
		return checkPwd(pwd);
	}

	/**
	 * -6 账号为空，-4 账号带 @ 但不是邮箱，-1 账号格式，-7 密码为空，-3 密码格式
	 */
	public static int checkCustomRegister(String account, String pwd) {
		if (isEmpty(account)) {
			return -6;
		}
		// Runs before isAccount so that an account containing @ that is not a valid email reports
		// -4 rather than -1.
		if (account.indexOf('@') >= 0 && !isEmail(account)) {
			return -4;
		}
		if (!isAccount(account)) {
			return -1;
		}
		return checkPwd(pwd);
	}

	/**
	 * -5 手机号，-8 验证码为空，-9 验证码格式，-7 密码为空，-3 密码格式
	 */
	public static int checkPhoneRegister(String phone, String authCode, String pwd) {
		// The password is checked only after both the phone and the code pass.
		int ret = checkPhoneBind(phone, authCode);
		if (ret == 0) {
			ret = checkPwd(pwd);
		}
		return ret;
	}

	/**
	 * -6 账号为空，-1 账号格式，-5 手机号，-8 验证码为空
	 */
	public static int checkFindPass(String account, String phone, String code) {
		int ret = checkFindAccount(account);
		if (ret != 0) {
			return ret;
		}
		// isMobileNO rejects null and empty input too, so an empty phone gives -5; there is no
		// separate code for that.
		if (!isMobileNO(phone)) {
			return -5;
		}
		// Here the code is only tested for empty, not against CODE_REGEX as in checkPhoneBind.
		if (isEmpty(code)) {
			return -8;
		}
		return 0;
	}

	/**
	 * -6 账号为空，-1 账号格式，-4 邮箱格式
	 */
	public static int checkFindPass(String account, String email) {
		int ret = checkFindAccount(account);
		// The email is tested only after the account passes, so a bad account hides a bad email.
		if (ret == 0 && !isEmail(email)) {
			ret = -4;
		}
		return ret;
	}

	/**
	 * -7 密码为空，-3 密码格式，-2 两次输入不一致
	 */
	public static int checkReEnterPwd(String pwd, String pwdAgain) {
		// Either field being empty gives -7 before any format test: ("abc123", "") returns -7, not
		// -2.
		if (isEmpty(pwd) || isEmpty(pwdAgain)) {
			return -7;
		}
		int ret = checkPwd(pwd);
		// Only pwd is format-checked; pwdAgain just has to equal it, so a mismatch is -2 whatever
		// pwdAgain's format.
		if (ret == 0 && !pwd.equals(pwdAgain)) {
			ret = -2;
		}
		return ret;
	}

	/**
	 * -6 卡号为空，-7 卡密码为空
	 */
	public static int checkMobileCard(String cardId, String cardPwd) {
		// All three card checks use checkCard and return the same codes.
		return checkCard(cardId, cardPwd);
	}

	public static int checkUnicomCard(String cardId, String cardPwd) {
		return checkCard(cardId, cardPwd);
	}

	public static int checkTelecomCard(String cardId, String cardPwd) {
		return checkCard(cardId, cardPwd);
	}

	/**
	 * -32 面额为空
	 */
	public static int checkCardMoney(String money) {
		return isEmpty(money) ? -32 : 0;
	}

	/**
	 * -34 标题为空，-35 标题不是2-10个字符，-36 内容为空，-37 内容不是10-150个字符
	 */
	public static int checkQuestionInput(String title, String content) {
		if (isEmpty(title)) {
			return -34;
		}
		// Length counts UTF-16 chars with inclusive bounds: 2 and 10 pass, while an 11-character
		// title gives -35.
		if (title.length() < 2 || title.length() > 10) {
			return -35;
		}
		if (isEmpty(content)) {
			return -36;
		}
		// Inclusive bounds: 10 and 150 characters pass, 9 and 151 fail.
		if (content.length() < 10 || content.length() > 150) {
			return -37;
		}
		return 0;
	}

	/**
	 * -4 邮箱为空或格式错误
	 */
	public static int checkEmail(String email) {
		return isEmail(email) ? 0 : -4;
	}

	/**
	 * -4 邮箱格式，-29 密保答案为空
	 */
	public static int checkEmail(String email, String pwdAnswer) {
		int ret = checkEmail(email);
		// The answer is looked at only once the email passes.
		if (ret == 0 && isEmpty(pwdAnswer)) {
			ret = -29;
		}
		return ret;
	}

	/**
	 * -23 原密码为空，-24 新密码为空，-25 确认密码为空，-26 新密码格式，-27 确认密码格式，-28 不一致
	 */
	public static int checkEditPwd(String oldPwd, String newPwd, String confirmPwd) {
		if (isEmpty(oldPwd)) {
			return -23;
		}
		if (isEmpty(newPwd)) {
			return -24;
		}
		if (isEmpty(confirmPwd)) {
			return -25;
		}
		// All three empty tests come before any format test, and the old password is never
		// format-checked.
		if (!isPwd(newPwd)) {
			return -26;
		}
		if (!isPwd(confirmPwd)) {
			return -27;
		}
		// Compared only after both values pass the format, so two different badly formed values
		// report -26 or -27, not -28.
		if (!newPwd.equals(confirmPwd)) {
			return -28;
		}
		return 0;
	}

	/**
	 * -31 原密保答案为空，-30 未选密保问题，-29 新密保答案为空
	 */
	public static int checkEditProtect(String oldAnswer, String question, String answer) {
		if (isEmpty(oldAnswer)) {
			return -31;
		}
		return checkSetProtect(question, answer);
	}

	/**
	 * -30 未选密保问题，-29 密保答案为空
	 */
	public static int checkSetProtect(String question, String answer) {
		if (isEmpty(question)) {
			return -30;
		}
		if (isEmpty(answer)) {
			return -29;
		}
		return 0;
	}

	/**
	 * -5 手机号，-8 验证码为空，-9 验证码格式
	 */
	public static int checkPhoneBind(String phone, String authCode) {
		if (!isMobileNO(phone)) {
			return -5;
		}
		if (isEmpty(authCode)) {
			return -8;
		}
		// Digits only, 4 to 8 of them: 12345 passes, while 123 and 12a4 both give -9.
		if (!authCode.matches(CODE_REGEX)) {
			return -9;
		}
		return 0;
	}

	/**
	 * -5 手机号，-8 验证码为空，-9 验证码格式，-7 密码为空，-3 密码格式
	 */
	public static int checkPhoneRelieve(String phone, String authCode, String pwd) {
		return checkPhoneRegister(phone, authCode, pwd);
	}

	/**
	 * 实名认证：-19 姓名为空，-21 姓名不是汉字，-20 姓名不是2-10个字，然后身份证号：
	 * -22 为空，-17 不是15或18位，-16 除末位外不是数字，-13 月份，-12 日期，
	 * -15 出生日期不存在，-14 出生日期早于1900年或晚于今天，-11 地区编码，-10 校验位。
	 * The sex is not checked.
	 */
	public static int checkAuthentication(String trueName, String idCard, String sex) {
		if (isEmpty(trueName)) {
			return -19;
		}
		// Script is tested before length, so a one-letter Latin name gives -21, not -20.
		if (!trueName.matches(CHINESE_REGEX)) {
			return -21;
		}
		if (trueName.length() < 2 || trueName.length() > 10) {
			return -20;
		}
		return checkIdCard(idCard);
	}

	private static int checkIdCard(String id) {
		if (isEmpty(id)) {
			return -22;
		}
		boolean isLong = id.length() == 18;
		// Any length other than 15 or 18 gives -17.
		if (!isLong && id.length() != 15) {
			return -17;
		}
		// The 18-character form allows X or x only as the last character; the 15-character form
		// must be all digits.
		if (!(isLong ? id.matches("\\d{17}[0-9Xx]") : id.matches("\\d{15}"))) {
			return -16;
		}
		// The long form holds yyyyMMdd at indices 6 to 13; the short form holds yyMMdd at 6 to 11,
		// read as 19yy, so 850312 becomes 19850312.
		String birthday = isLong ? id.substring(6, 14) : "19" + id.substring(6, 12);
		int year = Integer.parseInt(birthday.substring(0, 4));
		int month = Integer.parseInt(birthday.substring(4, 6));
		int day = Integer.parseInt(birthday.substring(6, 8));
		// Month and day ranges are checked first so that a plainly bad field gets its own code;
		// days that a given month lacks fall through to the calendar test.
		if (month < 1 || month > 12) {
			return -13;
		}
		if (day < 1 || day > 31) {
			return -12;
		}
		GregorianCalendar birth = new GregorianCalendar();
		// Non-lenient mode makes an impossible date such as 0230 throw instead of rolling into
		// March, and clear() zeroes the time fields so only the date counts.
		birth.setLenient(false);
		birth.clear();
		birth.set(year, month - 1, day);
		// getTimeInMillis forces the fields to be computed, which is where a non-lenient calendar
		// throws for an invalid date.
		try {
			birth.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return -15;
		}
		// A birth date after the current moment gives -14; a 15-digit ID always has a 19xx year,
		// so for it only that future-date test can fail.
		if (year < 1900 || birth.after(Calendar.getInstance())) {
			return -14;
		}
		// The area prefix is checked only after the date is valid.
		if (!ID_AREA_CODES.contains(id.substring(0, 2))) {
			return -11;
		}
		// A 15-digit ID has no check character, so it passes once the area prefix is accepted.
		if (isLong) {
			// The weighted sum of the first 17 digits mod 11 picks the expected character from
			// ID_CHECK_CODES: remainder 0 expects 1 and remainder 2 expects X. The last character
			// is upper-cased first so that x matches X.
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			if (Character.toUpperCase(id.charAt(17)) != ID_CHECK_CODES.charAt(sum % 11)) {
				return -10;
			}
		}
		return 0;
	}

	private static int checkPwd(String pwd) {
		if (isEmpty(pwd)) {
			return -7;
		}
		return isPwd(pwd) ? 0 : -3;
	}

	private static int checkFindAccount(String account) {
		if (isEmpty(account)) {
			return -6;
		}
		return isAccount(account) ? 0 : -1;
	}

	/**
	 * A card needs only both fields to be non-empty; no format is checked.
	 */
	private static int checkCard(String cardId, String cardPwd) {
		if (isEmpty(cardId)) {
			return -6;
		}
		if (isEmpty(cardPwd)) {
			return -7;
		}
		return 0;
	}
}
