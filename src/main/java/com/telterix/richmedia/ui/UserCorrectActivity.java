/*
 * Lets the user change the account email. The current stored email is shown read-only, and a new
 * email and password are read, checked and passed to UserCorrectTask, which runs in the background
 * while a loading dialog covers the screen. onCreate sets the layout before initViews looks up the
 * views. onResume and onPause add this screen's visible time into the application's shared running
 * total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class UserCorrectActivity extends Activity implements OnClickListener {

	private Button backButton;
	private Button saveButton;
	private EditText userNameEdit;
	private EditText oldUserNameEdit;
	private EditText passwordEdit;
	AppPreferences userInfo;
	private UserCorrectTask saveTask;
	Dialog loadingDialog;
	private BaseApplication app;

	private void initViews() {
		// AppPreferences must exist before the old email is filled in below.
		userInfo = new AppPreferences(this);
		userNameEdit = (EditText) findViewById(R.id.ed_user_name);
		oldUserNameEdit = (EditText) findViewById(R.id.ed_user_name_old);
		passwordEdit = (EditText) findViewById(R.id.ed_user_password);
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_baocun);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		oldUserNameEdit.setText(userInfo.getUserEmail());
		// With focus disabled for both keys and touch, the old email is shown but cannot be edited
		// or selected for typing.
		oldUserNameEdit.setFocusable(false);
		oldUserNameEdit.setFocusableInTouchMode(false);
	}

	/**
	 * Builds a new dialog on each call and stores it in loadingDialog, replacing any earlier
	 * reference; the key listener is built with this activity.
	 */
	public void showLoadingDialog(Context context, int layoutId) {
		UserCorrectKeyListener kl = new UserCorrectKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();

		loadingDialog.setOnKeyListener(kl);
		loadingDialog.show();
		// The content view is set after show() because AlertDialog installs its own layout when
		// first shown, which would overwrite a view set earlier.
		loadingDialog.setContentView(layoutId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_baocun:
			PathUtil.hideKeyboard(userNameEdit, UserCorrectActivity.this);
			// Both values are trimmed, so a field holding only spaces counts as empty.
			String userName = userNameEdit.getEditableText().toString().trim();
			String password = passwordEdit.getEditableText().toString().trim();
			// Either field being empty after trimming stops the save with its own message. The email
			// format is checked only once both fields have text.
			if (userName.equals("") || password.equals("")) {
				Toast.makeText(this,
						getResources().getString(userName.equals("") ? R.string.null_email : R.string.null_password),
						Toast.LENGTH_SHORT).show();
			} else if (PathUtil.isValidEmail(userName)) {
				// The dialog is shown before the task starts, so it is up for the task's whole
				// run.
				showLoadingDialog(this, R.layout.loading_process_dialog_anim);
				saveTask = new UserCorrectTask(this, userName, password);
				saveTask.execute();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.error_email),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(BaseApplication)getApplication();
		setContentView(R.layout.user_correct_activity);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since the last onResume to the running total; for example,
		// resuming at 1,000 and pausing at 4,500 adds 3,500 to endTime.
		long l=System.currentTimeMillis() -app.getStartTime();
		app.setEndTime(app.getEndTime()+l);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start of this visible period for the next onPause to measure from.
		app.setStartTime(System.currentTimeMillis());
	}

	
}
