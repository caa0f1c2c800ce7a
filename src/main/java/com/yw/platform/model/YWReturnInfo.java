/*
 * Three getters and no setters; any field that is not filled from the response reads as 0 or null.
 */
package com.yw.platform.model;

/**
 * 用户中心、支付等接口返回的结果（字段名即返回的 JSON 键名）
 */
public class YWReturnInfo {
	private int status;
	private String msg;
	private String member_id;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getMember_id() {
		return member_id;
	}
}
