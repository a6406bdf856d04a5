/*
 * On a pull-to-refresh, resets the shared static NewMagazineActivity.loadAttempts counter to 1 and
 * then asks the activity to reload its magazines.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.view.RefreshListener;

/**
 * Reloads the magazine list on refresh.
 */
class MagazineRefreshListener implements RefreshListener {

  final NewMagazineActivity activity;

  MagazineRefreshListener(final NewMagazineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onRefresh() {
    NewMagazineActivity.loadAttempts = 1;
    activity.refreshMagazines();
  }

}
