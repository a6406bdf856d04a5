/*
 * Timer task that picks the splash's next step and hands it to the activity's handler, because run
 * executes on the timer thread.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.util.NetworkUtils;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {

	SplashTimerTask(SplashActivity activity) {
		splashActivity = activity;
	}

	@Override
	public void run() {
		// A flag of 0 means no-remind was never saved, so mobile data shows the warning (2); any
		// other case proceeds (1).
		if (NetworkUtils.isMobileNetwork(splashActivity)
				&& splashActivity.prefs.getDialogVisitable() == 0) {
			splashActivity.handler
					.sendEmptyMessage(2);
		} else {
			splashActivity.handler
					.sendEmptyMessage(1);
		}
	}

	final SplashActivity splashActivity;
}
