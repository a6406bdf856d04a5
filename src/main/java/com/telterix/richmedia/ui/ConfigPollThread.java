/*
 * Repeatedly asks UserApi for the user info while MainActivity.active is true. On the first
 * complete reply it stores the name as the session id and the id as the e-mail. A reply that is
 * null or missing the name or id counts as a failure, and the third failure stops polling. Either
 * way the activity's syncThread is interrupted and cleared.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.model.UserInfo;

	class ConfigPollThread extends Thread {

		final MainActivity activity;
		
		ConfigPollThread(MainActivity mainActivity){
			activity = mainActivity;
		}

		@Override
		public void run() {
			int counter = 0;

			while (activity.active) {
				UserApi api = new UserApi(activity);
				UserInfo user = api.getUserInfo();

				if (user == null || user.getName() == null
						|| user.getId() == null) {
					counter++;

					// give up after three failed attempts
					if (counter == 3) {
						activity.active = false;
						activity.syncThread.interrupt();
						activity.syncThread = null;
					}

					// The next attempt starts at once, with no delay. The loop ends after active
					// is set to false.
					continue;
				}

				activity.prefs.setJessionId(user.getName());
				// The reply's id is the account's e-mail.
				activity.prefs.setUserEmail(user.getId());
				// Clearing active ends the while loop after this pass.
				activity.active = false;
				activity.syncThread.interrupt();
				activity.syncThread = null;
			}

			super.run();
		}
	}
