/*
 * Uploads a batch of behavior records on a background thread. run posts the prepared JSON through
 * ServiceUrls.postViewSave and logs the reply. When the reply contains "500", or when anything
 * throws, it writes every record in the batch to the local store through the DAO. In every case
 * the shared BaseApplication.behaviorList is emptied afterwards.
 */
package com.telterix.richmedia.account;

import android.content.Context;
import android.util.Log;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;

import java.util.ArrayList;

import org.json.JSONObject;

class BehaviorUploadTask implements Runnable {
	private final Context context;
	private final JSONObject viewerJson;
	private final ArrayList viewer;
	private final UserServiceDao dao;
	
	BehaviorUploadTask(Context context, JSONObject viewerJson, ArrayList viewer, UserServiceDao dao) {
		this.context = context;
		this.viewerJson = viewerJson;
		this.viewer = viewer;
		this.dao = dao;
	}
	
	@Override
	public void run() {
		try {
			try {
				String response = ServiceUrls.postViewSave(context, viewerJson.toString());
				Log.i(AppKeys.developerMsgKey, "PostToServiceState="+response+
						"(UserBehaveRequestApi.sendUserService)");
				// On a server error the records are kept locally for a later upload
				if (response.contains("500")) {
					for (int i=0; i<viewer.size(); i++) {
						BehaviorRecord viewInfo = (BehaviorRecord) viewer.get(i);
						dao.insert(viewInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				for (int i=0; i<viewer.size(); i++) {
					BehaviorRecord viewInfo = (BehaviorRecord) viewer.get(i);
					dao.insert(viewInfo);
				}
			}
		} finally {
			// This runs after the inserts, so the records are stored before the shared list is
			// cleared. The cleared list is then written back through setBehaviorList.
			BaseApplication.behaviorList.clear();
			BaseApplication.setBehaviorList(BaseApplication.behaviorList);
		}
	}

}
