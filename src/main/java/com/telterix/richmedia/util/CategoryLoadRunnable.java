/*
 * Fetches the recommendation model on a worker thread, caches it and reports back through the
 * owning helper's handler. On failure, and only while the splash page is registered in
 * ImageLoader.activePages, it schedules another attempt using the helper's shared categoryRetries
 * counter. If the splash page is gone, a failure does nothing.
 */
package com.telterix.richmedia.util;

import com.telterix.richmedia.account.RecommendApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.HomeModel;

class CategoryLoadRunnable implements Runnable
{

    final MagazinePurchaseHelper owner;

    CategoryLoadRunnable(MagazinePurchaseHelper helper)
    {
        owner = helper;
    }

    public void run()
    {
        HomeModel homeModel;
        RecommendApi recommendApi = new RecommendApi(owner.context);
        homeModel = recommendApi.fetchRecommendations();
        if(homeModel != null)
        {
            // The model is put into the shared static cache map, and that same map is then handed
            // back through setCache.
            BaseApplication.cache.put(CacheKeys.newRecommendCache, homeModel);
            BaseApplication.getInstance().setCache(BaseApplication.cache);
            // Success is only signalled while the splash page is active, so a late result after
            // the splash page has closed is cached silently.
            if(ImageLoader.activePages.containsKey("SplashActivity"))
            {
                owner.handler.sendEmptyMessage(1007);
            }
        }
        else if(ImageLoader.activePages.containsKey("SplashActivity"))
        {
            // retry after a second while the splash screen is showing
            if(owner.categoryRetries > 5)
            {
                // Trace: the counter climbs 1..6 on the first six failures. The seventh finds it
                // at 6, resets it and sends 20001, yet still posts the delayed 1008, so 1008
                // follows every failure.
                owner.categoryRetries = 0;
                owner.handler.sendEmptyMessage(20001);
                owner.handler.sendEmptyMessageDelayed(1008, 1000L);
            }
            else
            {
                owner.categoryRetries = owner.categoryRetries + 1;
                owner.handler.sendEmptyMessageDelayed(1008, 1000L);
            }
        }
    }
}
