/*
 * Holds process-wide state in static fields: device, session, channel, resolution and credential
 * values that ServiceUrls and other code read through static getters, plus a shared cache map and
 * behaviour list. onCreate records the object returned by getInstance and installs CrashHandler
 * with the application context. Both therefore exist only after the platform has created the
 * application. Setters replace the stored value with no validation, so a read before the matching
 * setter has run returns the field's initial value.
 */
package com.telterix.richmedia.application;

import android.app.Application;
import android.content.Context;

import com.telterix.richmedia.util.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static BaseApplication instance;
	public static Context appContext;
	public static HashMap cache = new HashMap();
	
	
	public static String deviceId = "";
	public static String status = "";
	public static String productVersion = "";
	public static String loginType = "";
	/**
	 * sessionId starts as an empty string. channelName, resolution, channelId, userName, password
	 * and productId start as null until their setters run. Because ServiceUrls appends
	 * getResolution() and getChannelId() directly, those two must be set before requests are made.
	 */
	private static String sessionId="";
	private static String channelName;
	private static String resolution;
	private static String channelId;
	private static String userName;
	private static String password;
	public static ArrayList behaviorList = new ArrayList();
	/**
	 * This field is static, although the instance methods getMobileType and setMobileType read and
	 * write it, so all instances share one value.
	 */
	private static String mobileType = "";
	private static String productId;
	
	public static HashMap updateNums = new HashMap();
	
	/**
	 * startTime and endTime are per-instance values stored and returned by their setters and
	 * getters; nothing here computes a duration from them.
	 */
	private long startTime;
	private long endTime;
	
	public static void setDeviceId(String deviceId) {
		BaseApplication.deviceId = deviceId;
	}

	public static void setBehaviorList(ArrayList behaviorList) {
		BaseApplication.behaviorList = behaviorList;
	}

	public static String getStatus() {
		return status;
	}

	public static void setStatus(String status) {
		BaseApplication.status = status;
	}

	public static String getProductVersion() {
		return productVersion;
	}

	public static void setProductVersion(String productVersion) {
		BaseApplication.productVersion = productVersion;
	}

	public static String getLoginType() {
		return loginType;
	}

	public static void setLoginType(String loginType) {
		BaseApplication.loginType = loginType;
	}

	public static void setSessionId(String sessionId) {
		BaseApplication.sessionId = sessionId;
	}
	
	public static BaseApplication getInstance() {
		return instance;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setChannelName(String channelName) {
		BaseApplication.channelName = channelName;
	}

	public static void setResolution(String resolution) {
		BaseApplication.resolution = resolution;
	}

	public static ArrayList getBehaviorList() {
		return behaviorList;
	}

	public static void setProductId(String productId) {
		BaseApplication.productId = productId;
	}

	public static void setChannelId(String channelId) {
		BaseApplication.channelId = channelId;
	}

	public static void setUserName(String userName) {
		BaseApplication.userName = userName;
	}

	public static String getChannelName() {
		return channelName;
	}

	public static void setPassword(String password) {
		BaseApplication.password = password;
	}

	public static String getResolution() {
		return resolution;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getPassword() {
		return password;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Assigns the static cache through this, which replaces the map for all code that reads
	 * BaseApplication.cache.
	 */
	public void setCache(HashMap cache) {
		this.cache = cache;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public HashMap getCache() {
		return cache;
	}
	
	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public long getStartTime() {
		return startTime;
	}
	
	public String getMobileType() {
		return this.mobileType;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// appContext is assigned before install, so CrashHandler receives the same application
		// context that other code reads from the static field.
		appContext = getApplicationContext();
		crashHandler.install(appContext);
	}
	public long getEndTime() {
		return endTime;
	}

}
