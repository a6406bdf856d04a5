/*
 * Dismisses the splash data warning dialog. If the no-remind box is checked, it stores the flag as
 * 1. It then posts message 1 so the splash handler loads cached data and routes onward.
 */
package com.telterix.richmedia.ui;

import android.content.DialogInterface;

class SplashConfirmClickListener implements android.content.DialogInterface.OnClickListener {
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (splashActivity.noRemindBox.isChecked()) {
			splashActivity.prefs.setDialogVisitable(1);
		}
		splashActivity.handler.sendEmptyMessage(1);
	}

	SplashConfirmClickListener(SplashActivity activity) {
		splashActivity = activity;
	}

	final SplashActivity splashActivity;
}
