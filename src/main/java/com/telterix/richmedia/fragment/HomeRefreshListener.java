/*
 * Pull-to-refresh callback that sets refreshCount to 1 to mark a pending refresh, then starts a
 * home load if none is running.
 */
package com.telterix.richmedia.fragment;

class HomeRefreshListener implements com.telterix.richmedia.view.RefreshListener {
    final HomeFragment fragment;

    @Override
    public void onRefresh() {
        fragment.refreshCount = 1;
        fragment.reloadIfNeeded();
    }

    HomeRefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
