/*
 * Dialog button handler that finishes whichever activity was passed as finishactivity, then
 * dismisses the dialog. The web info activity reference is stored next to it but is not the one
 * closed.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.DialogInterface;

class SplashWebInfoFinishClickListener implements
		android.content.DialogInterface.OnClickListener {

	SplashWebInfoFinishClickListener(SplashWebInfoActivity activity,
			Activity finishactivity) {

		this.webInfoActivity = activity;
		this.finishActivity = finishactivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		finishActivity.finish();
		dialog.dismiss();
	}

	final SplashWebInfoActivity webInfoActivity;
	private final Activity finishActivity;
}
