/*
 * Gets user identities from the server: getUserInfo requests a default user, and fetchUserInfo
 * logs in with an email and password. Both read the first data object of the first reply element
 * into a UserInfo whose id holds email and whose name holds jessionID.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
	private Context context;
	public UserApi (Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null for a non-200 resultCode, missing data or any JSONException, including the one
	 * getJSONObject throws when data is empty.
	 */
	public  UserInfo getUserInfo () {
		UserInfo item = null;
		String response = ServiceUrls.requestCreateDefaultUser(context);
		item = new UserInfo ();
		try {
			JSONArray jsonArray = new JSONArray(response);
			if (jsonArray != null) {
				JSONObject object = jsonArray.getJSONObject(0);
				int resultCode = object.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray array = object.optJSONArray("data");
					if (array != null && !array.equals("[]")) {
						JSONObject obj = array.getJSONObject(0);
						item.setId(obj.optString("email"));
						item.setName(obj.optString("jessionID"));
					} else {
						item = null;
					}
				} else {
					item = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	/**
	 * Unlike getUserInfo, a non-200 login still returns a UserInfo, with count set to the server's
	 * resultCode and the profile fields unset. On success, label holds sex, url holds region and
	 * imageUrl holds phone. A parse failure returns the UserInfo without count set.
	 */
	public UserInfo fetchUserInfo (String email, String password) {
		UserInfo item = null;
		int resultCode = 0;
		String response = ServiceUrls.postLogin(context, email, password);
		item = new UserInfo ();
		try {
			JSONArray jsonArray = new JSONArray(response);
			if (jsonArray != null) {
				JSONObject object = jsonArray.getJSONObject(0);
				resultCode = object.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray array = object.optJSONArray("data");
					if (array != null && array.length() != 0) {
						JSONObject obj = array.getJSONObject(0);
						item.setId(obj.optString("email"));
						item.setName(obj.optString("jessionID"));
						item.setLabel(obj.optString("sex"));
						item.setUrl(obj.optString("region"));
						item.setImageUrl(obj.optString("phone"));
					}
				}
				item.setCount(resultCode);
			} else {
				item = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
