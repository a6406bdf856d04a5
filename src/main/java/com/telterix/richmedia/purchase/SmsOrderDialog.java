/*
 * Posted for status 8. It shows a prompt that cannot be cancelled, with send-SMS and cancel
 * buttons sharing one SmsOrderListener, so the user has to pick a button to move the status on.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class SmsOrderDialog implements Runnable {
	public Activity activity;

	public SmsOrderDialog(Activity paramActivity) {
		activity = paramActivity;
	}

	@Override
	public void run() {
		SmsOrderListener smsOrderListener = new SmsOrderListener(activity);
		AlertDialog smsAlert2 = new AlertDialog.Builder(activity).create();
		smsAlert2.setIcon(android.R.drawable.ic_dialog_alert);
		smsAlert2.setMessage("您需要发送短信进行下单");
		smsAlert2.setButton(DialogInterface.BUTTON_POSITIVE, "发送短信",
				smsOrderListener);
		smsAlert2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				smsOrderListener);
		smsAlert2.setCancelable(false);
		smsAlert2.show();
	}

}
