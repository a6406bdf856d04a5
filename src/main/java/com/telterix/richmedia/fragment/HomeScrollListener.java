/*
 * Scroll listener that HomeFragment installs on the home grid; both callbacks have empty bodies,
 * so scrolling triggers no work.
 */
package com.telterix.richmedia.fragment;

import android.widget.AbsListView;

class HomeScrollListener implements AbsListView.OnScrollListener {
    final HomeFragment fragment;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    HomeScrollListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
