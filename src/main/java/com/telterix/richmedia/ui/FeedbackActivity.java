/*
 * Collects feedback text and sends it through FeedbackTask when submit is pressed, while the back
 * button simply closes the screen. Empty input shows a toast instead of sending, and the keyboard
 * is hidden after either outcome. Time on screen is added to the application's running total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.AppPreferences;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private Button backButton;
	private Button submitButton;
	EditText feedbackInput;
	private BaseApplication baseApplication;
	AppPreferences sessionManager;

	private void initViews() {
		feedbackInput = (EditText) findViewById(R.id.et_feedback);
		backButton = (Button) findViewById(R.id.btn_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		sessionManager = new AppPreferences(this);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the input field's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			
			break;
		case R.id.btn_submit:			
			// Only an exactly empty string is rejected; text made only of whitespace is still
			// sent.
			if (!feedbackInput.getEditableText().toString().equals("")) {
				FeedbackTask ft = new FeedbackTask(this);
				ft.execute();
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_feedback), Toast.LENGTH_SHORT).show();
			}
			
			hideKeyboard();
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		baseApplication = (BaseApplication)getApplication();
		
		initViews();
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since the last onResume to the stored total, so onResume must have
		// stamped a start time first.
		long currentEndTime = System.currentTimeMillis() - baseApplication.getStartTime();
		baseApplication.setEndTime(currentEndTime+ baseApplication.getEndTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		baseApplication.setStartTime(System.currentTimeMillis());
	}

}
