/*
 * Changes the password in the background. On code 200 it saves the new password locally, reports
 * the change, returns the password to the caller as an OK result and finishes. Any other code,
 * including the 0 returned without a session, toasts the failure message.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.AccountApi;
import com.telterix.richmedia.account.UserBehaviorReporter;

class SetPassTask extends AsyncTask<Void, Void, Integer>{
	
	SetPassTask(UserSetPassActivity activ){
		activity = activ;
	}
	final UserSetPassActivity activity;
	
	protected Integer setPassword(Void... params) {
		AccountApi api = new AccountApi(activity);
		String username = activity.userInfo.getJessionId();
		// With no stored session no request is sent. The 0 returned then shows the failure
		// message. The old password is the stored one, empty for a user who has none yet.
		if(username!=null){
					// The new password is sent trimmed, and the old one is sent as stored.
					return api.changePassword(username, activity.passEdit.getEditableText().toString().trim(), activity.userInfo.getUserPassword());  
			}else
			return 0;
	}
	
	protected void onSetPassResult(Integer result) {
		if(result.equals(200)){
			Intent data = new Intent();
			data.putExtra("password", activity.passEdit.getEditableText().toString().trim());
			// The local copy gets the same trimmed text that was sent to the server.
			activity.userInfo.setUserPassword(activity.passEdit.getEditableText().toString().trim());
			
			UserBehaviorReporter.reportAction(activity,"mpp_2007", "0", "", "");
			
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
		else
			Toast.makeText(activity, activity.getResources().getString(R.string.correct_fail), Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return setPassword(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		onSetPassResult(result);
	}
}
