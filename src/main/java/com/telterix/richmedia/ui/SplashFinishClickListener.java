/*
 * Dialog button handler that finishes the activity given as finishactivity, then dismisses the
 * dialog. The activity it closes can differ from the stored splash reference.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.DialogInterface;

class SplashFinishClickListener implements android.content.DialogInterface.OnClickListener {
	
	public void onClick(DialogInterface dialog, int which) {
		finishActivity.finish();
		dialog.dismiss();
	}

	SplashFinishClickListener(SplashActivity activity, Activity finishactivity) {
		this.splashActivity = activity;
		finishActivity = finishactivity;
	}

	private final Activity finishActivity;
	final SplashActivity splashActivity;
}
