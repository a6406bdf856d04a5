/*
 * A Runnable that builds and shows an alert with a title, a message and a single "确定" button wired
 * to DismissListener. PurchaseLoop posts it through runOnUiThread because the dialog must be
 * created on the UI thread.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageDialog implements Runnable {

	String title;
	String message;
	Activity activity;

	public MessageDialog(String title, String message, Activity activity) {
		this.title = title;
		this.message = message;
		this.activity = activity;
	}

	@Override
	public void run() {

		AlertDialog messageDialog = new AlertDialog.Builder(activity).create();
		messageDialog.setTitle(title);
		messageDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// The message may be null; PurchaseLoop passes null for the cancelled-purchase case.
		messageDialog.setMessage(message);
		messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DismissListener(this,messageDialog));
		messageDialog.setCancelable(true);
		messageDialog.show();

	}

}
