/*
 * Loads promotion packages for a publication and session. getPromotions fetches the reply through
 * ServiceUrls.requestPromotions. parsePromotions turns it into a list of lists of PageConfig, with
 * one inner list per element of data.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.PageConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionApi {
	private Context context;
	private String publicationId;
	private String sessionId;
	
	public PromotionApi (Context context, String publicationId, String sessionId) {
		this.context = context;
		this.publicationId = publicationId;
		this.sessionId = sessionId;
	}
	
	/**
	 * A 200 reply with missing or empty data returns an empty outer list, while a non-200
	 * resultCode or a JSONException returns null. Data shaped [[a,b],[c]] gives two inner lists,
	 * of sizes 2 and 1.
	 */
	private ArrayList parsePromotions (String promotionString) {
		ArrayList list = new ArrayList();
		try {
			JSONArray array = new JSONArray(promotionString);
			if (array != null) {
				JSONObject object = array.getJSONObject(0);
				int resultCode = object.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray dataArray = object.optJSONArray("data");
					if (dataArray != null && dataArray.length()>0) {
						for (int i=0; i<dataArray.length(); i++) {
							// Each data element must itself be an array of objects. Anything else
							// throws a JSONException, and the whole result becomes null.
							JSONArray subArray = dataArray.getJSONArray(i);
							ArrayList subList = new ArrayList();
							for (int j=0; j<subArray.length(); j++) {
								PageConfig config = new PageConfig();
								JSONObject obj = subArray.getJSONObject(j);
								// Stored under the names the packages dialog and its gallery read: id is
								// the package price, summary the issues ordered, name the promotion code,
								// coverUrl the package name, type and detailUrl an issue's name and cover.
								config.setId(obj.optString("price"));
								config.setSummary(obj.optString("bookSourceIDS"));
								config.setName(obj.optString("promotionCode"));
								config.setCoverUrl(obj.optString("promotionName"));
								config.setType(obj.optString("name"));
								config.setDetailUrl(obj.optString("coverURL"));
								subList.add(config);
							}
							list.add(subList);
						}
					}
				} else {
					list = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	public ArrayList getPromotions () {
		ArrayList list = new ArrayList();
		String response = ServiceUrls.requestPromotions(context, publicationId, sessionId);
		list = parsePromotions(response);
		return list;
	}
}
