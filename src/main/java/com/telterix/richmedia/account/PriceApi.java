/*
 * Retrieves price details for a user and source. getPriceList passes the string from
 * ServiceUrls.buildHasOrderUrl to parsePriceList, which reads the first data object of the reply
 * into a PublicationDetail. Both the base fields and the per-period prices are stored under
 * PublicationDetail setters whose names do not match their contents.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.PublicationDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceApi {
	private Context context;
	private String userId;
	private String sourceId;
	
	public PriceApi (Context context, String userId, String sourceId) {
		this.context = context;
		this.userId = userId;
		this.sourceId = sourceId;
	}
	
	/**
	 * Returns null when resultCode is not 200, when data is missing or empty, or when parsing
	 * fails.
	 */
	private PublicationDetail parsePriceList (String priceString) {
		PublicationDetail detail = new PublicationDetail();
		try {
			JSONArray array = new JSONArray(priceString);
			if (array != null) {
				JSONObject object = array.getJSONObject(0);
				int resultCode = object.optInt("resultCode");
				if (resultCode == 200) {
					JSONArray dataArray = object.optJSONArray("data");
					if (dataArray != null && dataArray.length()>0) {
						JSONObject obj = dataArray.getJSONObject(0);
						// Mapping: thumbnail holds bookSourceID, category holds price, publishDate
						// holds specialPrice, description holds publicationID and index holds the
						// numeric status. coverURL is trimmed before it goes into status.
						detail.setThumbnail(obj.optString("bookSourceID"));
						detail.setCategory(obj.optString("price"));
						detail.setPublishDate(obj.optString("specialPrice"));
						detail.setDescription(obj.optString("publicationID"));
						detail.setStatus(obj.optString("coverURL").trim());
						detail.setIndex(obj.optInt("status"));
						JSONArray priceArray = obj.optJSONArray("prices");
						if (priceArray != null) {
							for (int i=0; i<priceArray.length(); i++) {
								String months = priceArray.optJSONObject(i).optString("months");
								String dprice = priceArray.optJSONObject(i).optString("dprice");
								String discount = priceArray.getJSONObject(i).optString("discount");
								String oldPrice = priceArray.getJSONObject(i).optString("oldPrice");
								// Only the 3, 6 and 12 month entries are kept, and a later entry
								// for the same period overwrites an earlier one. For example, a
								// 6-month entry with dprice 9, discount 0.8 and oldPrice 12 sets
								// title 9, language 0.8 and author 12. The 3-month oldPrice is not
								// kept.
								if (months != null && months.equals("3")) {
									detail.setSourceUrl(dprice);
									detail.setKeywords(discount);
								} else if (months != null && months.equals("6")) {
									detail.setLanguage(discount);
									detail.setTitle(dprice);
									detail.setAuthor(oldPrice);
								} else if (months != null && months.equals("12")) {
									detail.setSummary(dprice);
									detail.setRegion(discount);
									detail.setCoverUrl(oldPrice);
								}
							}
						}
					} else {
						detail = null;
					}
				} else {
					detail = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			detail = null;
		}
		return detail;
	}
	
	public PublicationDetail getPriceList () {
		PublicationDetail detail = new PublicationDetail();
		String url = ServiceUrls.buildHasOrderUrl(context, userId, sourceId);
		detail = parsePriceList(url);
		return detail;
	}
}
