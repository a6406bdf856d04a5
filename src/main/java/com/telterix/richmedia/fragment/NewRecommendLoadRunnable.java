/*
 * Fetches the home data on the worker thread started by loadRemoteData, stores it in the
 * application cache and posts to the fragment's handler, so the UI work happens there. On success
 * it sends message 2 and re-opens fetching. On failure with the page active it sends message 3
 * after 3 seconds, and handling that message re-opens fetching and retries. On failure with the
 * page inactive it only re-opens fetching.
 */
package com.telterix.richmedia.fragment;

import com.telterix.richmedia.account.RecommendApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.util.ImageLoader;

class NewRecommendLoadRunnable implements Runnable {
    private final NewRecommendFragment fragment;

    NewRecommendLoadRunnable(NewRecommendFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void run() {
        ImageLoader.canLoadNewRecommend = false;
        RecommendApi api = new RecommendApi(fragment.getActivity());
        HomeModel homeModel = api.fetchRecommendations();
        if(homeModel != null){
            //用以替换不可用缓存数据result;
            BaseApplication.cache.put(CacheKeys.newRecommendCache, homeModel);
            BaseApplication.getInstance().setCache(BaseApplication.cache);
            if(ImageLoader.activePages.containsKey("NewRecommendFragment")){
                // fetchedCount is set before message 2 is sent, so updateCarousel compares the
                // fresh size with cachedCount.
                fragment.fetchedCount = homeModel.getRecommendList().size();
                fragment.handler.sendEmptyMessage(2);
            }
            ImageLoader.canLoadNewRecommend = true;
        }else{
            if(ImageLoader.activePages.containsKey("NewRecommendFragment"))
        		fragment.handler.sendEmptyMessageDelayed(3, 3000);
        	else
        		ImageLoader.canLoadNewRecommend = true;
        }
    }
}
