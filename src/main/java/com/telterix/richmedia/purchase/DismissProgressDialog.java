/*
 * Cancels the dialog held in the static SmsOrderManager.progressDialog and then nulls the field,
 * so a second run finds null and does nothing.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;

public class DismissProgressDialog implements Runnable {

	Activity activity;

	public DismissProgressDialog(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (SmsOrderManager.progressDialog != null) {
			SmsOrderManager.progressDialog.cancel();
			SmsOrderManager.progressDialog = null;
		}
	}

}
