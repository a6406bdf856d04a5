/*
 * Watches the result of sending the SMS. Success changes nothing. Any other code stores a
 * user-facing error message and sets status to 10, the same failure value the delivery receiver
 * uses.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (getResultCode()) {

		case Activity.RESULT_OK:
			break;
		default:
			SmsOrderManager.errorMessage = "短信发送失败，请检查该服务是否可用。";
			SmsOrderManager.status = 10;
			break;
		}
	}

}
