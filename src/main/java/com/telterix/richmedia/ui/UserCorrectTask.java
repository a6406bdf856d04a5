/*
 * Binds an email account for UserCorrectActivity, using the account and password given to the
 * constructor. The background step calls AccountApi.bindEmail with the session id, and the UI step
 * cancels the loading dialog and maps the status to a toast. Only 200 stores the account as the
 * user's email, returns it under "account" as an OK result and finishes. Codes 100, 20, 30 and 10
 * each show a specific message. Anything else shows the generic failure text.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.AccountApi;

// AsyncTask that requests the account change
class UserCorrectTask extends AsyncTask<Void, Void, Integer> {
	
	protected Integer doInBackground(Void... params) {
		return requestCorrection(params);		
	}
	
	protected void onPostExecute(Integer result) {
		handleCorrectionResult(result);	
	}

	public UserCorrectTask(UserCorrectActivity activity, String account,
			String password) {
		this.userCorrectActivity = activity;
		this.account = account;
		this.password = password;
	}
	
	protected Integer requestCorrection(Void... params) {
		// Left at 0 when there is no session id; 0 reaches the final else and shows the failure
		// text, unlike the password task.
		int correctStatus = 0;
		AccountApi accountapi = new AccountApi(userCorrectActivity);
		String userid = userCorrectActivity.userInfo.getJessionId();
		if (userid != null) {
			correctStatus = accountapi.bindEmail(userid, account,
					password);
		}
		return correctStatus;
	}
	
	protected void handleCorrectionResult(Integer result) {
		if (userCorrectActivity.loadingDialog != null) {
			userCorrectActivity.loadingDialog.cancel();
			userCorrectActivity.loadingDialog = null;
		}
		// Example: a status of 30 misses 100, 200 and 20, then shows the email error text; 31
		// would get the generic failure.
		if (result == 100) {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.login_timeout), Toast.LENGTH_SHORT)
					.show();
		} else if (result == 200) {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.correct_success), Toast.LENGTH_SHORT)
					.show();
			userCorrectActivity.userInfo.setUserEmail(account);
			Intent intent = new Intent();
			intent.putExtra("account", account);
			userCorrectActivity.setResult(Activity.RESULT_OK, intent);
			userCorrectActivity.finish();
		} else if (result == 20) {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.correct_error), Toast.LENGTH_SHORT)
					.show();
		} else if (result == 30) {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.correct_erro_email), Toast.LENGTH_SHORT)
					.show();
		} else if (result == 10) {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.correct_erro_password),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(userCorrectActivity,
					userCorrectActivity.getResources().getString(
							R.string.correct_fail), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	String account = null;
	String password = null;
	final UserCorrectActivity userCorrectActivity;
}
