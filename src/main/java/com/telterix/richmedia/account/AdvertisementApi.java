/*
 * Fetches an advertisement through ServiceUrls and maps the first entry of the first result's data
 * array onto a ContentItem: link to id, url to image url, format to content and showtime to title.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.ContentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementApi {
	public AdvertisementApi () {
		
	}
	
	/**
	 * Returns null on a null response, a non-200 code or a parse error. A 200 whose data is
	 * missing or empty still returns a non-null item with no fields set, so null alone does not
	 * tell success from failure.
	 */
	public ContentItem getAdvertisement (Context context, String advertisementType) {
		ContentItem item = null;
		String response = ServiceUrls.requestAdvertisement(context, advertisementType);
		// The item is created before the response is checked, and each failure branch replaces it
		// with null.
		item = new ContentItem ();
		if (response != null) {
			try {
				JSONArray jsonArray = new JSONArray(response);
				// The reply must be a JSON array whose first element is an object carrying
				// resultCode.
				if (jsonArray != null && !jsonArray.isNull(0)) {
					JSONObject result = jsonArray.optJSONObject(0);
					if (result != null) {
						int resultCode = result.optInt("resultCode");
						if (resultCode == 200) {
							JSONArray data = result.optJSONArray("data");
							if (data != null && !data.isNull(0)) {
								JSONObject obj = data.optJSONObject(0);
								// optString gives an empty string for a missing key, so these
								// fields are never null.
								item.setId(obj.optString("link"));
								item.setImageUrl(obj.optString("url"));
								item.setContent(obj.optString("format"));
								item.setTitle(obj.optString("showtime"));
							}
						} else {
							item = null;
						}
					} else {
						item = null;
					}
				} else {
					item = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				item = null;
			}
		} else {
			item = null;
		}
		return item;
	}
}
