/*
 * Has getters but no setters and no constructor, so every field keeps its default of 0 or null
 * unless it is filled by name from the matching JSON key.
 */
package com.yw.platform.model;

/**
 * 登录、注册、初始化等接口返回的结果（字段名即返回的 JSON 键名）
 */
public class YWLoginReturnInfo {
	private int status;
	private String desc;
	private long uid;
	private String sessionid;
	private String up_username;
	private String uname;
	private String pwd;

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public long getUid() {
		return uid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUp_username() {
		return up_username;
	}

	public String getUname() {
		return uname;
	}

	public String getPwd() {
		return pwd;
	}
}
