/*
 * Requests push messages for a time and a session id through ServiceUrls. Each object in the first
 * result's data array becomes a PushMessage, copying bookSourceID, content, time, publicationID,
 * type and sourceURL, with name used as the title.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageApi {
	private Context context;
	
	public PushMessageApi (Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null on a non-200 code, an empty response array, missing data, a null first entry or
	 * a JSONException. The result is sized to data, so a slot stays null where its entry is not an
	 * object; callers must check each element.
	 */
	public PushMessage[] getPushMessages (String time, String sessionId) {
		PushMessage[] items = null;
		String response = ServiceUrls.requestPushMessages(context, time, sessionId);
		try {
			JSONArray array = new JSONArray(response);
			if (array != null && array.length()!=0) {
				// getJSONObject throws if the first element is not an object, and the catch below
				// turns that into null.
				JSONObject oj = array.getJSONObject(0);
				int resultCode = oj.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray data = oj.optJSONArray("data");
					if (data != null && !data.isNull(0)) {
						items = new PushMessage[data.length()];
						for (int i=0; i<data.length(); i++) {
							JSONObject ob = data.optJSONObject(i);
							// Each copied field is an empty string rather than null when its key
							// is missing, since optString defaults to it.
							if (ob != null) {
								items[i] = new PushMessage ();
								items[i].setBookSourceId(ob.optString("bookSourceID"));
								items[i].setContent(ob.optString("content"));
								items[i].setTime(ob.optString("time"));
								items[i].setPublicationId(ob.optString("publicationID"));
								items[i].setType(ob.optString("type"));
								items[i].setSourceUrl(ob.optString("sourceURL"));
								items[i].setTitle(ob.optString("name"));
							}
						}
					} else {
						items = null;
					}
				} else {
					items = null;
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			items = null;
		}
		return items;
	}
	
}
