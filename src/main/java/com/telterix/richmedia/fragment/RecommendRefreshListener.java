/*
 * Starts a pull-to-refresh fetch with retryCount set to 1, so RecommendHandler counts failed
 * retries and ends the animation on the fourth failure.
 */
package com.telterix.richmedia.fragment;

import com.telterix.richmedia.view.RefreshListener;

class RecommendRefreshListener implements RefreshListener {  private final RecommendFragment fragment;
	
	RecommendRefreshListener(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.retryCount = 1;
		fragment.loadRemoteData();
	}
}
