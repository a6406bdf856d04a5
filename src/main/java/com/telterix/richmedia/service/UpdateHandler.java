/*
 * Applies progress and outcome messages from AppVersionUpdateService to its notification on the
 * thread whose looper the handler uses, normally the main thread.
 */
package com.telterix.richmedia.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.bookshelf.ui.R;

class UpdateHandler extends Handler{
	final AppVersionUpdateService service;
	UpdateHandler(AppVersionUpdateService service) {
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg) {
		// Codes: 0 carries a percentage in arg1, 1 means the download finished, and 3 means it was
		// cancelled.
		switch(msg.what) {
		case 0:
			RemoteViews view = service.notification.contentView;  
			//更新进度的下载百分比
			view.setTextViewText(R.id.rate, msg.arg1+"%");
			//设置进度条的进度
			view.setProgressBar(R.id.progress, 100, msg.arg1, false);
			// Posts under id 0, the same id that cases 1 and 3 cancel.
			service.notificationManager.notify(0, service.notification);
			break;
		case 1:
			//取消进通度条，不然会一直显示在那儿  
			service.notificationManager.cancel(0);
			service.showNotification(1);  
			break;
		case 3:
			//取消通知 
			service.notificationManager.cancel(0);
			service.cancelled = true;
			//取消服务
			service.stopService(new Intent(service, AppVersionUpdateService.class));  
			break;
		}
	}
}
