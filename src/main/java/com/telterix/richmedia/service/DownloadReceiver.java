/*
 * Only sets the cancelled field of the service passed to the constructor and ignores the intent's
 * content, so every broadcast this receiver gets counts as a cancel. Stopping is left to the
 * service reading that field.
 */
package com.telterix.richmedia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the update notification's cancel broadcast and stops the package download.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private final AppVersionUpdateService service;

	public DownloadReceiver(AppVersionUpdateService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.cancelled = true;
	}
}
