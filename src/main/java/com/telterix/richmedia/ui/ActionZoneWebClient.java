/*
 * Keeps link navigation inside ActionZoneActivity's WebView. Each clicked URL is rewritten through
 * the activity's buildUrl before it is loaded.
 */
package com.telterix.richmedia.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ActionZoneWebClient extends WebViewClient{
	
	ActionZoneWebClient(ActionZoneActivity activ){
		activity = activ;
	}
	final ActionZoneActivity activity;
	@Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        
        activity.webView.getContentHeight();
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView v,String url){	
		v.loadUrl(activity.buildUrl(url));
		// Returning true tells the WebView the load was handled here, so it does not also load the
		// unrewritten URL.
		return true;
	}
}
