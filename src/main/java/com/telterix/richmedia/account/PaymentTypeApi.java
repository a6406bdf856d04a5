/*
 * Requests payment types for the given months, book source ids, promotion code and mobile type
 * through ServiceUrls. When resultCode is 200, it returns the data field of the first result as a
 * string.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypeApi {
    private Context context;

    public PaymentTypeApi (Context context) {
        this.context = context;
    }

    public String fetchPaymentTypes(String months, String bookSourceIds, String promotionCode, String mobileType) {

        String response = ServiceUrls.requestPaymentTypes(context, months, bookSourceIds, promotionCode, mobileType);
        // Stays null unless the reply parses and resultCode is 200. A 200 without data yields an
        // empty string, and data holding an array or object yields its JSON text.
        String data = null;
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray != null && (!jsonArray.isNull(0))) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("resultCode");
                        if (resultCode == 200) {
                            data = jsonObject.optString("data");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

}
