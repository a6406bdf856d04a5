/*
 * Submits the feedback text with the session id in the background. Back on the UI thread, it
 * toasts the outcome and clears the input on success.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telterix.richmedia.account.FeedbackApi;

class FeedbackTask extends AsyncTask<Void, Void, Integer>{
	
	FeedbackTask(FeedbackActivity activ){
		activity = activ;
	}
	final FeedbackActivity activity;
	
	protected Integer submitFeedback(Void... params) {
		FeedbackApi api = new FeedbackApi(activity);
		
		return api.saveFeedback(activity.feedbackInput.getEditableText().toString(), "1", activity.sessionManager.getJessionId());
		
		
	}

	protected void onSubmitResult(Integer result) {
		super.onPostExecute(result);
		// Only code 500 counts as failure. Any other code shows the success toast and empties the
		// input field.
		if (result == 500) {
			Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
		} else {

			Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
			activity.feedbackInput.setText("");
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// doInBackground and onPostExecute only forward to submitFeedback and onSubmitResult.
		return submitFeedback(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onSubmitResult(result);
	}

}
