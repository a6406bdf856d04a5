package com.telterix.richmedia.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.telterix.richmedia.account.PageApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.RecommendModel;

import java.util.ArrayList;

/**
 * There is no constructor, so the fragment field must be assigned before execute or loadItems
 * fails.
 */
class RecommendLoadTask extends AsyncTask<Void, Void, ArrayList<RecommendModel>> {
	RecommendFragment fragment;

	protected ArrayList<RecommendModel> loadItems(Void... params) {
		PageApi pageApi = new PageApi(fragment.context);
		// Runs on the background thread; showItems hands the list to the click listener.
		return pageApi.getPages();
	}

	/**
	 * Runs on the UI thread via onPostExecute. It dismisses the dialog and shows the list only if
	 * a dialog exists.
	 */
	protected void showItems(ArrayList<RecommendModel> result) {
		super.onPostExecute(result);
		if (fragment.loadingDialog != null) {
			fragment.loadingDialog.dismiss();
			fragment.listView.setVisibility(View.VISIBLE);
		}
		
		// A null or empty result leaves the items, the adapter and the cache untouched. The refresh
		// is still marked complete.
		if (result != null && !result.isEmpty()) {
			fragment.items = result;
			fragment.listAdapter.setItems(result);
			fragment.listAdapter.notifyDataSetChanged();
			// 把数据加进缓存中
			BaseApplication.cache.put(CacheKeys.recommendCache, result);
			BaseApplication.getInstance().setCache(BaseApplication.cache);
		}

		fragment.listView.onRefreshComplete();
	}

	@Override
	protected ArrayList<RecommendModel> doInBackground(Void... params) {
		return loadItems(params);
	}

	@Override
	protected void onPostExecute(ArrayList<RecommendModel> result) {
		showItems(result);
	}
}
