/*
 * Asks the server through PlayUrlApi for the current reader library, downloads it to reader.jar in
 * the app directory, and loads it with a DexClassLoader that other code obtains through
 * getDexClassLoader. doInBackground runs fetchUpdateInfo, and onPostExecute passes its result to
 * handleResult on the main thread, which reports to the caller's handler. The static dexPath is
 * set by the constructor, so downloadDex relies on a task having been created first.
 */
package com.telterix.richmedia.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telterix.richmedia.account.PlayUrlApi;
import com.telterix.richmedia.model.KeyValue;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DexDownloadTask extends AsyncTask<Integer, Integer, String[]>{
	private Activity activity;
	private AppPreferences preferences;
	private String localVersion;
	Handler handler;
	/**
	 * Static so the loader outlives the task; it stays null until a download succeeds.
	 */
	private static DexClassLoader dexClassLoader = null;
	private static String dexPath =null;

	public DexDownloadTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		preferences = new AppPreferences(activity);
		dexPath = PathUtil.getAppDir(activity, "/reader.jar");
	}

	public static DexClassLoader getDexClassLoader() {
		return dexClassLoader;
	}

	/**
	 * Returns the current path without downloading when the url is null or empty or external
	 * storage is not mounted; returns null on an I/O error.
	 */
	public static String downloadDex(String url) {
		if (url == null || url.equals("") || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return dexPath;
		Log.i("path", dexPath);
		File part = new File(dexPath);
		if (part.exists()) {
			part.delete();
		}
		URL updateUrl;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// the app's folder is made only when an issue is first saved
			part.getParentFile().mkdirs();
			part.createNewFile();
			updateUrl = new URL(url);
			URLConnection connection = updateUrl.openConnection();
			connection.connect();
			if ((inputStream = connection.getInputStream()) != null) {
				fileOutputStream = new FileOutputStream(part);
				byte[] buffer = new byte[1024];
				int bytesRead;
				// Copies in 1 KiB chunks until read returns -1.
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
				Log.i("load", dexPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Failures while closing are only printed.
			try {
				inputStream.close();
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dexPath;
	}

	/**
	 * A null result, meaning the lookup or download failed, sends nothing. For example, a stored
	 * version "3" and a server version "4" send what=0 with obj set to the jar path, while equal
	 * versions send what=2. The server version is saved before the comparison, and localVersion
	 * still holds the value read earlier in fetchUpdateInfo.
	 */
	protected void handleResult(String[] updateInfo) {
		if(updateInfo!=null) {
			preferences.setSdkVersionCode(updateInfo[1]);
			if(!localVersion.equals(updateInfo[1])) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = updateInfo[0];
				handler.sendMessage(msg);
			}else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Runs on the background thread; localVersion is set here and compared later in handleResult.
	 */
	protected String[] fetchUpdateInfo(Integer... versionCode) {		
		String[] updateInfo = null;
		PlayUrlApi playUrlApi = new PlayUrlApi(activity);
		try {
			localVersion = preferences.getSdkVersionCode();
			KeyValue kv = playUrlApi.getPlayUrl(localVersion);
			// The key of kv is used as the download URL and its value as the server version.
			if(kv !=null && downloadDex(kv.getKey()) != null) {
				updateInfo = new String[] {dexPath,kv.getValue()};
				// Optimized output goes to the app's private "dex" directory, and the activity's
				// class loader is the parent, so the loaded code can resolve app classes.
				dexClassLoader = new DexClassLoader(dexPath, activity.getDir("dex", 0).getAbsolutePath(), null, activity.getClassLoader());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateInfo;
	}

	@Override
	protected String[] doInBackground(Integer... params) {
		return fetchUpdateInfo(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		handleResult(result);
	}
}
