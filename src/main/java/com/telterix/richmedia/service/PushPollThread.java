/*
 * Polls the server for push messages on a background thread owned by PushService and posts one
 * system notification per message that has a book source id. Each notification's PendingIntent
 * opens SplashActivity, carrying the message fields as extras. The thread reads and writes
 * PushService's package-private fields directly (preferences, notification, notificationManager,
 * notificationId). After each poll it sleeps for a day until running becomes false.
 */
package com.telterix.richmedia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.telterix.richmedia.account.PushMessageApi;
import com.telterix.richmedia.model.PushMessage;
import com.telterix.richmedia.ui.SplashActivity;

class PushPollThread extends Thread {

	/**
	 * Cleared by PushService.onDestroy; it is checked only at the top of each loop, so the thread
	 * ends after its current sleep.
	 */
	public boolean running = true;
	final PushService pushService;
	
	PushPollThread(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void run() {
		while (running) {
			try {
				// The request passes the stored push time and session id from preferences.
				PushMessageApi api = new PushMessageApi(pushService);
				PushMessage[] messages = api.getPushMessages(pushService.preferences.getPushTime(),pushService.preferences.getJessionId());
				if (messages != null) {

					for (int i = 0; i < messages.length; i++) {
						if(messages[i].getBookSourceId() !=null){
							// notificationId also serves as the PendingIntent request code, so
							// each message keeps its own extras instead of FLAG_UPDATE_CURRENT
							// overwriting an earlier pending intent's extras.
							pushService.pushIntent = new Intent(pushService, SplashActivity.class);
							pushService.pushIntent.putExtra("ACTIVITY", "push");
							pushService.pushIntent.putExtra("bookSourceID",messages[i].getBookSourceId());
							pushService.pushIntent.putExtra("title",messages[i].getTitle());
							pushService.pushIntent.putExtra("content",messages[i].getContent());
							pushService.pushIntent.putExtra("time", messages[i].getTime());
							pushService.pushIntent.putExtra("publication_id", messages[i].getPublicationId());
							pushService.pushIntent.putExtra("type", messages[i].getType());
							pushService.pushIntent.putExtra("sourceURL", messages[i].getSourceUrl());
							pushService.pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pushService.pushPendingIntent = PendingIntent
							.getActivity(pushService, pushService.notificationId, pushService.pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							pushService.notification.tickerText = messages[i].getContent();
							// The builder copies icon and defaults from the current notification
							// and then replaces it, and the replacement keeps those values for the
							// next message.
							pushService.notification = new Notification.Builder(pushService).setSmallIcon(pushService.notification.icon)
							.setTicker(pushService.notification.tickerText).setDefaults(pushService.notification.defaults)
							.setContentTitle(messages[i].getTitle()).setContentText(messages[i].getContent())
							.setContentIntent(pushService.pushPendingIntent).build();
							pushService.notification.flags=Notification.FLAG_AUTO_CANCEL;
							pushService.notificationManager.notify(pushService.notificationId,pushService.notification);
							// Incremented after each notify so that later messages do not replace
							// earlier ones.
							pushService.notificationId ++ ;
							
							// The stored time is taken from messages[0] on every iteration, and
							// the next poll sends it as its starting time.
							if(messages[0].getTime() != null){
								pushService.preferences.setPushTime(messages[0].getTime());	//最新一条消息"时间"提交至"preferences"
							}
						}
					}
					// 60*60*24*1000 is 86,400,000 ms, which is one day; the else branch sleeps for
					// the same time.
					sleep(60 * 60 * 24* 1000);
				} else {
					sleep(60 * 60 * 24* 1000);
				}
			} catch (InterruptedException e) {
				// An interruption is only printed, and the loop then checks running again.
				e.printStackTrace();
			}
		}
	}
}
