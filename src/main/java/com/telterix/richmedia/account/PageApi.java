/*
 * Loads recommended pages. getPages fetches the reply through ServiceUrls.requestRecommend, and
 * parsePages maps each data entry of the reply's first object to a RecommendModel.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.RecommendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageApi {
	private Context context;
	public PageApi (Context context) {
		this.context = context;
	}
	
	/**
	 * A 200 reply with missing or empty data yields an empty list, while a non-200 resultCode or a
	 * JSONException yields null. This keeps "no pages" distinguishable from an error.
	 */
	private ArrayList parsePages (String json) {
		ArrayList pageList = null;
		pageList = new ArrayList ();
		try {
			JSONObject object = new JSONArray(json).getJSONObject(0);
			int resultCode = object.optInt("resultCode");
			if (resultCode == 200) {
				JSONArray array = object.optJSONArray("data");
				if (array != null && array.length() != 0) {
					// Each entry keeps its fields under setters of matching meaning, such as
					// sourceURL in sourceUrl. m_click_url falls back to an empty string when
					// absent.
					for (int i=0; i<array.length(); i++) {
						RecommendModel model = new RecommendModel ();
						JSONObject obj = array.getJSONObject(i);
						model.setSourceUrl(obj.optString("sourceURL"));
						model.setBeginNum(obj.optString("beginnum"));
						model.setEndNum(obj.optString("endnum"));
						model.setBookSourceId(obj.optString("bookSourceID"));
						model.setCoverUrl(obj.optString("coverURL"));
						model.setName(obj.optString("name"));
						model.setPagePic(obj.optString("pagePic"));
						model.setPublicationName(obj.optString("publicationName"));
						model.setClickUrl(obj.optString("m_click_url",""));
						model.setWebFlag(obj.optString("webflag"));
						model.setWebUrl(obj.optString("weburl"));
						pageList.add(model);
					}
				}
			} else {
				pageList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			pageList = null;
		}
		return pageList;
	}
	
	public ArrayList getPages () {
		ArrayList pageList = new ArrayList();
		String json = ServiceUrls.requestRecommend(context);
		pageList = parsePages(json);
		return pageList;
	}
}
