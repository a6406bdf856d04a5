/*
 * Keeps a PushPollThread polling for as long as the service exists and holds the state that thread
 * uses to build notifications. onCreate sets up the preferences, a template Notification with the
 * push icon and default sound, and the NotificationManager before starting the thread, because the
 * thread reads them directly. onDestroy clears running to end the loop.
 */
package com.telterix.richmedia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bookshelf.ui.R;
import com.telterix.richmedia.util.AppPreferences;

public class PushService extends Service {
	private PushPollThread pushThread = null;
	Intent pushIntent = null;
	PendingIntent pushPendingIntent = null;
	AppPreferences preferences;
  /**
   * Starts at 1000 and rises by one for each posted message.
   */
  int notificationId = 1000;// 通知id
  Notification notification = null;
  NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		preferences = new AppPreferences(this);
		// Template whose icon and defaults the poll thread copies into each notification it
		// builds.
		notification = new Notification();
		notification.icon = R.drawable.push_icon;
		notification.tickerText = "";
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		pushThread = new PushPollThread(this);
		pushThread.running = true;
		pushThread.start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			// Failures here are ignored so teardown still goes on to stop the thread.
			notificationManager.cancel(notificationId);
		} catch (Exception e) {

		}
		// The thread is not interrupted; it stops at its next check of running.
		pushThread.running = false;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
