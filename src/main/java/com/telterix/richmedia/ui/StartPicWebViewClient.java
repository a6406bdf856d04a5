/*
 * Web view client that keeps link navigation inside the view, loading the URL produced by the
 * activity's buildUrl instead of the one clicked.
 */
package com.telterix.richmedia.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class StartPicWebViewClient extends WebViewClient {

	StartPicWebViewClient(StartPicWebViewActivity activity) {
		this.webActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String Url) {

		super.onPageFinished(view, Url);
		webActivity.webView.getContentHeight();

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(webActivity.buildUrl(url));
		// Returning true tells the WebView this load was already handled, so it does not load the
		// original url itself.
		return true;
	}

	final StartPicWebViewActivity webActivity;
}
