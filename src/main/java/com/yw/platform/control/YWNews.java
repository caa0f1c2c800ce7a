/*
 * One news entry with five String fields, all public, so they can be set directly or through the
 * matching setters; nothing is parsed or checked, and createtime and isclick stay as the raw
 * strings given.
 */
package com.yw.platform.control;

/**
 * 消息（新闻）条目
 */
public class YWNews {
	public String id;
	public String title;
	public String contents;
	public String createtime;
	public String isclick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getIsclick() {
		return isclick;
	}

	public void setIsclick(String isclick) {
		this.isclick = isclick;
	}
}
