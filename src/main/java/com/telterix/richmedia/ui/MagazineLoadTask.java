/*
 * AsyncTask form of the book-list load. In the background it fetches the list into the activity's
 * magazineList. On the UI thread it shows the first entry, caches the list and gives the remaining
 * entries to the grid adapter. An empty list or a null first entry changes nothing on screen. The
 * activity field must be set before execute, since both steps read it.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;

import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BookInfo;

import java.util.ArrayList;

class MagazineLoadTask extends AsyncTask<Void, Void, ArrayList>{

	MagazineActivity activity;
	
	protected ArrayList loadMagazines(Void... params) {
		BookSourceListApi bookSourceApi = new BookSourceListApi(activity);
		// magazineList is assigned from the worker thread, even when the fetch returns null.
		activity.magazineList = bookSourceApi.getBookSourceList(activity.publicationId);
		return activity.magazineList;
	}
	
	protected void onLoadResult(ArrayList result) {
		super.onPostExecute(result);
		
		if (result == null || result.isEmpty() || result.get(0) == null) {
		} else {
			activity.showMagazine((BookInfo)result.get(0));
			BaseApplication.getInstance().getCache().put(CacheKeys.magazineDetailCache, result);
			BaseApplication.getInstance().setCache(BaseApplication.getInstance().getCache());
		
			ArrayList<BookInfo> items = new ArrayList<BookInfo>();
			// Starting at 1 skips the featured entry, so a one-entry list gives the grid an empty
			// list.
			for (int i = 1; i < result.size(); ++i) {
				items.add((BookInfo)result.get(i));
			}
			activity.gridAdapter.setItems(items);
			activity.gridAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected ArrayList doInBackground(Void... params) {
		return loadMagazines(params);
	}
	@Override
	protected void onPostExecute(ArrayList result) {
		onLoadResult(result);
	}
}
