/*
 * Fetches an order status through ServiceUrls.buildSearchOrderUrl and reduces the first data
 * record of the JSON reply to a SizedLabel, with status as its size and price as its label. A
 * resultCode other than 200, an empty top array or unparsable text yields null. A null response
 * returns an unfilled SizedLabel.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.SizedLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    private Context context;

    public PaymentApi (Context context) {
        this.context = context;
    }

    public SizedLabel fetchPaymentInfo(String sessionId, String months, String bookSourceIds, String promotionCode,
                                       String orderType, String mobileType) {
        String xml = ServiceUrls.buildSearchOrderUrl(context, sessionId, months, bookSourceIds, promotionCode, orderType, mobileType);
        SizedLabel sizedLabel = new SizedLabel();
        if (xml != null) {
            try {
                JSONArray jsonArray = new JSONArray(xml);
                if (jsonArray != null && (!jsonArray.isNull(0))) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);

                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 200) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        JSONObject jsonObject1 = dataArray.optJSONObject(0);
                        // optInt turns a missing or non-numeric status into 0, and optString turns
                        // a missing price into an empty string. For example,
                        // {"status":1,"price":"9.90"} gives size 1 and label 9.90.
                        sizedLabel.setSize(jsonObject1.optInt("status"));
                        sizedLabel.setLabel(jsonObject1.optString("price"));
                    } else {
                        sizedLabel = null;
                    }
                } else {
                    sizedLabel = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sizedLabel = null;
            }
        }
        return sizedLabel;
    }

}
