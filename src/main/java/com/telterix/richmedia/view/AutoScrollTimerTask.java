/*
 * Hops from the Timer thread to the UI thread by sending an empty message to the gallery's
 * handler, which then moves the gallery one item.
 */
package com.telterix.richmedia.view;

import java.util.TimerTask;

/**
 * Runs on MyGallery's Timer thread and only asks the gallery's handler, on the UI thread, to move
 * on by one item.
 */
class AutoScrollTimerTask extends TimerTask {

	private final MyGallery gallery;

	AutoScrollTimerTask(MyGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		gallery.handler.sendEmptyMessage(0);
	}
}
