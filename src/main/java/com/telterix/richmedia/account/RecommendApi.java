/*
 * Loads the home page. fetchRecommendations gets the reply of ServiceUrls.requestHome, and
 * parseRecommendations builds a HomeModel from the first record of its data array. That record
 * holds a recommendList of RecommendModel entries and a publicationTypeList of HomeListModel
 * groups, each group with its own list of BrandsModel publications. Every structural key is read
 * with a get method, so a single missing array discards the whole model.
 */
package com.telterix.richmedia.account;

import android.content.Context;

import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.RecommendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApi {
    private Context context;

    public RecommendApi (Context context) {
        this.context = context;
    }

    /**
     * Returns null when the reply is unparsable or resultCode is not 200. It also returns null
     * when data, recommendList, publicationTypeList or any group's publications is missing,
     * because getJSONArray and getJSONObject throw JSONException and the catch nulls the model.
     */
    private HomeModel parseRecommendations(String response) {

        HomeModel homeModel = new HomeModel();

        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonobject = jsonArray.getJSONObject(0);
            int resultCode = jsonobject.optInt("resultCode");
            if (resultCode == 200) {
                JSONArray dataArray = jsonobject.getJSONArray("data");
                JSONObject jsonObject1 = dataArray.getJSONObject(0);
                JSONArray recommendListArray = jsonObject1.getJSONArray("recommendList");
                ArrayList recommendArrayList = new ArrayList();
                // An empty recommendList leaves the model's recommend list unset, since the setter
                // further down runs only for a non-empty result.
                if (recommendListArray != null && recommendListArray.length() != 0) {
                    for (int i = 0; i < recommendListArray.length(); i++) {
                        RecommendModel recommendModel = new RecommendModel();
                        JSONObject jsonObject2 = recommendListArray.getJSONObject(i);
                        recommendModel.setSourceUrl(jsonObject2.optString("sourceURL"));
                        recommendModel.setBeginNum(jsonObject2.optString("beginnum"));
                        recommendModel.setEndNum(jsonObject2.optString("endnum"));
                        recommendModel.setBookSourceId(jsonObject2.optString("bookSourceID"));
                        recommendModel.setCoverUrl(jsonObject2.optString("coverURL"));
                        recommendModel.setName(jsonObject2.optString("name"));
                        recommendModel.setPagePic(jsonObject2.optString("pagePic"));
                        recommendModel.setPublicationName(jsonObject2.optString("publicationName"));
                        // m_click_url is the only key given an explicit empty-string default,
                        // which is the same result the other optString calls give for an absent
                        // key.
                        recommendModel.setClickUrl(jsonObject2.optString("m_click_url", ""));
                        recommendModel.setWebFlag(jsonObject2.optString("webflag"));
                        recommendModel.setWebUrl(jsonObject2.optString("weburl"));
                        recommendArrayList.add(recommendModel);
                    }
                }
                if (recommendArrayList.size() > 0) {
                    homeModel.setRecommendList(recommendArrayList);
                }
                JSONArray publicationTypeListArray = jsonObject1.getJSONArray("publicationTypeList");
                ArrayList publicationTypeArrayList = new ArrayList();
                if (publicationTypeListArray != null && publicationTypeListArray.length() != 0) {
                    for (int i = 0; i < publicationTypeListArray.length(); i++) {
                        HomeListModel homeListModel = new HomeListModel();
                        JSONObject jsonObject2 = publicationTypeListArray.getJSONObject(i);
                        // pri is stored as the group's priority and kept as text, not parsed as a
                        // number.
                        homeListModel.setId(jsonObject2.optString("id"));
                        homeListModel.setPriority(jsonObject2.optString("pri"));
                        homeListModel.setStatus(jsonObject2.optString("status"));
                        homeListModel.setName(jsonObject2.optString("name"));
                        // Every group must carry a publications array. An empty one still adds the
                        // group with an empty list; for example, {"id":"3","publications":[]}
                        // yields a HomeListModel with no publications.
                        JSONArray publicationListArray = jsonObject2.getJSONArray("publications");
                        ArrayList publicationArrayList = new ArrayList();
                        for (int j = 0; j < publicationListArray.length(); j++) {
                            BrandsModel brandsModel = new BrandsModel();
                            JSONObject jsonObject3 = publicationListArray.getJSONObject(j);
                            if (jsonObject3 != null) {
                                brandsModel.setPublicationId(jsonObject3.optString("publicationID"));
                                brandsModel.setCoverUrl(jsonObject3.optString("coverURL"));
                                brandsModel.setName(jsonObject3.optString("name"));
                                brandsModel.setTimeinfo(jsonObject3.optString("timeinfo"));
                                // count becomes brandsNum, and iconURL is read here, though the
                                // PublicationApi parser does not read it.
                                brandsModel.setBrandsNum(jsonObject3.optString("count"));
                                brandsModel.setIconUrl(jsonObject3.optString("iconURL"));

                                publicationArrayList.add(brandsModel);
                            }
                        }
                        homeListModel.setPublications(publicationArrayList);
                        publicationTypeArrayList.add(homeListModel);
                    }
                }
                // As with recommendations, the type list is set only when at least one group was
                // parsed.
                if (publicationTypeArrayList.size() > 0) {
                    homeModel.setPublicationTypeList(publicationTypeArrayList);
                }
            } else {
                homeModel = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            homeModel = null;
        }

        return homeModel;
    }

    public HomeModel fetchRecommendations() {
        HomeModel homeModel;

        String response = ServiceUrls.requestHome(context);

       homeModel = parseRecommendations(response);

        return homeModel;
    }


}
