/*
 * Timer task that posts message 2 (data warning) on a mobile network while the no-remind flag is
 * still 0, and message 0 (proceed) otherwise, leaving UI work to the handler.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.util.NetworkUtils;

import java.util.TimerTask;

class SplashWebInfoTimerTask extends TimerTask {

	SplashWebInfoTimerTask(SplashWebInfoActivity activity) {
		this.webInfoActivity = activity;
	}

	@Override
	public void run() {

		if (NetworkUtils.isMobileNetwork(webInfoActivity)
				&& webInfoActivity.prefs.getDialogVisitable() == 0) {
			webInfoActivity.handler
					.sendEmptyMessage(2);
		} else {

			webInfoActivity.handler
					.sendEmptyMessage(0);

		}
	}

	final SplashWebInfoActivity webInfoActivity;
}
