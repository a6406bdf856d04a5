/*
 * Main-thread handler for the web info splash. Message 0 loads cached data, then opens a screen
 * and finishes the splash. It opens MagazineActivity, with the push extras copied over, when the
 * launch intent's ACTIVITY extra is "push", and MainActivity otherwise. Message 2 shows the data
 * warning dialog, and other codes only reach the base handler.
 */
package com.telterix.richmedia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class SplashWebInfoHandler extends Handler {

	SplashWebInfoHandler(SplashWebInfoActivity activity) {
		this.webInfoActivity = activity;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0) {

			webInfoActivity.loadCachedData();
			String fromfor = webInfoActivity.getIntent().getStringExtra(
					"ACTIVITY");
			// A launch without the ACTIVITY extra gives null here and takes the main-screen path.
			if (fromfor != null && fromfor.equals("push")) {
				Intent intent = new Intent(webInfoActivity,
						MagazineActivity.class);
				intent.putExtra("bookSourceID", webInfoActivity.getIntent()
						.getStringExtra("bookSourceID"));
				intent.putExtra("title", webInfoActivity.getIntent()
						.getStringExtra("title"));
				intent.putExtra("content", webInfoActivity.getIntent()
						.getStringExtra("content"));
				intent.putExtra("time", webInfoActivity.getIntent()
						.getStringExtra("time"));
				intent.putExtra("publication_id", webInfoActivity.getIntent()
						.getStringExtra("publication_id"));
				intent.putExtra("type", webInfoActivity.getIntent()
						.getStringExtra("type"));
				intent.putExtra("sourceURL", webInfoActivity.getIntent()
						.getStringExtra("sourceURL"));
				webInfoActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(webInfoActivity, MainActivity.class);
				webInfoActivity.startActivity(intent);
			}
			// Finishing after startActivity on both paths removes the splash from the back stack.
			webInfoActivity.finish();

		} else if (msg.what == 2) {
			webInfoActivity.showDataWarningDialog(webInfoActivity);
		}
		super.handleMessage(msg);
	}

	final SplashWebInfoActivity webInfoActivity;
}
