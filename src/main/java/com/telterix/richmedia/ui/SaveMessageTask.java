/*
 * Sends the user's region, sex code and phone to the server in the background. On the UI thread it
 * closes the loading dialog. On code 200 it copies the shown values into userInfo and toasts
 * success. Code 100 toasts the timeout message, 0 shows nothing, and any other code toasts
 * failure.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.AccountApi;

class SaveMessageTask extends AsyncTask<Void, Void, Integer>{
	
	SaveMessageTask(UserMessageActivity activ){
		activity = activ;
	}
	final UserMessageActivity activity;
	
	protected Integer saveMessage(Void... params) {
		AccountApi api = new AccountApi(activity);
		// The session id from userInfo identifies the user in the request.
		return api.updateProfile(activity.userInfo.getJessionId(), activity.regionText.getText().toString(), activity.sexCode, activity.phoneEdit.getEditableText().toString());
	}
	protected void onSaveResult(Integer result) {
		super.onPostExecute(result);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.cancel();
			activity.loadingDialog = null;
		}
		// A result of 0 skips every toast and leaves userInfo unchanged.
		if(result!=0){
			if(result.equals(200)){
				activity.userInfo.setUserRegion(activity.regionText.getText().toString());
				// The server receives sexCode, while userInfo stores the label text shown in
				// sexText.
				activity.userInfo.setUserSex(activity.sexText.getText().toString());
				activity.userInfo.setUserPhone(activity.phoneEdit.getEditableText().toString());
				Toast.makeText(activity, activity.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			}
			else if(result.equals(100))
				Toast.makeText(activity, activity.getResources().getString(R.string.login_timeout), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity, activity.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return saveMessage(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		onSaveResult(result);
	}
	
}
