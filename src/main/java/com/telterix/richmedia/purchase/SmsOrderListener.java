/*
 * Turns the SMS prompt's button into a status for PurchaseLoop. Cancel gives 10, a failure
 * message, after which the loop stops. Send gives 4, which sends the SMS and then shows progress.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.content.DialogInterface;

 public class SmsOrderListener implements android.content.DialogInterface.OnClickListener {

	public SmsOrderListener(Activity paramActivity) {
		activity = paramActivity;
	}

	public Activity activity;

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		switch (paramInt) {
		// push negative button
		case android.content.DialogInterface.BUTTON_NEGATIVE:
			SmsOrderManager.status = 10;
			paramDialogInterface.cancel();
			break;
		case android.content.DialogInterface.BUTTON_POSITIVE:
			// Status is set before sendSms, so any status sendSms sets itself takes precedence.
			SmsOrderManager.status = 4;
			SmsOrderManager.sendSms(activity);
			paramDialogInterface.cancel();
			break;
		}

	}

}
