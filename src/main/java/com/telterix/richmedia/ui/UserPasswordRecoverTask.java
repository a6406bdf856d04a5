/*
 * Asks PasswordRecoveryApi for a recovery status for the account, off the main thread. Back on the
 * main thread it cancels the loading dialog and shows a toast for just two codes. Code 200 says
 * the password was recovered and sent by mail, and code 10 says the account does not exist.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telterix.richmedia.account.PasswordRecoveryApi;

//AsyncTask for recover password if forget
class UserPasswordRecoverTask extends AsyncTask<Void, Void, Integer> {
	
	protected Integer doInBackground(Void... params) {
		return requestPasswordRecovery(params);
	}
	
	protected void onPostExecute(Integer result) {
		handlePasswordRecoveryResult(result);
	}

	public UserPasswordRecoverTask(UserLoginActivity activity, String account) {
		this.userLoginActivity = activity;
		this.account = account;
	}

	protected Integer requestPasswordRecovery(Void... params) {
		PasswordRecoveryApi statusApi = new PasswordRecoveryApi(userLoginActivity);
		return statusApi.fetchStatusCode(account);
	}

	protected void handlePasswordRecoveryResult(Integer result) {
		if (userLoginActivity.loadingDialog != null) {
			userLoginActivity.loadingDialog.cancel();
			userLoginActivity.loadingDialog = null;
		}
		// Codes 0 and 505 are excluded up front, and every code other than 200 and 10 also ends
		// without a message.
		if (result != 0 && result != 505) {
			if (result == 200) {
				Toast.makeText(userLoginActivity, "您的密码已找回，请前往邮件查看",
						Toast.LENGTH_SHORT).show();
			} else if (result == 10) {
				Toast.makeText(userLoginActivity, "账户不存在", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	final UserLoginActivity userLoginActivity;
	private String account = null;
}
