/*
 * Shows the about screen and wires the question and back buttons to their listener classes. It
 * also adds the time spent on this screen to the application's running total: onResume stamps a
 * start time and onPause adds the elapsed milliseconds to the stored end time.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;

public class AboutActivity extends Activity {

	private Button questionButton;
	private BaseApplication baseApplication;

	private void initViews() {
		questionButton = (Button) findViewById(R.id.btn_question);
		questionButton.setOnClickListener(new AboutQuestionClickListener(this));
		
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new AboutCloseClickListener(this));
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		baseApplication = (BaseApplication)getApplication();
		
		initViews();
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Elapsed time since the last onResume; for example, a start at 1000 ms and a pause at
		// 4000 ms adds 3000 to the total.
		long currentEndTime = System.currentTimeMillis() - baseApplication.getStartTime();
		baseApplication.setEndTime(currentEndTime+ baseApplication.getEndTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		baseApplication.setStartTime(System.currentTimeMillis());
	}

}
