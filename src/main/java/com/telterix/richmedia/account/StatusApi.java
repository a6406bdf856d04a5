package com.telterix.richmedia.account;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusApi {
    private Context context;

    public StatusApi (Context context) {
        this.context = context;
    }

    public int fetchStatusCode(String email) {
        int statusCode = 0;

        String xml = ServiceUrls.requestFindPassword(context, email);
        if (xml != null) {
            try {
                JSONArray jsonArray = new JSONArray(xml);
                if (jsonArray != null) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    statusCode = jsonObject.optInt("resultCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statusCode;
    }

}
