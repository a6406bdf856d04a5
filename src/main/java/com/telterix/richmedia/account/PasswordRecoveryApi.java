/*
 * Sends a password recovery request for an email through ServiceUrls and returns the resultCode of
 * the first object in the JSON array reply.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryApi {
    private Context context;

    public PasswordRecoveryApi (Context context) {
        this.context = context;
    }

    public int fetchStatusCode(String email) {
        // Stays 0 when there is no response, when the reply does not parse as a JSON array, or
        // when resultCode is absent, since optInt defaults to 0.
        int statusCode = 0;

        String response = ServiceUrls.requestFindPassword(context, email);
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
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
