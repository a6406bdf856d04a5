/*
 * Runs on the UI thread when the reader reaches the preview limit: with price details loaded and
 * not yet bought it shows the pay dialog, and without them it cancels any current toast and shows
 * one saying the preview has ended and to buy on a better network.
 */
package com.telterix.richmedia.ui;

import android.widget.Toast;

class PreviewEndRunnable implements Runnable {
	final PreviewPageListener listener;
	PreviewEndRunnable(final PreviewPageListener listener) {
		this.listener = listener;
	}
	public void run() {
		if (listener.activity.payDialog.getMagazine() != null) {
			if (listener.activity.payDialog.getMagazine().getIndex() != 1) {
				listener.activity.payDialog.show();
			}
		} else {
			if (listener.activity.toast != null) {
				listener.activity.toast.cancel();
			}
			listener.activity.toast = Toast.makeText(listener.activity, "预览部分已结束，请选择较好的网络环境购买！",
					Toast.LENGTH_SHORT);
			listener.activity.toast.show();
		}
	}
}
