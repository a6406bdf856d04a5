/*
 * Lists a session's subscriptions. getSubscriptions fetches the reply through
 * ServiceUrls.requestSubscriptions, and parseSubscriptions maps each data entry of the first
 * object to an ItemInfo.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.ItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionApi {
	private Context context;
	public SubscriptionApi (Context context) {
		this.context = context;
	}
	
	/**
	 * An empty top-level array gives an empty list, and a non-200 resultCode gives null. data is
	 * read with getJSONArray, so a missing data key throws; in that case, and on any later parse
	 * error, the entries added before the error are returned.
	 */
	private ArrayList parseSubscriptions(String result) {
		ArrayList items = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(result);
			if (jsonArray != null && jsonArray.length()!=0) {
				JSONObject obj = jsonArray.getJSONObject(0);
				int resultCode = obj.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						ItemInfo item = new ItemInfo ();
						JSONObject sobj = array.getJSONObject(i);
						// Fields go into unrelated ItemInfo setters: id holds endtime, title holds
						// createtime, url holds starttime, imageUrl holds name and desc holds
						// publicationID.
						item.setId(sobj.optString("endtime"));
						item.setTitle(sobj.optString("createtime"));
						item.setUrl(sobj.optString("starttime"));
						item.setImageUrl(sobj.optString("name"));
						item.setDesc(sobj.optString("publicationID"));
						items.add(item);
					}
				} else {
					items = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	public ArrayList getSubscriptions (String sessionId) {
		ArrayList list = new ArrayList();
		String response = ServiceUrls.requestSubscriptions(context, sessionId);
		list = parseSubscriptions(response);
		return list;
	}
}
