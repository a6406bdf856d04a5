package com.telterix.richmedia.purchase;

import android.app.Activity;

public class DismissProgressTask2 implements Runnable {

	Activity activity;

	public DismissProgressTask2(Activity activity) {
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
