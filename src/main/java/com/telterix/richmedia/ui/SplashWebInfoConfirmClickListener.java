/*
 * Confirm handler for the web info splash's data warning dialog. It dismisses the dialog and saves
 * the no-remind flag as 1 when the box is checked. It then posts message 0, which
 * SplashWebInfoHandler treats as the signal to proceed.
 */
package com.telterix.richmedia.ui;

import android.content.DialogInterface;

class SplashWebInfoConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {

	SplashWebInfoConfirmClickListener(SplashWebInfoActivity activity) {
		this.webInfoActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (webInfoActivity.noRemindBox.isChecked()) {
			webInfoActivity.prefs.setDialogVisitable(1);
		}
		webInfoActivity.handler
				.sendEmptyMessage(0);
	}

	final SplashWebInfoActivity webInfoActivity;
}
