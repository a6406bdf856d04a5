/*
 * Runs on the UI thread, inside the list's touch handling, once per released pull.
 */
package com.telterix.richmedia.view;

/**
 * Called by MyListView and PullToRefreshGridview when the user releases a pull far enough to
 * refresh.
 */
public interface RefreshListener {

	void onRefresh();
}
