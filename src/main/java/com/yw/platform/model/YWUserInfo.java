/*
 * Six String fields with getters only; a key missing from the response leaves its field null, so
 * callers must handle null for each one.
 */
package com.yw.platform.model;

/**
 * 帐号资料（字段名即返回的 JSON 键名）
 */
public class YWUserInfo {
	private String realname;
	private String sfzNo;
	private String gender;
	private String pwd_qust;
	private String email;
	private String phone;

	public String getRealname() {
		return realname;
	}

	public String getSfzNo() {
		return sfzNo;
	}

	public String getGender() {
		return gender;
	}

	public String getPwd_qust() {
		return pwd_qust;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
}
