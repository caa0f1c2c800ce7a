/*
 * Holds string keys for device and statistics values. The last six values equal the field names of
 * StatisticsParameters.
 */
package com.zalbenia.mobile.model;

public class ServiceConstants {

	public static final String imeiKey = "imei";
	
	public static final String uuidKey = "uuid";
	
	public static final String networkTypeKey = "networkType";
	
	public static final String ipAdressKey = "ipAdress";
	
	public static final String androidVersionKey = "androidVersion";
	
	public static final String cpuCoresKey = "cpuCores";
	
	public static final String totalMemoryKey = "totalMemory";
	
	public static final String cpuHzKey = "cpuHz";
	
	public static final String adidKey = "adid";
	
	public static final String appidKey = "appid";

	/**
	 * This value uses an underscore form, unlike the camel-case values above it.
	 */
	public static final String agentIdKey = "agent_id";
	
	public static final String placeidKey = "placeid";
	
	public static final String cplaceidKey = "cplaceid";
	
	public static final String serverIdKey = "server_id";
}
