/*
 * Runs the password change for UserCorrectPassActivity. The background step sends the session id
 * and both edit fields through AccountApi.changePassword. The UI step then cancels the loading
 * dialog and reacts to the status. On 200 it saves the new password into userInfo, reports action
 * mpp_2007, returns the password as an OK result and finishes. Codes 500 and 40 show different
 * error toasts. Any other code, including 0 from a missing session id, shows nothing and leaves
 * the screen open.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.AccountApi;
import com.telterix.richmedia.account.UserBehaviorReporter;

// AsyncTask that requests the password change
class UserCorrectPassTask extends AsyncTask<Void, Void, Integer> {
	
	protected Integer doInBackground(Void... params) {
		return requestPasswordChange(params);		
	}
	
	protected void onPostExecute(Integer result) {
		handlePasswordChangeResult(result);		
	}

	UserCorrectPassTask(UserCorrectPassActivity activity) {
		this.userCorrectPassActivity = activity;
	}

	/**
	 * The edit fields are read on the background thread. The new password is passed before the old
	 * one, trimmed as it is saved and as logins send it.
	 */
	protected Integer requestPasswordChange(Void... params) {
		// Stays 0 when getJessionId returns null, so no request is sent and the result step shows
		// no toast.
		int correctStatus = 0;
		AccountApi accountapi = new AccountApi(userCorrectPassActivity);
		String userid = userCorrectPassActivity.userInfo.getJessionId();
		if (userid != null) {
			correctStatus = accountapi
					.changePassword(
							userid,
							userCorrectPassActivity.passEdit.getEditableText()
									.toString().trim(),
							userCorrectPassActivity.oldPassEdit
									.getEditableText().toString());
		}
		return correctStatus;
	}

	protected void handlePasswordChangeResult(Integer correctStatus) {
		// The field is set to null after cancelling, so the null check above skips the dialog if
		// another result step runs.
		if (userCorrectPassActivity.loadingDialog != null) {
			userCorrectPassActivity.loadingDialog.cancel();
			userCorrectPassActivity.loadingDialog = null;
		}
		if (correctStatus == 200) {
			Intent intent = new Intent();
			// The trimmed new password, as sent, is saved and returned under "password".
			intent.putExtra("password", userCorrectPassActivity.passEdit
					.getEditableText().toString().trim());
			userCorrectPassActivity.userInfo
					.setUserPassword(userCorrectPassActivity.passEdit
							.getEditableText().toString().trim());
			UserBehaviorReporter.reportAction(userCorrectPassActivity,
					"mpp_2007",
					"0", "", "");
			userCorrectPassActivity.setResult(Activity.RESULT_OK, intent);
			userCorrectPassActivity.finish();
		} else if (correctStatus == 500) {
			Toast.makeText(userCorrectPassActivity,
					userCorrectPassActivity.getResources().getString(
							R.string.correct_fail), Toast.LENGTH_SHORT)
					.show();
		} else if (correctStatus == 40) {
			Toast.makeText(userCorrectPassActivity,
					userCorrectPassActivity.getResources().getString(
							R.string.correct_error), Toast.LENGTH_SHORT)
					.show();
		} 
		super.onPostExecute(correctStatus);
	}
	
	final UserCorrectPassActivity userCorrectPassActivity;
}
