package com.telterix.richmedia.task;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class DownloadProgressHandler extends Handler {

	final FileDownloadTask controller;

	DownloadProgressHandler(FileDownloadTask controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			controller.progressView.setMainProgress(controller.percent);
			controller.percentText.setText(controller.percent + "%");
			if (controller.percent >= 100)
				if (controller.progressDialog.isShowing()) {
					controller.progressDialog.dismiss();
					controller.percent = 0;
				}
			break;
		case 1:
			Toast.makeText(controller.context, "已取消下载资源文件", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
