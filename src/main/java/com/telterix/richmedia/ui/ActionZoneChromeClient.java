/*
 * Drives ActionZoneActivity's progress bar from the WebView's load progress. Each update shows the
 * bar with the new value, and a finished load hides it.
 */
package com.telterix.richmedia.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ActionZoneChromeClient extends WebChromeClient{
	
	ActionZoneChromeClient(ActionZoneActivity activ){
		activity = activ;
	}
	
	final ActionZoneActivity activity;

	@Override 
    public void onProgressChanged(WebView view, int progress) 
    {   
        super.onProgressChanged(view, progress);

        // The bar is made visible on every call, so a new load after a finished one shows it
        // again.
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
