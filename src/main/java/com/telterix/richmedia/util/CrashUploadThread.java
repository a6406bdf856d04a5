/*
 * A Toast needs a Looper on its thread, so run prepares one and then loops. After showing the
 * message, loop keeps this thread running until its Looper is quit.
 */
package com.telterix.richmedia.util;

import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user, while the crash report is being sent, that the app is about to close.
 */
class CrashUploadThread extends Thread {

	private final CrashHandler handler;

	CrashUploadThread(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(handler.context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
