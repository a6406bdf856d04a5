/*
 * Closes the question screen when the attached view is clicked, returning to whatever activity
 * started it.
 */
package com.telterix.richmedia.ui;

import android.view.View;

class QuestionCloseListener implements View.OnClickListener {

	final QuestionActivity activity;
	
	QuestionCloseListener(final QuestionActivity questionActivity){
		this.activity = questionActivity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
