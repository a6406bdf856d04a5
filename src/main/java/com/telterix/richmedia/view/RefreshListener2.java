package com.telterix.richmedia.view;

/**
 * Called by PullToRefreshGridview when the user releases a pull far enough to refresh.
 */
public interface RefreshListener2 {

	void onRefresh();
}
