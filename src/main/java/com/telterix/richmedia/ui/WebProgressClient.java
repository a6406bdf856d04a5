/*
 * Shows WebViewActivity's progress bar with the current load progress and hides it when loading
 * reaches 100.
 */
package com.telterix.richmedia.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient{

	WebProgressClient(WebViewActivity activ){
		activity = activ;
	}
	final WebViewActivity activity;
	@Override 
    public void onProgressChanged(WebView view, int progress) 
    {   
        super.onProgressChanged(view, progress);

        // The bar is made visible on every update, so a later load shows it again after it was
        // hidden.
        activity.progressBar.setVisibility(View.VISIBLE); 
        activity.progressBar.setProgress(progress); 
        activity.progressBar.postInvalidate();
        // Progress runs from 0 to 100, so only a complete load hides the bar.
        if(progress == 100) 
        { 
          
            activity.progressBar.setVisibility(View.GONE); 
        } 
	}
	
}
