/*
 * Never reads the paydata and mode extras, which the UnionPay plugin uses to find and pay the
 * order.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment plugin's screen (the SDK's PayActivity). It takes no money: it
 * finishes at once with pay_result "fail", so the app shows its own failure message and the issue
 * stays locked.
 *
 * Test hook: payNextForTest() makes the next start answer "success" (once). Nothing else changes
 * the answer, and on "success" PaymentTask still asks the order server whether the order was paid.
 */
public class PayActivity extends Activity {
	private static boolean payNext;

	public static void payNextForTest() {
		payNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", payNext ? "success" : "fail");
		payNext = false;
		setResult(RESULT_OK, data);
		finish();
	}
}
