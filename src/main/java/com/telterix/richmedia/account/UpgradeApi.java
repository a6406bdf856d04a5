/*
 * Fetches product update details through ServiceUrls.requestProductUpdate and copies the first
 * data record of the JSON reply into an UpdateInfo. The result covers four cases. It is null when
 * parsing fails or resultCode is not 200, and a filled object on success. It is an object with
 * index 200 when the reply succeeded without data, and an untouched object when the response was
 * null or the top array was empty.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeApi {
    private Context context;

    public UpgradeApi (Context context) {
        this.context = context;
    }

    public UpdateInfo fetchUpgradeInfo() {

        UpdateInfo updateInfo = new UpdateInfo();

        String response = ServiceUrls.requestProductUpdate(context);
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray != null && jsonArray.length() != 0) {
                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    if (jsonobject != null) {
                        int resultCode = jsonobject.optInt("resultCode");
                        if (resultCode == 200) {
                            JSONArray dataArray = jsonobject.optJSONArray("data");
                            if (dataArray != null && dataArray.length() != 0) {
                                JSONObject jsonObject1 = dataArray.getJSONObject(0);
                                updateInfo.setDescription(jsonObject1.optString("description"));
                                // isMust is read as an integer, and a missing or non-numeric value
                                // becomes 0.
                                updateInfo.setIsMust(jsonObject1.optInt("isMust"));
                                updateInfo.setUrl(jsonObject1.optString("URL"));
                                updateInfo.setVersion(jsonObject1.optString("version"));
                                updateInfo.setProductId(jsonObject1.optString("productID"));
                            } else {
                                // For [{"resultCode":200,"data":[]}] only the index is set, to
                                // 200, and the other fields keep their defaults. Callers can check
                                // the index to tell this case from a filled record.
                                updateInfo.setIndex(200);
                            }
                        } else {
                            updateInfo = null;
                        }
                    } else {
                        updateInfo = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                updateInfo = null;
            }
        }

        return updateInfo;
    }

}
