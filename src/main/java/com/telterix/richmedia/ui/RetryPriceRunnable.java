/*
 * Repeats the price lookup by creating a new BuyMagazineTask, since an AsyncTask can be executed
 * only once, and stores it in the activity's downloadTask before starting it.
 */
package com.telterix.richmedia.ui;

import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

class RetryPriceRunnable implements Runnable {
	final BuyMagazineTask task;
	RetryPriceRunnable(final BuyMagazineTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Log.i(AppKeys.developerMsgKey, "again request price(PayMagazineActivity.BuyMagazineTask.onPostExecute)");
		task.activity.downloadTask = new BuyMagazineTask(task.activity);
		task.activity.downloadTask.execute();
	}
}
