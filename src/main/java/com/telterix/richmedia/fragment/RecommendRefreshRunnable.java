package com.telterix.richmedia.fragment;

import com.telterix.richmedia.account.PageApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * Refreshes the recommend cache. No second refresh starts for the whole run.
 */
class RecommendRefreshRunnable implements Runnable {
	RecommendRefreshRunnable(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	final RecommendFragment fragment;

	@Override
	public void run() {
		// 取出最新的数据
		ImageLoader.canLoadRecommend = false;
		PageApi pageApi = new PageApi(fragment.context);
		ArrayList<RecommendModel> list = pageApi.getPages();
		if (list == null || list.isEmpty()) {
			if (ImageLoader.activePages.containsKey("RecommendFragment")) {
				// On an empty result while the page is active, message 3 is posted after 3000 ms and
				// refreshes stay off.
				fragment.handler.sendEmptyMessageDelayed(3, 3000);
			} else {
				ImageLoader.canLoadRecommend = true;
			}

			return;
		}

		// The cache is written before message 2 is posted, so the handler already finds the new
		// list.
		BaseApplication.cache.put(CacheKeys.recommendCache, list);
		BaseApplication.getInstance().setCache(BaseApplication.cache);

		if (ImageLoader.activePages.containsKey("RecommendFragment")) {
			fragment.handler.sendEmptyMessage(2);
		}
		ImageLoader.canLoadRecommend = true;
	}
}
