package com.zalratec.security;

import android.app.Activity;

/**
 * Stand-in for the check that the Alipay secure-pay client is installed and ready. The stand-in
 * client (PaymentClient) is always there, so check() is true and the payment goes on to it.
 */
public class NetworkChecker {
	public NetworkChecker(Activity activity) {
	}

	public boolean check() {
		return true;
	}
}
