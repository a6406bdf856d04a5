/*
 * Chrome client that mirrors page load progress onto the activity's progress bar, hiding the bar
 * once progress reaches 100.
 */
package com.telterix.richmedia.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class StartPicWebChromeClient extends WebChromeClient {
	
	StartPicWebChromeClient( StartPicWebViewActivity activity){
		this.webActivity=activity;
	}

	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		// The bar is made visible on every update, so a new load after an earlier completion shows
		// it again.
		webActivity.progressBar.setVisibility(View.VISIBLE);
		webActivity.progressBar.setProgress(progress);
		webActivity.progressBar.postInvalidate();
		if (progress == 100) {
			webActivity.progressBar.setVisibility(View.GONE);
		}
	}
	final StartPicWebViewActivity webActivity;
}
