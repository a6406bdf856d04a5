/*
 * Sends account changes (a new password, profile fields or an email binding) to the server and
 * returns the result code it reports. Each method fills a map with the session id under
 * "jessionID", its own fields and the device id under "EMEI". It posts the map through
 * ServiceUrls.postSetInformation and reads resultCode from the first object of the returned JSON
 * array. The three methods differ only in which fields they send.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import java.util.HashMap;

import com.telterix.richmedia.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
	private Context context;
	
	public AccountApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the server's resultCode, or 0 when the reply cannot be read, so a 0 also covers a
	 * failed parse.
	 */
	public int changePassword(String jsessionid, String password,
			String oldPassword) {
		int code = 0;
		String EMEI = DeviceInfo.getDeviceId(context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jessionID", jsessionid);
		params.put("password", password);
		params.put("oldPassword", oldPassword);
		params.put("EMEI", EMEI);

		String result = ServiceUrls.postSetInformation(context, params);

		// Example: a reply of [{"resultCode":1}] gives 1; [] makes getJSONObject(0) throw, leaving
		// code at 0; an object without resultCode gives 0 through optInt.
		try {
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			if (jsonObj != null) {
				code = jsonObj.optInt("resultCode");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
	}
	
	/**
	 * Sends region, sex and phone together with the session and device id, and returns the code as
	 * changePassword does.
	 */
	public int updateProfile(String jsessionid, String region, String sex,
			String phone) {
		int code = 0;
		String EMEI = DeviceInfo.getDeviceId(context);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jessionID", jsessionid);
		params.put("region", region);
		params.put("phone", phone);
		params.put("EMEI", EMEI);
		params.put("sex", sex);
		
		String result = ServiceUrls.postSetInformation(context, params);

		try {
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			if (jsonObj != null) {
				code = jsonObj.optInt("resultCode");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
	}
	
	/**
	 * Sends the email and password under the same session and device keys, and returns the code as
	 * changePassword does.
	 */
	public int bindEmail(String jsessionid, String email, String password){
		int code = 0;
		String EMEI = DeviceInfo.getDeviceId(context);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jessionID", jsessionid);
		params.put("email", email);
		params.put("password", password);
		params.put("EMEI", EMEI);
		
		String result = ServiceUrls.postSetInformation(context, params);

		try {
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			if (jsonObj != null) {
				code = jsonObj.optInt("resultCode");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
		
	}
}
