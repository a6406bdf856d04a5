/*
 * Only logs the outcome under AppKeys.developerMsgKey; a message with any other what is ignored.
 */
package com.telterix.richmedia.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

/**
 * Hears how DexDownloadTask ended: 0, newer reader code saved (obj its path); 2, the saved code is
 * current. PayMagazineActivity picks the code up through DexDownloadTask.getDexClassLoader().
 */
public class DexUpdateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Log.i(AppKeys.developerMsgKey, "reader code updated: " + msg.obj);
			break;
		// Here obj is not read; only the what code matters.
		case 2:
			Log.i(AppKeys.developerMsgKey, "reader code current");
			break;
		}
	}
}
