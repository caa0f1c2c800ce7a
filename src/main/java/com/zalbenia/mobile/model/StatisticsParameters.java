/*
 * Mutable holder for six statistics identifiers, with one getter and one setter per field.
 */
package com.zalbenia.mobile.model;

public class StatisticsParameters {

	private String agent_id;

	private String placeid;
	
	private String cplaceid;
	
	private String adid;
	
	private String appid;
	
	private String server_id;

	/**
	 * Starts every field as an empty string, so after this constructor no getter returns null.
	 */
	public StatisticsParameters() {
		agent_id = "";
		placeid = "";
		cplaceid = "";
		adid = "";
		appid = "";
		server_id = "";
	}
	
	/**
	 * Sets only agent_id, appid and server_id, in that argument order. Unlike the no-argument
	 * constructor, this leaves placeid, cplaceid and adid null until their setters are called.
	 */
	public StatisticsParameters(String agent_id, String appid, String server_id) {
		this.agent_id = agent_id;
		this.appid = appid;
		this.server_id = server_id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}

	public String getPlaceid() {
		return placeid;
	}

	public void setPlaceid(String placeid) {
		this.placeid = placeid;
	}

	public String getCplaceid() {
		return cplaceid;
	}

	public void setCplaceid(String cplaceid) {
		this.cplaceid = cplaceid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}
	
}
