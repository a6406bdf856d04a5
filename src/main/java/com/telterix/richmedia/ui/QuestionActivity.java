/*
 * Shows a fixed question screen whose back button is handled by QuestionCloseListener. The time
 * spent on it between onResume and onPause is added to the application's running total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;

public class QuestionActivity extends Activity {
	private BaseApplication app;
	private void initBackButton() {
		Button  backButton = (Button) findViewById(R.id.btn_back);		
		backButton.setOnClickListener(new QuestionCloseListener(this));

		
	}
			
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
			app = (BaseApplication)getApplication();
			setContentView(R.layout.question_activity);
			initBackButton();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// endTime grows by the time since the start stamp set in onResume; e.g. 1500 ms on
			// screen with 500 stored gives 2000.
			long time = System.currentTimeMillis() - app.getStartTime();
			time += app.getEndTime();
			app.setEndTime(time);
		}

		@Override
		protected void onResume() {
			super.onResume();
			app.setStartTime(System.currentTimeMillis());
		}
	
}
