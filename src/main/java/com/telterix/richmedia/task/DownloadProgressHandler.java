/*
 * Updates the FileDownloadTask's progress view and percentage text, reading the task's percent
 * field rather than any data in the message.
 */
package com.telterix.richmedia.task;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadProgressHandler extends Handler {

	final FileDownloadTask task;

	DownloadProgressHandler(FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			task.progressView.setMainProgress(task.percent);
			task.percentText.setText(task.percent + "%");
			// At 100 or more, the dialog is dismissed and percent is reset to 0, but only if the
			// dialog is still showing.
			if (task.percent >= 100)
				if (task.progressDialog.isShowing()) {
					task.progressDialog.dismiss();
					task.percent = 0;
				}
			break;
		case 1:
			// Message 1 shows a short toast saying the resource download was cancelled.
			Toast.makeText(task.context, "已取消下载资源文件", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
