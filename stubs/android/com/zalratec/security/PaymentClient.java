/*
 * Never reads orderInfo or activity, while the Alipay client shows the signed order to the user
 * and charges it.
 */
package com.zalratec.security;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay secure-pay client (the Alipay app that takes a signed order string, lets
 * the user pay and hands back a result string). It takes no money: every order is answered with
 * resultStatus 6001 (the user left the payment) and an empty result, so the app shows its own
 * failure message and the issue stays locked.
 *
 * Test hook: answerNextForTest(result) makes the next pay call answer that result string instead
 * (once). Nothing else changes the answer. A 9000 answer still has to carry a signature that
 * verifies against the Alipay public key the order server sent, and PaymentTask still asks the
 * order server whether the order was paid.
 */
public class PaymentClient {
	private static String nextAnswer;

	public static void answerNextForTest(String result) {
		nextAnswer = result;
	}

	/**
	 * Sends the result to handler as message what, later, on the handler's thread, as the client
	 * does; returns true (the payment was started).
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		String answer = nextAnswer;
		nextAnswer = null;
		if (answer == null) {
			answer = "resultStatus={6001};memo={操作已经取消};result={}";
		}
		handler.sendMessage(handler.obtainMessage(what, answer));
		return true;
	}
}
