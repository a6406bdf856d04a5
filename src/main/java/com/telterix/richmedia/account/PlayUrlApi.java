/*
 * Asks the server for a player's play address and returns it as a KeyValue, with key holding URL
 * and value holding playID.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.KeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayUrlApi {
	private Context context;
	
	public PlayUrlApi (Context context) {
		this.context = context;
	}
	
	public KeyValue getPlayUrl (String playerId) {
		KeyValue value = null;
		String response = ServiceUrls.requestPlayerUpdate(context, playerId);
		value = new KeyValue ();
		// A null response skips parsing and returns the empty KeyValue created above. Any parse or
		// result failure below returns null.
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null && !jsonArray.isNull(0)) {
					JSONObject result = jsonArray.optJSONObject(0);
					if (result != null) {
						int resultCode = result.optInt("resultCode");
						// The pair is filled only for a 200 resultCode with a first data entry.
						if (resultCode == 200) {
							JSONArray data = result.optJSONArray("data");
							if (data != null && !data.isNull(0)) {
								JSONObject obj = data.optJSONObject(0);
								value.setKey(obj.optString("URL"));
								value.setValue(obj.optString("playID"));
							} else {
								value = null;
							}
						} else {
							value = null;
						}
					} else {
						value = null;
					}
				} else {
					value = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				value = null;
			}
		}
		return value;
	}
}
