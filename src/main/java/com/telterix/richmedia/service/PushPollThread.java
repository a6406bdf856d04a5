package com.telterix.richmedia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.telterix.richmedia.account.AnnotationApi;
import com.telterix.richmedia.model.ListItem;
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
				AnnotationApi api = new AnnotationApi(pushService);
				ListItem[] messages = api.getAnnotations(pushService.preferences.getPushTime(),pushService.preferences.getJessionId());
				if (messages != null) {

					for (int i = 0; i < messages.length; i++) {
						if(messages[i].getId() !=null){
							pushService.pushIntent = new Intent(pushService, SplashActivity.class);
							pushService.pushIntent.putExtra("ACTIVITY", "push");
							pushService.pushIntent.putExtra("bookSourceID",messages[i].getId());
							pushService.pushIntent.putExtra("title",messages[i].getExtra());
							pushService.pushIntent.putExtra("content",messages[i].getName());
							pushService.pushIntent.putExtra("time", messages[i].getImageUrl());
							pushService.pushIntent.putExtra("publication_id", messages[i].getIntro());
							pushService.pushIntent.putExtra("type", messages[i].getTime());
							pushService.pushIntent.putExtra("sourceURL", messages[i].getType());
							pushService.pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pushService.pushPendingIntent = PendingIntent
							.getActivity(pushService, pushService.notificationId, pushService.pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.notification.tickerText = messages[i].getName();
							pushService.notification = new Notification.Builder(pushService).setSmallIcon(pushService.notification.icon)
							.setTicker(pushService.notification.tickerText).setDefaults(pushService.notification.defaults)
							.setContentTitle(messages[i].getExtra()).setContentText(messages[i].getName())
							.setContentIntent(pushService.pushPendingIntent).build();
							pushService.notification.flags=Notification.FLAG_AUTO_CANCEL;
							pushService.notificationManager.notify(pushService.notificationId,pushService.notification);
							pushService.notificationId ++ ;
							
							if(messages[0].getImageUrl() != null){
								pushService.preferences.setPushTime(messages[0].getImageUrl());	//最新一条消息"时间"提交至"preferences"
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
