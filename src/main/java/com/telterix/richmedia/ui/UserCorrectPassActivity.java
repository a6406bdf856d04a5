/*
 * Lets the user change the password. The new password must be non-empty and equal the confirmation
 * field before UserCorrectPassTask runs in the background behind a loading dialog. The task is
 * given only this activity, not the entered values. Visible time is added to the application's
 * shared total between onResume and onPause.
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

public class UserCorrectPassActivity extends Activity implements OnClickListener{

	private Button backButton; 
	private Button finishButton;
	EditText oldPassEdit;
	EditText passEdit;
	private EditText confirmPassEdit;
	private UserCorrectPassTask saveTask;
	AppPreferences userInfo;
	Dialog loadingDialog;
	private BaseApplication app;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			PathUtil.hideKeyboard(passEdit, UserCorrectPassActivity.this);
			String newPass = passEdit.getEditableText().toString().trim();
			// An empty new password shows the empty-password message. An empty old password goes on,
			// as a user without a password has none to give.
			if(newPass.equals("")){
				Toast.makeText(this, getResources().getString(R.string.null_password), Toast.LENGTH_SHORT).show();
			}else{
				// Both sides are trimmed, so "abc " and "abc" match. A mismatch shows the mismatch
				// message and starts no task.
				if (passEdit.getEditableText().toString().trim().equals(confirmPassEdit.getEditableText().toString().trim())) {
					showLoadingDialog(this, R.layout.loading_process_dialog_anim);
					saveTask = new UserCorrectPassTask(this);
					saveTask.execute();

				} else {
					Toast.makeText(this,
							getResources().getString(R.string.error_password),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		userInfo = new AppPreferences(this);
		// The new password is in ed_user_pass and the confirmation in ed_user_password, the same
		// ids UserSetPassActivity uses for its two fields.
		passEdit = (EditText) findViewById(R.id.ed_user_pass);
		confirmPassEdit = (EditText) findViewById(R.id.ed_user_password);
		oldPassEdit = (EditText) findViewById(R.id.ed_user_old);
		backButton=(Button)findViewById(R.id.btn_back);
		finishButton=(Button)findViewById(R.id.btn_finish);
		backButton.setOnClickListener(this);  
		finishButton.setOnClickListener(this);
	}
	
	public void showLoadingDialog(Context context, int layoutId) {
		UserCorrectPassKeyListener kl = new UserCorrectPassKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();

		loadingDialog.setOnKeyListener(kl);
		loadingDialog.show();
		// Content is set after show() because AlertDialog installs its own layout when shown.
		loadingDialog.setContentView(layoutId);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(BaseApplication)getApplication();
        setContentView(R.layout.user_correct_password_activity);
        initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since onResume to the application's endTime total.
		long l=System.currentTimeMillis()-app.getStartTime();
		app.setEndTime(app.getEndTime()+l);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setStartTime(System.currentTimeMillis());
	}
	
	
}
