/*
 * Fetches a publication's price record off the UI thread, writes the pay activity's own fields
 * into it, then updates the pay dialog and buy button on the UI thread. The record is also stored
 * in activity.bookInfo, so doInBackground writes shared activity state that onPostExecute and
 * later code read. A null result schedules a fresh task one second later through
 * RetryPriceRunnable, but only while the activity's page key is still registered in
 * ImageLoader.activePages.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;
import android.os.Handler;

import com.telterix.richmedia.account.PriceApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.purchase.OrderRequestThread;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.DeviceInfo;

class BuyMagazineTask extends AsyncTask<Void, Void, PublicationDetail> {
	final PayMagazineActivity activity;
	BuyMagazineTask(final PayMagazineActivity activity) {
		this.activity = activity;
	}
	@Override
	protected PublicationDetail doInBackground(final Void... params) {
		// The price request is keyed by the activity's bookSourceId and the stored session id.
		final PriceApi priceApi = new PriceApi(activity, activity.bookSourceId, activity.helper.getJessionId());
		activity.bookInfo = priceApi.getPriceList();
		// Each non-null activity field is written into the fetched record through the setter
		// shown; a null field leaves the fetched value in place.
		if (activity.bookInfo != null) {
			if (activity.bookName != null) {
				activity.bookInfo.setId(activity.bookName);
			}
			if (activity.magazineNo != null) {
				activity.bookInfo.setLastUpdate(activity.magazineNo);
			}
			if (activity.magazineType != null) {
				activity.bookInfo.setLastUpdate(activity.magazineType);
			}
			if (activity.downloadUrl != null) {
				activity.bookInfo.setTag(activity.downloadUrl);
			}
			if (activity.coverUrl != null) {
				activity.bookInfo.setStatus(activity.coverUrl);
			}
			if (activity.bookSourceId != null) {
				activity.bookInfo.setThumbnail(activity.bookSourceId);
			}
			if (activity.magazineTitle != null) {
				activity.bookInfo.setVersion(activity.magazineTitle);
			}
		}
		return activity.bookInfo;
	}

	protected void onPostExecute(final PublicationDetail result) {
		if (result != null) {
			// An index of 1 marks the publication as already bought; any other value loads this
			// record into the pay dialog.
			if (result.getIndex() != 1) {
				activity.payDialog.setMagazine(result);
				if (result.getPublishDate() != null
						&& !result.getPublishDate().isEmpty()
						&& !result.getPublishDate().equals("null")) {
					// Only a getPublishDate value of exactly "0", "0.0" or "0.00" starts an order
					// thread at once, reporting to activity.handler; null, empty or the literal
					// text "null" skips it.
					if (result.getPublishDate().equals("0")
							|| result.getPublishDate().equals("0.0")
							|| result.getPublishDate().equals("0.00")) {
						new OrderRequestThread(null, activity.helper
								.getJessionId(), "1", activity.bookSourceId, null,
								BaseApplication.getSessionId(), DeviceInfo
										.getModel(), activity.handler)
								.start();
					}
				}
				activity.buyButton.setText("购买");
			} else {
				// bookInfo is the object doInBackground returned as result, so the index set here
				// is the one that gets saved locally.
				activity.buyButton.setText("已购买");
				activity.bookInfo.setIndex(1);
				MagazineDao.getInstance(activity).insert(result);
			}
		} else {
			// Retrying only while the activity is still listed as active means a closed screen
			// ends the one-second retry loop.
			if (ImageLoader.activePages
					.containsKey("PayMagazineActivity" + activity.bookSourceId)) {
				new Handler().postDelayed(new RetryPriceRunnable(this), 1000);
			}
		}
	}
}
