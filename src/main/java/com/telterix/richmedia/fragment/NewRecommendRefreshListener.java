/*
 * Starts a pull-to-refresh fetch with the retry counter reset to 1, and also bumps the shared
 * ImageLoader.loadState counter and clears isScaleEnabled.
 */
package com.telterix.richmedia.fragment;

import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.view.RefreshListener;

class NewRecommendRefreshListener implements RefreshListener {private final NewRecommendFragment fragment;
	
	NewRecommendRefreshListener(NewRecommendFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh() {
        fragment.reloadRetries = 1;
		// If a fetch is already running, loadRemoteData starts nothing, and this refresh ends on
		// that fetch's result.
		fragment.loadRemoteData();	
        
        ImageLoader.loadState++ ;
        ImageLoader.isScaleEnabled = false;
	}
}
