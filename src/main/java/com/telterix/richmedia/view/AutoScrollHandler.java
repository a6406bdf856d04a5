/*
 * Moves MyGallery one item to the right for every message it receives, whatever the message holds,
 * by calling the gallery's onKeyDown with the right D-pad key code and no event.
 */
package com.telterix.richmedia.view;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Created with the gallery on the UI thread. Each message moves the gallery one item to the right,
 * the same step that MyGallery.onFling takes.
 */
class AutoScrollHandler extends Handler {

	private final MyGallery gallery;

	AutoScrollHandler(MyGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(Message msg) {
		gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
}
