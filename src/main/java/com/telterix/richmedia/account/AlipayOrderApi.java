/*
 * Requests an order through ServiceUrls.buildAlipayOrderUrl and copies the first data record of
 * the JSON reply into a NewsItem, whose general-purpose setters carry the order fields. The reply
 * must be a JSON array whose first element holds resultCode and a data array. A resultCode other
 * than 200, an empty top array or unparsable text all yield null. The Activity given to the
 * constructor is passed to the request as its context.
 */
package com.telterix.richmedia.account;

import android.app.Activity;

import com.telterix.richmedia.model.NewsItem;
import com.telterix.richmedia.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayOrderApi {
    private Activity activity;

    public AlipayOrderApi (Activity activity) {
        this.activity = activity;
    }

    /**
     * There are three kinds of result. A failed reply gives null and a good one gives a filled
     * NewsItem. A null response, or a resultCode of 200 with data missing or empty, gives an
     * unfilled NewsItem. For example, [{"resultCode":200,"data":[]}] gives an empty item, while
     * [{"resultCode":500}] gives null.
     */
    public NewsItem fetchAlipayOrder(String sessionId, String months, String bookSourceIds, String promotionCode,
                                     String orderType) {

        NewsItem newsItem = new NewsItem();
        String mobileType = DeviceInfo.getModel();
        String xml = ServiceUrls.buildAlipayOrderUrl(activity, sessionId, months, bookSourceIds, promotionCode, orderType, mobileType);
        if (xml != null) {
            try {
                JSONArray jsonArray = new JSONArray(xml);
                // isNull(0) is also true when the array is empty, so [] leads to null instead of
                // an index error.
                if (jsonArray != null && (!jsonArray.isNull(0))) {
                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    int resultCode = jsonobject.optInt("resultCode");
                    if (resultCode == 200) {
                        JSONArray jsonArray1 = jsonobject.optJSONArray("data");
                        if (jsonArray1 != null && (!jsonArray1.isNull(0))) {
                            JSONObject jsonObject1 = jsonArray1.optJSONObject(0);
                            // Callers must read the fields back with the same mapping: PARTNER to
                            // title, SELLER to subtitle, notify_url to date, orderID to source,
                            // RSA_ALIPAY_PUBLIC to author, RSA_PRIVATE to summary, price to
                            // imageUrl and status to link. Absent keys become empty strings.
                            newsItem.setTitle(jsonObject1.optString("PARTNER"));
                            newsItem.setSubtitle(jsonObject1.optString("SELLER"));
                            newsItem.setDate(jsonObject1.optString("notify_url"));
                            newsItem.setSource(jsonObject1.optString("orderID"));
                            newsItem.setAuthor(jsonObject1.optString("RSA_ALIPAY_PUBLIC"));
                            newsItem.setSummary(jsonObject1.optString("RSA_PRIVATE"));
                            newsItem.setImageUrl(jsonObject1.optString("price"));
                            newsItem.setLink(jsonObject1.optString("status"));
                        }
                    } else {
                        newsItem = null;
                    }
                } else {
                    newsItem = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                newsItem = null;
            }

        }

        return newsItem;
    }



}
