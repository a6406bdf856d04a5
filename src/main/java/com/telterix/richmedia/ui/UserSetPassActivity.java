/*
 * Lets a user who has no password set one. The password must be non-empty and equal the
 * confirmation, both trimmed, before SetPassTask runs in the background with only this activity
 * passed to it. Unlike the other account screens, no loading dialog is shown while the task runs.
 * Visible time is added to the application's shared total between onResume and onPause.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

public class UserSetPassActivity extends Activity implements OnClickListener {

	private Button backButton;
	private Button finishButton;
	EditText passEdit;
	EditText confirmEdit;
	AppPreferences userInfo;
	private SetPassTask saveTask;

	private void initUserInfo() {

		userInfo = new AppPreferences(this);

	}

	private void initViews() {
		passEdit = (EditText) findViewById(R.id.ed_user_pass);
		confirmEdit = (EditText) findViewById(R.id.ed_user_password);
		backButton = (Button) findViewById(R.id.btn_back);
		finishButton = (Button) findViewById(R.id.btn_finish);
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			PathUtil.hideKeyboard(passEdit, UserSetPassActivity.this);
			// Emptiness is checked first, so an empty password with an empty confirmation gets the
			// empty-password message rather than a mismatch.
			if (passEdit.getEditableText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.null_password),
						Toast.LENGTH_SHORT).show();
			} else {
				if (passEdit.getEditableText().toString().trim()
						.equals(confirmEdit.getEditableText().toString().trim())) {
					saveTask = new SetPassTask(this);
					saveTask.execute();
				} else
					Toast.makeText(this,
							getResources().getString(R.string.error_password),
							Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private BaseApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(BaseApplication)getApplication();
		setContentView(R.layout.user_set_password_activity);
		initViews();
		// userInfo is created after the views, which is fine because initViews does not read it.
		initUserInfo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since onResume to the application's running endTime total.
		long l=System.currentTimeMillis() -app.getStartTime();
		app.setEndTime(app.getEndTime()+l);
	}
	@Override
	protected void onResume() {
		super.onResume();
		app.setStartTime(System.currentTimeMillis());
	}

}
