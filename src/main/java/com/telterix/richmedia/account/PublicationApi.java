/*
 * Loads the publication list. fetchPublications gets the raw reply from
 * ServiceUrls.requestPublications, and parsePublications turns the data array of its first element
 * into BrandsModel objects. The list is null when parsing fails or resultCode is not 200, and
 * empty when data is absent.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.BrandsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationApi {
    private Context context;

    public PublicationApi (Context context) {
        this.context = context;
    }

    /**
     * Reads only the first element of the top array. getJSONObject(0) throws on an empty array,
     * and the catch turns that into a null result.
     */
    private ArrayList parsePublications(String response) {

        ArrayList arrayList = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(response);

            JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null) {
                        int resultCode = jsonObject.optInt("resultCode");
                        if (resultCode == 200) {
                            // optJSONArray returns null when data is missing, which leaves the
                            // empty list in place. A successful reply without data therefore gives
                            // callers an empty list, not null.
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray != null && (!dataArray.equals("[]"))) {
                                for (int i = 0; i < dataArray.length(); i ++) {
                                    BrandsModel brandsModel = new BrandsModel();
                                    JSONObject jsonObject1 = dataArray.getJSONObject(i);
                                    // Each record keeps publicationID, coverURL, name and
                                    // timeinfo, and missing keys become empty strings.
                                    brandsModel.setPublicationId(jsonObject1.optString("publicationID"));
                                    brandsModel.setCoverUrl(jsonObject1.optString("coverURL"));
                                    brandsModel.setName(jsonObject1.optString("name"));
                                    brandsModel.setTimeinfo(jsonObject1.optString("timeinfo"));

                                    arrayList.add(brandsModel);
                                }
                            }
                        } else {
                            arrayList = null;
                        }
                    } else {
                        arrayList = null;
                    }



        } catch (JSONException e) {
            e.printStackTrace();
            arrayList = null;
        }

        return arrayList;
    }

    public ArrayList fetchPublications() {

        // This initial list is always replaced by the parse result, which may be null.
        ArrayList arrayList = new ArrayList();


        String response = ServiceUrls.requestPublications(context);
        arrayList = parsePublications(response);

        return arrayList;
    }


}
