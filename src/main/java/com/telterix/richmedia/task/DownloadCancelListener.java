/*
 * Sets the cancelled flag on its FileDownloadTask when the dialog it is attached to is cancelled,
 * for example with the back key.
 */
package com.telterix.richmedia.task;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final FileDownloadTask task;

	DownloadCancelListener(FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancelled = true;
	}
}
