/*
 * Shows an alert, meant to run on the UI thread, telling the user the item is already purchased
 * and need not be bought again; its single confirm button only closes it.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.AlertDialog;

import com.bookshelf.ui.R;

public class PurchasedAlertTask implements Runnable {
	Activity activity;

	public PurchasedAlertTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("");
		builder.setMessage("已经购买，无需再次购买");
		builder.setPositiveButton(R.string.Ensure, null);
		builder.show();
	}

}
