/*
 * Fetches a publication's book list for MagazineActivity on a background thread. A usable list is
 * stored under the magazine detail cache key, and message 1 tells the handler to show it. An empty
 * list or a null first entry schedules message 2, a retry, three seconds later. Messages are
 * posted only while the page is listed in ImageLoader.activePages.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

class MagazineLoadRunnable implements Runnable{
	MagazineLoadRunnable(MagazineActivity activ){
		activity = activ;
	}
	final MagazineActivity activity;
	@Override
	public void run(){
		BookSourceListApi api = new BookSourceListApi(activity);
		ArrayList<BookInfo> data = api.getBookSourceList(activity.publicationId);
			
		// An empty reply or a null first entry schedules message 2 after 3 seconds, but only while
		// the page is active.
		if (data == null || data.isEmpty() || data.get(0) == null) {
			if (ImageLoader.activePages.containsKey("MagazineActivity" + activity.publicationId)) {
				activity.handler.sendEmptyMessageDelayed(2, 3000L);
			}
		} else {
			// save the data to cache
			BaseApplication.getInstance().getCache().put(CacheKeys.magazineDetailCache, data);
			// The updated cache map is passed back through the application's setter.
			BaseApplication.getInstance().setCache(BaseApplication.getInstance().getCache());
			
			if (ImageLoader.activePages.containsKey("MagazineActivity"+activity.publicationId)) {
				// Message 1 is sent whichever value noCachedData holds.
				if (activity.noCachedData) {
					activity.handler.sendEmptyMessage(1);
				}else {
					activity.handler.sendEmptyMessage(1);
				}
			}
		}
		
	}
}
