/*
 * Fetches the magazine list for the activity's publicationId, stores it in the application cache
 * and signals the activity's loadHandler. It sends message 1 on success and message 2 three
 * seconds later on failure. ImageLoader.canLoadMagazines is cleared while the fetch runs, and
 * messages go out only while the page key "MagazineActivity" plus the id is still in
 * ImageLoader.activePages.
 */
package com.telterix.richmedia.ui;

import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

class LoadMagazinesRunnable implements Runnable {

  final NewMagazineActivity activity;

  LoadMagazinesRunnable(final NewMagazineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void run() {
    ImageLoader.canLoadMagazines = false;
    BookSourceListApi api = new BookSourceListApi(activity);
    ArrayList magazines = api.getBookSourceList(activity.publicationId);
    if (magazines != null && !magazines.isEmpty() && magazines.get(0) != null) {
      BaseApplication.getInstance().getCache().put(CacheKeys.magazineDetailCache,
          magazines);
      BaseApplication.getInstance().setCache(BaseApplication.getInstance().getCache());
      if (ImageLoader.activePages.containsKey("MagazineActivity"
          + activity.publicationId)) {
        activity.loadHandler.sendEmptyMessage(1);
      }
      ImageLoader.canLoadMagazines = true;
    } else {
      if (ImageLoader.activePages.containsKey("MagazineActivity"
          + activity.publicationId)) {
        // On failure with the page still open, the flag is not set back to true on this path.
        activity.loadHandler.sendEmptyMessageDelayed(2, 3000);
      } else {
        ImageLoader.canLoadMagazines = true;
      }
    }
  }

}
