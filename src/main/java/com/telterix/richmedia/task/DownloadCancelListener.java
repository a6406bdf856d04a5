package com.telterix.richmedia.task;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final FileDownloadTask controller;

	DownloadCancelListener(FileDownloadTask controller) {
		this.controller = controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		controller.cancelled = true;
	}
}
