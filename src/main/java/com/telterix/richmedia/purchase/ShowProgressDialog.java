/*
 * Runs on the UI thread for status 4. It shows an indeterminate progress dialog that Back cannot
 * close and stores it in SmsOrderManager.progressDialog, where other code can reach it.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.ProgressDialog;

	public class ShowProgressDialog implements Runnable {
		Activity activity;

		public ShowProgressDialog(Activity paramActivity) {
			activity = paramActivity;
		}

		@Override
		public void run() {
			SmsOrderManager.progressDialog = ProgressDialog.show(activity, "请稍等!",
					"购买进行中...", false, false);
		}

	}
