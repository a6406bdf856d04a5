/*
 * Runs on the looper of the thread that created it and works on NewMagazineActivity's package
 * fields directly. Message 0 opens the clicked issue in PayMagazineActivity once its resource has
 * loaded. Message 1 either reports a failed FileDownloadTask or refreshes the list from the cache.
 * Message 2 turns magazine loading back on and retries a refresh, counting attempts in the static
 * loadAttempts.
 */
package com.telterix.richmedia.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;

/**
 * 资源加载Handler，并打开相应的的杂志
 */
class NewMagazineHandler extends Handler {

  final NewMagazineActivity activity;

  NewMagazineHandler(final NewMagazineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        // Nothing opens while the activity has no list, even if a magazine was clicked.
        if (activity.magazines != null && !activity.magazines.isEmpty()) {
          Intent intent = new Intent(activity, PayMagazineActivity.class);
          // The issue comes from the static ImageLoader.clickedMagazine, not from msg.obj.
          BookInfo model = ImageLoader.clickedMagazine;
          if (model != null) {
            String resource = ResourceLoader.loadResource(model, activity);
            // When the resource is null, no activity starts and the user sees nothing.
            if (resource != null) {
              intent.putExtra("jsonStr", resource);
              intent.putExtra("magazineDetailModel", model);
              intent.putExtra("magazineTitle", activity.magazineTitle);
              activity.startActivity(intent);
            }
          }
        }
        break;
      case 1:
        // FileDownloadTask sends 1 with itself as obj when it fails; any other 1 is a list
        // refresh.
        if (msg.obj instanceof FileDownloadTask) {
          Toast.makeText(activity, "下载资源文件错误", Toast.LENGTH_SHORT).show();
          break;
        }
        ArrayList magazines =
            (ArrayList) BaseApplication.getInstance().getCache()
                .get(CacheKeys.magazineDetailCache);
        if (magazines != null && !magazines.isEmpty()) {
          // The refresh applies only while this publication's page key is in activePages, so a
          // page that was closed is not touched.
          if (ImageLoader.activePages.containsKey("MagazineActivity"
              + activity.publicationId)) {
            int oldSize = activity.magazines.size();
            int newSize = magazines.size();
            activity.magazines = magazines;
            activity.magazineAdapter.setItems(activity.magazines);
            // If the size is the same, the items changed in place and notifyDataSetChanged is
            // enough; a new count, such as 10 cached items replacing 9, resets the adapter on the
            // list.
            if (oldSize == newSize) {
              Log.i(AppKeys.developerMsgKey,
                  "update(NewMagazineActivity.mHandler.UPDATAFLAG)");
              activity.magazineAdapter.notifyDataSetChanged();
            } else {
              Log.i(AppKeys.developerMsgKey,
                  "Add or Remove A Magazine(NewMagazineActivity.mHandler.UPDATAFLAG)");
              activity.magazineList.setAdapter(activity.magazineAdapter);
            }
            activity.magazineList.onRefreshComplete();
          }
        }
        break;
      case 2:
        ImageLoader.canLoadMagazines = true;
        // Trace: loadAttempts 1 becomes 2 and refreshes; the next 2 raises it to 3 and refreshes,
        // and the check below then ends the pull-to-refresh and resets it to 1. At 0, or when the
        // page is inactive, no retry happens.
        if (NewMagazineActivity.loadAttempts > 0
            && ImageLoader.activePages.containsKey("MagazineActivity"
                + activity.publicationId)) {
          NewMagazineActivity.loadAttempts = NewMagazineActivity.loadAttempts + 1;
          Log.i(AppKeys.developerMsgKey,
              "NewMagezine information need reload(NewMagazineActivity.HandleMessage)");
          activity.refreshMagazines();
        }
        if (NewMagazineActivity.loadAttempts > 2) {
          activity.magazineList.onRefreshComplete();
          NewMagazineActivity.loadAttempts = 1;
        }
        break;
    }
    super.handleMessage(msg);
  }

}
