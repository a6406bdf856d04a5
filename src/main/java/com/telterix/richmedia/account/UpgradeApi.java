package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.ChapterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeApi {
    private Context context;

    public UpgradeApi (Context context) {
        this.context = context;
    }

    public ChapterInfo fetchUpgradeInfo() {

        ChapterInfo chapterInfo = new ChapterInfo();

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
                                chapterInfo.setTitle(jsonObject1.optString("description"));
                                chapterInfo.setSize(jsonObject1.optInt("isMust"));
                                chapterInfo.setUrl(jsonObject1.optString("URL"));
                                chapterInfo.setCoverUrl(jsonObject1.optString("version"));
                                chapterInfo.setTag(jsonObject1.optString("productID"));
                            } else {
                                chapterInfo.setIndex(200);
                            }
                        } else {
                            chapterInfo = null;
                        }
                    } else {
                        chapterInfo = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                chapterInfo = null;
            }
        }

        return chapterInfo;
    }

}
