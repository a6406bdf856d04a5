/*
 * Click handler that opens QuestionActivity; the held activity serves both as the intent's context
 * and as the activity that starts it.
 */
package com.telterix.richmedia.ui;

import android.content.Intent;
import android.view.View;

class AboutQuestionClickListener implements
		View.OnClickListener {

	final AboutActivity activity;

	AboutQuestionClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(activity, QuestionActivity.class);
		activity.startActivity(intent);
	}
}
