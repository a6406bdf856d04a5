/*
 * Looks up an order status for an email and source id by parsing the string that
 * ServiceUrls.buildModifyOrderUrl returns as a JSON array reply.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStatusApi {
	private Context context;
	
	public BookStatusApi (Context context) {
		this.context = context;
	}
	
	public int getBookStatus (String email, String sourceId) {
		// Stays 0 when the string is null or empty, the resultCode is not 200, data has no first
		// entry, or parsing fails. Otherwise it is the first entry's status.
		int status = 0;
		String url = ServiceUrls.buildModifyOrderUrl(context, email, sourceId);
		if (url != null && !url.isEmpty()) {
			try {
				JSONObject object = new JSONArray(url).optJSONObject(0);
				int resultCode = object.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray array = object.optJSONArray("data");
					if (array != null && !array.isNull(0)) {
						JSONObject obj = array.optJSONObject(0);
						status = obj.optInt("status");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
}
