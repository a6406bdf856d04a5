/*
 * Keeps link navigation inside the same WebView by loading each requested URL itself and reporting
 * it as handled.
 */
package com.dranotor.page;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient
{
	final WebHandler handler;

	WebPageClient(WebHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);

		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{

	}
}
