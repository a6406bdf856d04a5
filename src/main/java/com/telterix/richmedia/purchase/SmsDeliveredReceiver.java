/*
 * Turns the SMS delivery report into SmsOrderManager.status: 2 after delivery succeeds, 10 for any
 * other result code.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			try {
				// Status becomes 2 only after the one-second pause; if the sleep is interrupted,
				// status stays unchanged.
				Thread.sleep(1000);
				SmsOrderManager.status = 2;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			SmsOrderManager.status = 10;
			break;
		}
	}

}
