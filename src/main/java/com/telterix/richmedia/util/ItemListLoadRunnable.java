/*
 * Loads the book source list for one publication id on a worker thread and stores it in the
 * application cache. While the splash page is active, the helper's handler gets 1001 on success or
 * a delayed 1002 on failure. Unlike the category loader, there is no retry counter, so failures
 * repeat without limit.
 */
package com.telterix.richmedia.util;

import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;

import java.util.ArrayList;

/**
 * Caches the book source list of a publication under magazineDetailCache.
 */
class ItemListLoadRunnable implements Runnable
{

    final MagazinePurchaseHelper owner;
    private final String publicationId;

    ItemListLoadRunnable(MagazinePurchaseHelper helper, String id)
    {
        owner = helper;
        publicationId = id;
    }

    public void run()
    {
        BookSourceListApi bookSourceListApi = new BookSourceListApi(owner.context);
        ArrayList bookSourceList = bookSourceListApi.getBookSourceList(publicationId);
        // An empty list or a null first element counts as failure, the same as a null result.
        if(bookSourceList != null && !bookSourceList.isEmpty() && bookSourceList.get(0) != null)
        {
            BaseApplication.getInstance().getCache().put(CacheKeys.magazineDetailCache, bookSourceList);
            // The map fetched by getCache is written back unchanged, after the put has already
            // modified it in place.
            BaseApplication.getInstance().setCache(BaseApplication.getInstance().getCache());
            if(ImageLoader.activePages.containsKey("SplashActivity"))
            {
                owner.handler.sendEmptyMessage(1001);
            }
        }
        else if(ImageLoader.activePages.containsKey("SplashActivity"))
        {
            // Every failure while the splash page shows posts 1002 one second later. Nothing caps
            // how often this happens.
            owner.handler.sendEmptyMessageDelayed(1002, 1000L);
        }
    }
}
