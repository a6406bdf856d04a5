/*
 * Cancels the progress dialog shared through OrderManager2 and clears the field so it is not
 * cancelled twice; does nothing when none is set.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;

public class DismissDialogTask implements Runnable {

	Activity activity;

	public DismissDialogTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (OrderManager2.progressDialog != null) {
			OrderManager2.progressDialog.cancel();
			OrderManager2.progressDialog = null;
		}
	}

}
