/*
 * Collects user actions as BehaviorRecord objects and uploads them. Both report methods gather
 * device and session data, attach the action details in an ExtraInfo and append the record to the
 * shared BaseApplication.behaviorList. They then call sendBehaviors, or store just that record
 * through UserServiceDao when there is no network. sendBehaviors turns the list into a viewData
 * JSON body and hands it to a BehaviorUploadTask thread, which saves the records on failure and
 * clears the shared list.
 */
package com.telterix.richmedia.account;

import android.content.Context;
import android.os.Build;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.PathUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBehaviorReporter {
	/**
	 * Records one action for upload by adding it to the shared BaseApplication.behaviorList. With the
	 * network up, the whole list is sent. Otherwise only this record is written to the local
	 * store, and it also stays in the list.
	 */
	public static void reportAction (Context context, String type, String timeStay, String month, String stackTrace) {
		AppPreferences preferences = new AppPreferences (context);
		UserServiceDao userDao = new UserServiceDao (context);
		BehaviorRecord viewInfo = new BehaviorRecord ();
		ExtraInfo extraInfo = new ExtraInfo ();
		
		long time = System.currentTimeMillis();
		// For current 13-digit values, the first 10 digits of the millisecond clock are whole
		// seconds; for example, 1234567890123 becomes 1234567890.
		String actionTime = String.valueOf(time).substring(0, 10);
		String appId = PathUtil.getAppId(context);
		String deviceId = DeviceInfo.getDeviceId(context);
		String appVersion = PathUtil.getAppVersion(context);
		String model = Build.MODEL;
		String androidVersion = AppKeys.androidPrefix + Build.VERSION.RELEASE;
		String ip = DeviceInfo.getLocalIp(context);
		String sessionId = preferences.getJessionId();
		
		// Device and session fields reuse BehaviorRecord setters, and sendBehaviors reads them back
		// under the same names. For example, title is sent as userId and url as refer.
		viewInfo.setUrl(BaseApplication.getChannelId());
		viewInfo.setDate(appVersion);
		viewInfo.setRegion(ip);
		viewInfo.setAuthor(deviceId);
		viewInfo.setCategory(model);
		viewInfo.setLanguage(androidVersion);
		viewInfo.setSummary(appId);
		viewInfo.setTitle(sessionId);
		
		// Action fields also reuse setters: author carries actionTime, name the type, language
		// timeStay, color month and category the stack trace. These match the keys that
		// sendBehaviors writes.
		extraInfo.setAuthor(actionTime);
		extraInfo.setName(type);
		extraInfo.setLanguage(timeStay);
		extraInfo.setColor(month);
		extraInfo.setCategory(stackTrace);
		
		viewInfo.setInfo(extraInfo);
		BaseApplication.behaviorList.add(viewInfo);
		BaseApplication.setBehaviorList(BaseApplication.behaviorList);
		
		// When online, the list from getBehaviorList is sent whole, including records left there
		// by earlier calls.
		if (BaseApplication.getBehaviorList().size()>=1) {
			boolean connected = PathUtil.isNetworkAvailable(context);
			if (connected) {
				sendBehaviors (BaseApplication.getBehaviorList(), context);
			} else {
				userDao.insert(viewInfo);
			}
		}
	}
	
	/**
	 * Reports an action tied to an item or page and follows the same upload and offline path as
	 * reportAction. timeStay is fixed to "0", crashId, itemId and pageId go into the url, date and
	 * summary of ExtraInfo, and no stack trace is set.
	 */
	public static void reportActionWithType (Context context, String type, String month, String crashId, String itemId, String pageId) {
		AppPreferences preferences = new AppPreferences (context);
		UserServiceDao userDao = new UserServiceDao (context);
		BehaviorRecord viewInfo = new BehaviorRecord ();
		ExtraInfo extraInfo = new ExtraInfo ();
		
		long time = System.currentTimeMillis();
		String actionTime = String.valueOf(time).substring(0, 10);
		String appId = PathUtil.getAppId(context);
		String deviceId = DeviceInfo.getDeviceId(context);
		String appVersion = PathUtil.getAppVersion(context);
		String model = Build.MODEL;
		String androidVersion = AppKeys.androidPrefix + Build.VERSION.RELEASE;
		String ip = DeviceInfo.getLocalIp(context);
		String sessionId = preferences.getJessionId();
		
		viewInfo.setUrl(BaseApplication.getChannelId());
		viewInfo.setDate(appVersion);
		viewInfo.setRegion(ip);
		viewInfo.setAuthor(deviceId);
		viewInfo.setCategory(model);
		viewInfo.setLanguage(androidVersion);
		viewInfo.setSummary(appId);
		viewInfo.setTitle(sessionId);
		
		extraInfo.setLanguage("0");
		extraInfo.setAuthor(actionTime);
		extraInfo.setName(type);
		extraInfo.setUrl(crashId);
		extraInfo.setDate(itemId);
		extraInfo.setSummary(pageId);
		extraInfo.setColor(month);
		
		viewInfo.setInfo(extraInfo);
		BaseApplication.behaviorList.add(viewInfo);
		BaseApplication.setBehaviorList(BaseApplication.behaviorList);
		if (BaseApplication.getBehaviorList().size()>=1) {
			boolean connected = PathUtil.isNetworkAvailable(context);
			if (connected) {
				sendBehaviors (BaseApplication.getBehaviorList(), context);
			} else {
				userDao.insert(viewInfo);
			}
		}
	}
	
	/**
	 * Builds a body shaped {"viewData":[{device fields, "actionType":[{action fields}]}]}, with
	 * one element per record, each holding a one-object actionType array. The upload runs on a new
	 * thread, so this method returns before the server replies.
	 */
	public static void sendBehaviors (ArrayList viewer, final Context context) {
		UserServiceDao dao = new UserServiceDao(context);
		JSONObject viewerJson = new JSONObject ();
		try {
			JSONArray viewArray = new JSONArray ();
			// A null or empty list leaves viewerJson as {} with no viewData key, and the upload
			// thread is still started.
			if (viewer != null && !viewer.isEmpty()) {
				for (int i=0; i<viewer.size(); i++) {
					BehaviorRecord viewInfo = (BehaviorRecord) viewer.get(i);
					JSONObject obj = new JSONObject ();
					JSONArray info = new JSONArray ();
					JSONObject object = new JSONObject ();
					ExtraInfo extraInfo = viewInfo.getInfo();
					// A record without ExtraInfo gets a fresh one. JSONObject.put with a null
					// value removes the key, so fields these reporters never set, such as
					// bookSourceId from region and versionCode from tag, appear only when their
					// getters return a value.
					if (extraInfo == null) {
						extraInfo = new ExtraInfo ();
					}
					object.put("type", extraInfo.getName());
					object.put("actionTime", extraInfo.getAuthor());
					object.put("pageId", extraInfo.getSummary());
					object.put("itemId", extraInfo.getDate());
					object.put("CrashID", extraInfo.getUrl());
					object.put("StackTrace", extraInfo.getCategory());
					object.put("timeStay", extraInfo.getLanguage());
					object.put("month", extraInfo.getColor());
					object.put("bookSourceId", extraInfo.getRegion());
					object.put("versionCode", extraInfo.getTag());
					info.put(object);
					
					obj.put("userId", viewInfo.getTitle());
					obj.put("user_device_id", viewInfo.getAuthor());
					obj.put("appId", viewInfo.getSummary());
					obj.put("appVersion", viewInfo.getDate());
					obj.put("refer", viewInfo.getUrl());
					obj.put("equipment", viewInfo.getCategory());
					obj.put("operatingSystem", viewInfo.getLanguage());
					obj.put("IP", viewInfo.getRegion());
					// networking is read from separator, which neither report method sets.
					obj.put("networking", viewInfo.getSeparator());
					obj.put("actionType", info);
					viewArray.put(obj);
				}
				viewerJson.put("viewData", viewArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The raw record list goes along with the JSON so the task can store the records locally
		// if the upload fails.
		new Thread(new BehaviorUploadTask(context, viewerJson, viewer, dao)).start();
	}
}
