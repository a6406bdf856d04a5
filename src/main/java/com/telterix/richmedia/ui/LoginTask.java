/*
 * Logs the user in off the UI thread and applies the result on it. doInBackground fetches user
 * info for the account and password and also keeps it in the activity's loginResult. onLoginResult
 * dismisses the loading dialog. On code 200 with a name, it saves the session, credentials and
 * profile, clears local caches, returns the details to the caller and finishes. Code 50 shows the
 * password error, other codes show the login failure, and a null result shows nothing.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.model.UserInfo;

import java.util.HashMap;

class LoginTask extends AsyncTask<Void, Void, UserInfo> {
	public LoginTask(UserLoginActivity activ,String acc,String pass){
		activity = activ;
		account = acc;
		password = pass;
	}
	private String account;
	private String password;
	final UserLoginActivity activity;
	/**
	 * Deletes all rows from both DAOs and sets the my-order entry in the shared application cache
	 * to null, then writes the map back. It is called only after a successful login.
	 */
	private void clearCache(){
		MagazineDao.getInstance(activity).deleteAll();
		SubscribeDao.getInstance(activity).deleteAll();
		HashMap<String, Object> cache = BaseApplication.getInstance().getCache();
		cache.put(CacheKeys.myOrderCache, null);
		BaseApplication.getInstance().setCache(cache);
	}
	@Override
	protected UserInfo doInBackground(Void... params) {
		// The activity's loginResult field is replaced by the fetch result, which may be null.
		activity.loginResult = new UserInfo();

		UserApi api = new UserApi(activity);
		activity.loginResult =  api.fetchUserInfo(account, password);
		return activity.loginResult;
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		onLoginResult(result);
	}
	protected void onLoginResult(UserInfo result){
		if (activity.loadingDialog != null) {
			activity.loadingDialog.cancel();
			activity.loadingDialog = null;
		}
		if (result != null) {
			// The reply's count field carries the status code.
			if(result.getCount() == 200){	
				if(result.getName() != null){			
					// The reply reuses its fields: name holds the session id, image URL the phone,
					// URL the region and label the sex code.
					activity.userInfo.setJessionId(result.getName());
                                        activity.userInfo.setUserEmail(account);
                                        activity.userInfo.setUserPassword(password);
					if(result.getLabel() != null){
						// Label "1" maps to one stored sex value and any other non-null label to
						// the other. A null label leaves the stored sex untouched.
						if(result.getLabel().equals("1")){
							activity.userInfo.setUserSex("男");
						}else{
							activity.userInfo.setUserSex("女");
						}
					}
					activity.userInfo.setUserPhone(result.getImageUrl());
					activity.userInfo.setUserRegion(result.getUrl());
					Intent data = new Intent();
					data.putExtra("account",
							account);
					data.putExtra("password",
							password);
					data.putExtra("phone",
							result.getImageUrl());
					data.putExtra("sex",
							result.getLabel());
					data.putExtra("region",
							result.getUrl());
					// The result intent carries the raw label as "sex", while userInfo holds the
					// mapped value.
					activity.setResult(Activity.RESULT_OK, data);
					clearCache();
					activity.finish();
					Toast.makeText(
							activity,
							activity.getResources().getString(R.string.login_success),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							activity,
							activity.getResources().getString(R.string.login_fail),
							Toast.LENGTH_SHORT).show();
				}
			}else if(result.getCount() == 50){
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.login_pwd_error),
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();
			}			
		}
		super.onPostExecute(result);
	}
}
