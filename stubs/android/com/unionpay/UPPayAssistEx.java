/*
 * Drops spId and sysProvider, which the UnionPay SDK passes on to its plugin along with the order
 * data.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's entry point (UPPayAssistEx). Like the SDK, it starts the payment
 * plugin's activity for a result (request code 10) with the order data; the plugin answers through
 * onActivityResult with the extra pay_result. See com.unionpay.uppay.PayActivity, which takes no
 * money.
 */
public class UPPayAssistEx {

	public static int startPayByJAR(final Activity activity, final Class payActivity, String spId,
			String sysProvider, final String orderInfo, final String mode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, payActivity);
				intent.putExtra("paydata", orderInfo);
				intent.putExtra("mode", mode);
				activity.startActivityForResult(intent, 10);
			}
		});
		return 0;
	}
}
