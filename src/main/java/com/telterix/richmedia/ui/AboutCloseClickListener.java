/*
 * Click listener that closes the about screen by finishing the AboutActivity it was built with.
 */
package com.telterix.richmedia.ui;

import android.view.View;

class AboutCloseClickListener implements View.OnClickListener {

	public void onClick(View v) {
		aboutActivity.finish();
	}

	AboutCloseClickListener(AboutActivity activity) {
		this.aboutActivity = activity;
	}

	final AboutActivity aboutActivity;
}
