package com.telterix.richmedia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.telterix.richmedia.account.PushMessageApi;
import com.telterix.richmedia.model.PushMessage;
import com.telterix.richmedia.ui.SplashActivity;

class PushPollThread extends Thread {

	public boolean running = true;
	final PushService pushService;
	
	PushPollThread(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void run() {
		while (running) {
			try {
				PushMessageApi api = new PushMessageApi(pushService);
				PushMessage[] pushInt = api.getPushMessages(pushService.preferences.getPushTime(),pushService.preferences.getJessionId());
				if (pushInt != null) {

					for (int i = 0; i < pushInt.length; i++) {
						if(pushInt[i].getBookSourceId() !=null){
							pushService.pushIntent = new Intent(pushService, SplashActivity.class);
							pushService.pushIntent.putExtra("ACTIVITY", "push");
							pushService.pushIntent.putExtra("bookSourceID",pushInt[i].getBookSourceId());
							pushService.pushIntent.putExtra("title",pushInt[i].getTitle());
							pushService.pushIntent.putExtra("content",pushInt[i].getContent());
							pushService.pushIntent.putExtra("time", pushInt[i].getTime());
							pushService.pushIntent.putExtra("publication_id", pushInt[i].getPublicationId());
							pushService.pushIntent.putExtra("type", pushInt[i].getType());
							pushService.pushIntent.putExtra("sourceURL", pushInt[i].getSourceUrl());
							pushService.pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pushService.pushPendingIntent = PendingIntent
							.getActivity(pushService, pushService.notificationId, pushService.pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.notification.tickerText = pushInt[i].getContent();
							pushService.notification = new Notification.Builder(pushService).setSmallIcon(pushService.notification.icon)
							.setTicker(pushService.notification.tickerText).setDefaults(pushService.notification.defaults)
							.setContentTitle(pushInt[i].getTitle()).setContentText(pushInt[i].getContent())
							.setContentIntent(pushService.pushPendingIntent).build();
							pushService.notification.flags=Notification.FLAG_AUTO_CANCEL;
							pushService.notificationManager.notify(pushService.notificationId,pushService.notification);
							pushService.notificationId ++ ;
							
							if(pushInt[0].getTime() != null){
								pushService.preferences.setPushTime(pushInt[0].getTime());	//最新一条消息"时间"提交至"preferences"
							}
						}
					}
					sleep(60 * 60 * 24* 1000);
				} else {
					sleep(60 * 60 * 24* 1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
