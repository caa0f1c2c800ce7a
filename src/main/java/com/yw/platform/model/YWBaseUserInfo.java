/*
 * A logged-in user set up once through the constructor; only userName has a setter, so uid,
 * sessionId and up_username keep their constructed values for the object's whole life.
 */
package com.yw.platform.model;

/**
 * 已登录用户
 */
public class YWBaseUserInfo {
	private long uid;
	private String userName;
	private String sessionId;
	private String up_username;

	public YWBaseUserInfo(long uid, String userName, String sessionId, String up_username) {
		this.uid = uid;
		this.userName = userName;
		this.sessionId = sessionId;
		this.up_username = up_username;
	}

	public long getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUp_username() {
		return up_username;
	}
}
