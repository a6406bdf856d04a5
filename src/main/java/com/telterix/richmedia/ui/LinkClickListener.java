/*
 * Handles taps on link hot spots in the reader: it closes the contents popup if open, records the
 * click against the current page, then opens either the video player or the in-app web view
 * depending on the link prefix.
 */
package com.telterix.richmedia.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bookshelf.ui.R;
import com.dranotor.listener.TouchHotRectListener;
import com.dranotor.readerview.ReaderView;

class LinkClickListener implements TouchHotRectListener {
	final PayMagazineActivity activity;

	LinkClickListener(final PayMagazineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onHotRectTouched(final ReaderView readerView,
			final Rect touchRect, final String url, final boolean withParams,
			final String idNumber) {
		if (activity.contentsPopup.isShowing()) {
			activity.dismissWithAnimation();
		}
		activity.trackArticleClick(activity.pageIndex);
		if (!TextUtils.isEmpty(url)) {
			// For "video|clip.mp4", splitting on the escaped pipe gives ["", "clip.mp4"], and the
			// last element is passed as the URL extra.
			if (url.startsWith("video|")) {
				Intent mIntent = new Intent(activity, VideoViewActivity.class);
				String str[] = url.trim().split("video\\|");
				if (str.length > 0) {
					mIntent.putExtra("URL", str[str.length - 1]);
		            activity.startActivity(mIntent);
				}
			}else{
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("URL", url.trim());
				intent.putExtra("PARAMS", withParams);
				// idNumber becomes the EMEI extra, which WebViewActivity uses as the name of the
				// device-id query parameter.
				intent.putExtra("EMEI", idNumber.trim());
				activity.startActivity(intent);
			}

		}
		// Runs even when url is empty and no activity was started.
		activity.overridePendingTransition(R.anim.my_scale_action,
				R.anim.my_alpha_action);
	}
}
