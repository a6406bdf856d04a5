/*
 * Runs AppVersionUpdateService.downloadApk with the configured update URL; onStartCommand runs it
 * on a new Thread.
 */
package com.telterix.richmedia.service;

import com.telterix.richmedia.constants.UpdateConfig;

class UpdateDownloadRunnable implements Runnable {

	final AppVersionUpdateService service;
	
	UpdateDownloadRunnable(AppVersionUpdateService service) {
		this.service=service;
	}
	
	@Override
	public void run(){
		service.downloadApk(UpdateConfig.downUpdateUrl);
	}

}
