/*
 * Downloads an application package on a background thread, shows its progress in an ongoing
 * notification, and then opens the package installer on the saved file. onStartCommand clears the
 * cancelled flag, builds the notification with showNotification(0) and starts
 * UpdateDownloadRunnable, which calls downloadApk off the main thread. downloadApk posts
 * percentages and outcome codes to UpdateHandler, which fills the notification's RemoteViews on
 * the main thread. The cancelled field is written by showNotification and UpdateHandler and read
 * by the download loop.
 */
package com.telterix.richmedia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.bookshelf.ui.R;
import com.telterix.richmedia.constants.UpdateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppVersionUpdateService extends Service {

	private Context context = this;
	NotificationManager notificationManager;
	Notification notification;
	boolean cancelled;
	private DownloadReceiver receiver;
	File apkFile;
	/**
	 * Content length reported by the server; reportProgress divides by it.
	 */
	private int totalBytes;
	private int downloadedBytes;
	private int bytesRead;
	/**
	 * Last percentage posted, so reportProgress sends a message only when the whole-number percent
	 * rises.
	 */
	private int lastPercent;

	/**
	 * Built while the service is being constructed, normally on the main thread, so messages sent
	 * from the download thread are handled there.
	 */
	Handler handler = new UpdateHandler(this);
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service rather than
	 * an Activity.
	 */
	void openApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		String type = getMimeType(file);
		Uri data = Uri.fromFile(file);
		intent.setDataAndType(data, type);
		startActivity(intent);
	}
	
	/**
	 * Runs on the worker thread. The counters are reset so a repeated start begins at 0%. The
	 * response is written in chunks of up to 1 MiB to a file named UpdateConfig.packageName in
	 * external storage, with progress reported after each chunk.
	 */
	void downloadApk(String url) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL updateUrl;
			totalBytes = 0;
			downloadedBytes =0;
			bytesRead = 0;
			lastPercent = 0;
			updateUrl = new URL(url);
			URLConnection connection;
			connection = updateUrl.openConnection();
			connection.connect();
			totalBytes = connection.getContentLength();
			if ((inputStream = connection.getInputStream()) == null) {
				throw new RuntimeException("stream is null");
			}
			if (inputStream != null) {
				apkFile = new File(Environment.getExternalStorageDirectory(), UpdateConfig.packageName);
				fileOutputStream = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024*1024];
				// read returns -1 at the end of the stream, and the loop also stops on 0.
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					// Cancellation is checked only between chunks, so one more buffer may already
					// have arrived when the flag is seen.
					if (cancelled) {
						apkFile.delete();
						break;
					}
					fileOutputStream.write(buffer, 0, bytesRead);
					downloadedBytes += bytesRead;
					reportProgress(0);
				}
				if(apkFile.exists()) {
					installApk();
				}
				// Message 3 makes UpdateHandler remove the progress notification and stop the
				// service; message 1 replaces it with the completion notification.
				if (cancelled) {
					handler.sendEmptyMessage(3);
					apkFile.delete();
				}else {
					handler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a network error, is only printed, and no
			// outcome message is sent to the handler.
			e.printStackTrace();
		} finally {
			// The streams are closed here whether the copy finished or threw.
			try {
				if(fileOutputStream!=null) {
					fileOutputStream.close();
				}
				if(inputStream!=null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getMimeType(File file) {
		String filename = file.getName();
		String extension = filename.substring(filename.lastIndexOf(".")+1,filename.length()).toLowerCase();
		String type="*";
		if(extension.equals("apk")) {
			type="application/vnd.android.package-archive";
		} else {
			type +="/*";
		}
		return type;
	}
	
	/**
	 * Rebuilds the same external-storage path that downloadApk wrote to, opens it with the
	 * package-archive type, and then asks the system to stop this service.
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), UpdateConfig.packageName)), "application/vnd.android.package-archive");                 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);  
		stopService(new Intent(this, AppVersionUpdateService.class));
	}
	
	/**
	 * Example: 2,500,000 of 10,000,000 bytes gives 25. A percentage is posted only when it is
	 * above lastPercent, so about 100 messages at most reach the handler per download.
	 */
	private void reportProgress(int what) {  
		int progress = (int) ((double)downloadedBytes / (double)totalBytes * 100);  
		if (progress > lastPercent) {  
			lastPercent = progress;  
			Message msg = new Message();  
			msg.what = what;
			msg.arg1 = lastPercent;  
			handler.sendMessage(msg);  
		}
	}
	
	/**
	 * Listens for the same action string that the PendingIntent built in showNotification(0)
	 * broadcasts; receiver must already be created, as onCreate ensures.
	 */
	public void registerCancelReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telterix.richmeida.cancel");
		registerReceiver(receiver, filter);
	}

	// 显示通知
	public void showNotification(int type) {
		// Type 0 builds the ongoing notification whose content view holds the text and progress
		// bar that UpdateHandler later fills, and tapping it broadcasts the cancel action. Type 1
		// builds an auto-cancelling completion notification and sets cancelled. Any other value
		// leaves the notification unchanged.
		String update_info;
		long when = System.currentTimeMillis();
		RemoteViews view;
		PendingIntent pendingIntent;
		
		switch (type) {
		// 开始下载
		case 0:
			update_info = getResources().getString(R.string.start_download);
			notification = new Notification(R.drawable.logo, update_info,
					when);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			//设置Notification显示的内容
			view = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
			view.setTextViewText(R.id.fileName, getResources().getString(R.string.download_notice_info));
			notification.contentView = view;
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.telterix.richmeida.cancel"), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			view.setOnClickPendingIntent(0, pendingIntent);
			break;
			// 下载完毕
		case 1:
			update_info = getResources().getString(R.string.download_ok);
			notification = new Notification(R.drawable.logo, update_info,
					when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			cancelled = true;
			break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override  
	public void onCreate() {  
		super.onCreate();  
		// Must come before registerCancelReceiver, which registers this field.
		receiver = new DownloadReceiver(this);
		registerCancelReceiver();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Unregisters the cancel receiver that onCreate registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, AppVersionUpdateService.class));
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset on each start so that a cancel from an earlier run does not stop the new download
		// at its first chunk.
		cancelled = false;
		showNotification(0);
		// A separate thread is used because downloadApk does blocking network I/O.
		new Thread(new UpdateDownloadRunnable(this)).start();
		return super.onStartCommand(intent, flags, startId);
	}

}
