/*
 * Shows a non-cancelable progress dialog with empty title and message and stores it in
 * OrderManager2.progressDialog, where DismissDialogTask cancels it.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.ProgressDialog;

public class ShowDialogTask implements Runnable {

	Activity activity;

	public ShowDialogTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		OrderManager2.progressDialog = ProgressDialog.show(activity, "", "",
				false, false);
	}
}
