/*
 * One saved login record holding uid, name, password and time, with plain getters and setters; the
 * longs read 0 and the strings null until set.
 */
package com.yw.platform.base.model;

/**
 * 登录历史记录
 */
public class YWLoginInfo {
	private long uid;
	private String name;
	private String pwd;
	private long time;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
