/*
 * Signs a user in with LoginTask, or starts password recovery for the typed account with
 * UserPasswordRecoverTask. Each runs in the background behind a loading dialog. Login only needs
 * both fields non-empty, while recovery also needs the account to pass the email check. On
 * destroy, running tasks are cancelled and the dialog is dismissed so that neither outlives the
 * screen. Visible time feeds the application's shared total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.UserInfo;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

public class UserLoginActivity extends Activity implements OnClickListener {

	private Button backButton;
	private Button saveButton;
	private TextView findPassText;
	private EditText accountEdit;
	private EditText passwordEdit;
	UserInfo loginResult;
	AppPreferences userInfo;
	private String sourceDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.bookshelf.ui/source/";
	private LoginTask loginTask;

	private UserPasswordRecoverTask findPassTask;
	Dialog loadingDialog;

	private void initUserInfo() {

		userInfo = new AppPreferences(this);

	}

	/**
	 * findPassText is a TextView, but it is registered as clickable alongside the two buttons, and
	 * onClick tells them apart by id.
	 */
	private void initViews() {
		accountEdit = (EditText) findViewById(R.id.ed_user_account);
		passwordEdit = (EditText) findViewById(R.id.ed_user_password);
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_save);
		findPassText = (TextView) findViewById(R.id.tv_find_pass);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		findPassText.setOnClickListener(this);
	}

	private void cancelTasks() {
		// Only tasks in the RUNNING state are cancelled, and cancel(true) also asks for the worker
		// thread to be interrupted. Tasks that are null, pending or finished are left alone.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}

		if (findPassTask != null && findPassTask.getStatus() == AsyncTask.Status.RUNNING) {
			findPassTask.cancel(true);
		}
	}

	public void showLoadingDialog(Context context, int layoutId) {
		// Content is set after show() because AlertDialog installs its own layout when shown.
		UserLoginKeyListener kl = new UserLoginKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();

		loadingDialog.setOnKeyListener(kl);
		loadingDialog.show();
		loadingDialog.setContentView(layoutId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			PathUtil.hideKeyboard(passwordEdit, UserLoginActivity.this);
			String account = accountEdit.getEditableText().toString().trim();
			String password = passwordEdit.getEditableText().toString().trim();
			// The account is checked before the password, so with both empty only the
			// empty-account message appears. The login account is not checked as an email.
			if (!account.equals("")) {
				if (!password.equals("")) {
					showLoadingDialog(this, R.layout.loading_process_dialog_anim);
					loginTask = new LoginTask(this, account, password);
					loginTask.execute();
				} else
					Toast.makeText(UserLoginActivity.this,
							getResources().getString(R.string.null_password),
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(this,
						getResources().getString(R.string.null_email),
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_find_pass:
			// Recovery reads only the account field and ignores any typed password.
			String findPasAccount = accountEdit.getEditableText().toString()
					.trim();
			if (findPasAccount.equals("")) {
				Toast.makeText(this, "账户不能为空", Toast.LENGTH_SHORT).show();
			} else if (PathUtil.isValidEmail(findPasAccount)) {
				showLoadingDialog(this, R.layout.loading_process_dialog_anim);
				findPassTask = new UserPasswordRecoverTask(this, findPasAccount);
				findPassTask.execute();
			} else
				Toast.makeText(this,
						getResources().getString(R.string.error_email),
						Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.user_login_activity);
		initViews();
		// userInfo is created after the views, which is fine because initViews does not read it.
		initUserInfo();

	}

	@Override
	protected void onDestroy() {
		cancelTasks();
		// The dialog is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since onResume to the application's endTime total.
		long l=System.currentTimeMillis() -app.getStartTime();
		app.setEndTime(app.getEndTime()+l);
	}
	@Override
	protected void onResume() {
		super.onResume();
		app.setStartTime(System.currentTimeMillis());
	}
	

}
