/*
 * Catches uncaught exceptions across the process once install has stored a Context and put this
 * singleton in place of the previous default handler. On a crash, uncaughtException calls
 * handleException, which starts a CrashUploadThread, logs the text from buildCrashLog and passes
 * it to reportCrash under category mpp_7001. reportCrash wraps device details and the log in a
 * BehaviorRecord, appends it to BaseApplication's shared behavior list, and then either sends that
 * list or stores the record through UserServiceDao. install must run before any crash, because
 * reportCrash relies on the stored context.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CrashHandler implements UncaughtExceptionHandler {

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	Context context;
	/**
	 * Each entry is written as a "key=value" line ahead of the stack trace, and buildCrashLog
	 * casts both key and value to String, so entries must be Strings.
	 */
	private Map extras = new HashMap();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * The default handler in place before install; uncaughtException hands the crash to it only
	 * when handleException returns false.
	 */
	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	private void reportCrash(Context c, String category, String errorLog) {
		UserServiceDao userServiceDao = new UserServiceDao(c);
		BehaviorRecord configModel = new BehaviorRecord();
		ExtraInfo extraInfo = new ExtraInfo();
		String deviceId = DeviceInfo.getDeviceId(c);
		String deviceName = DeviceInfo
				.getDeviceId(c);
		String deviceOsVersion = Build.VERSION.RELEASE;
		String deviceIp = DeviceInfo.getLocalIp(c);
		// Keeps the first ten digits of the millisecond clock; for a 13-digit value such as
		// 1234567890123 that gives "1234567890", the whole seconds.
		String actionTime = String.valueOf(System.currentTimeMillis()).substring(0,10);
		configModel.setUrl(BaseApplication.getChannelId());
		configModel.setDate(deviceOsVersion);
		configModel.setRegion(deviceIp);
		configModel.setAuthor(deviceName);
		configModel.setCategory(Build.MODEL);
		configModel.setLanguage(Build.VERSION.RELEASE);
		configModel.setSummary(deviceId);
		extraInfo.setAuthor(actionTime);
		extraInfo.setName(category);
		extraInfo.setColor("0");
		extraInfo.setCategory(errorLog);
		configModel.setInfo(extraInfo);
		
		// The record is added to the shared list before the network check, so it stays in the list
		// in both branches, and sendBehaviors receives the whole list, including any earlier
		// records.
		BaseApplication.behaviorList.add(configModel);
		BaseApplication.setBehaviorList(BaseApplication.behaviorList);
		// send right away when online, otherwise keep it in the database
		if (PathUtil.isNetworkAvailable(c)) {
			UserBehaviorReporter.sendBehaviors(BaseApplication.getBehaviorList(), c);
		} else {
			userServiceDao.insert(configModel);
		}
	}

	/**
	 * Returns false only for a null throwable, which lets uncaughtException defer to the previous
	 * handler; any other throwable is reported and yields true.
	 */
	private boolean handleException(Throwable ex) {
		boolean result = false;
		if (ex == null) {
			return result;
		}

		// The upload thread is started first, so it runs alongside the logging and reporting done
		// below on the crashing thread.
		new CrashUploadThread(this).start();

		Log.e("getException(ex)", buildCrashLog(ex) + "");
		reportCrash(context, "mpp_7001", buildCrashLog(ex).toString());
		result = true;
		return result;
	}

	/**
	 * printStackTrace already prints the Caused by chain, and the loop then prints each cause
	 * again in full, so causes appear more than once in the text.
	 */
	private String buildCrashLog(Throwable e) {
		StringBuffer buffer = new StringBuffer();

		for (Iterator iterator = extras.entrySet().iterator(); iterator
				.hasNext();) {
			Entry entry = (Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			buffer.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		for (Throwable cause = e.getCause(); cause != null; cause = cause
				.getCause())
			cause.printStackTrace(pw);
		pw.close();
		String stacktrace = writer.toString();
		buffer.append(stacktrace);

		return buffer.toString();
	}

	/**
	 * Must be called once with a Context before crashes are to be reported; a second call would
	 * store this handler itself as defaultHandler.
	 */
	public void install(Context c) {
		context = c;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A non-null exception is always handled, so this branch runs; it also runs when no
		// previous handler exists. The three-second sleep lets the started upload thread run
		// before the process is killed.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "error : ", e);
			}
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
}
