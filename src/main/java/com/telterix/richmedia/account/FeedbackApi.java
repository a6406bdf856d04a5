/*
 * Posts a feedback message as a form through ServiceUrls.postSaveMessage, adding the product ID
 * from resources and the device ID from DeviceInfo. It returns the resultCode read from the first
 * element of the JSON array reply.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.bookshelf.ui.R;
import com.telterix.richmedia.util.DeviceInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi {
    private Context context;

    public FeedbackApi (Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when the reply cannot be parsed, is an empty array (getJSONObject(0) throws and
     * the catch swallows it) or lacks resultCode. For [{"resultCode":200}] it returns 200.
     */
    public int saveFeedback(String content, String userId, String sessionId) {
        int resultCode = 0;
        HashMap parameterMap = new HashMap();
        String productId = context.getResources().getString(R.string.product_id);
        String emei = DeviceInfo.getDeviceId(context);
        parameterMap.put("productID", productId);
        parameterMap.put("EMEI", emei);
        parameterMap.put("userID", userId);
        parameterMap.put("content", content);
        // The session goes under the key jessionID, the spelling every request in ServiceUrls
        // uses.
        parameterMap.put("jessionID", sessionId);

        String response = ServiceUrls.postSaveMessage(context, parameterMap);

        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            resultCode = jsonObject.optInt("resultCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return resultCode;
    }

}
