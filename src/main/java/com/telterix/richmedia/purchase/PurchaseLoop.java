/*
 * A background polling loop driven by the static SmsOrderManager.status. On each pass, a working
 * status is first moved to 4, 6 or 0, so the next pass does not repeat the action. The loop then
 * calls SmsOrderManager or posts a dialog Runnable to the UI thread. Status 6 has no case, so the
 * loop idles there until a call or a dialog listener sets a new status.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;

public class PurchaseLoop implements Runnable {

	private Activity activity;

	/**
	 * run sleeps between passes, so it must run off the UI thread.
	 */
	public PurchaseLoop(Activity paramActivity) {
		activity = paramActivity;
	}

	// Polls the shared purchase state until it is stopped
	@Override
	public void run() {
		// Polls every 100 ms and exits only when started is false, which status 0 sets.
		while (SmsOrderManager.started) {
			switch (SmsOrderManager.status) {
			case 0:
				SmsOrderManager.started = false;
				break;
			case 1:
				// Status is moved off 1 before queryOrder runs; any status that the call or a
				// listener sets later wins.
				SmsOrderManager.status = 6;
				SmsOrderManager.queryOrder();
				break;
			case 2:
				SmsOrderManager.status = 4;
				SmsOrderManager.fetchValidateCode(SmsOrderManager.orderId);
				break;
			case 3:
				// Status 3 is set by VerifyCodeListener after the user enters a code.
				SmsOrderManager.status = 4;
				SmsOrderManager.confirmOrder(SmsOrderManager.validateCode,
						SmsOrderManager.messageId);
				break;
			case 4:
				// Cases 2 and 3, and the SMS listener, all set 4, so each action is followed by
				// this progress dialog on the next pass.
				SmsOrderManager.status = 6;
				activity.runOnUiThread(new ShowProgressDialog(activity));
				break;
			case 7:
				SmsOrderManager.status = 6;
				activity.runOnUiThread(new DismissProgressDialog(activity));
				// The progress dialog is replaced by the captcha prompt; the prompt's buttons set
				// the next status.
				activity.runOnUiThread(new VerifyCodeDialog(activity));
				break;
			case 8:
				SmsOrderManager.status = 6;
				activity.runOnUiThread(new DismissProgressDialog(activity));
				activity.runOnUiThread(new SmsOrderDialog(activity));
				break;
			case 10:
				// Setting 0 rather than clearing started lets one more pass run: case 0 then
				// clears started and the loop ends after that sleep.
				SmsOrderManager.status = 0;
				activity.runOnUiThread(new DismissProgressDialog(activity));
				String MessageDailogTitle = "购买失败";
				activity.runOnUiThread(new MessageDialog(MessageDailogTitle,
						SmsOrderManager.errorMessage, activity));
				break;
			case 11:
				activity.runOnUiThread(new DismissProgressDialog(activity));
				SmsOrderManager.status = 0;
				break;
			case 12:
				activity.runOnUiThread(new DismissProgressDialog(activity));
				SmsOrderManager.status = 0;
				break;
			case 13:
				SmsOrderManager.status = 0;
				activity.runOnUiThread(new DismissProgressDialog(activity));
				String MessageDailogTitle2 = "已取消购买";
				activity.runOnUiThread(new MessageDialog(MessageDailogTitle2,
						null, activity));

				break;

			default:
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt during the sleep also ends the loop, without changing started.
				return;
			}
		}

	}

}
