/*
 * Requests advert JSON for a page and reports to that page's handler. It sends message 110 with
 * the parsed HashMap, or message 111 after 3000 ms when the reply is empty, which
 * PayMagazineHandler answers by re-running registerMagazine. The request and every send are
 * skipped once key is no longer in ImageLoader.activePages, so a closed page gets no messages.
 */
package com.telterix.richmedia.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

import java.util.HashMap;

/**
 * 加载广告信息的任务
 * 
 */
class LoadAdInfoRunnable implements Runnable {

  private final String content;
  private final String key;
  private final Handler handler;

  LoadAdInfoRunnable(final String content, final String key,
      final Handler handler) {
    this.content = content;
    this.key = key;
    this.handler = handler;
  }

  @Override
  public void run() {
    String urlStr = "" + content;
    String strADJson = null;
    if (ImageLoader.activePages.containsKey(key)) {
      strADJson =
          ClickTracker.requestAdInfo(urlStr, key);
    }
    if (TextUtils.isEmpty(strADJson)) {
      Log.i(AppKeys.developerMsgKey,
          "LoadJsonIsNull(AdRequestUtil.LoadADInformation)");
      if (ImageLoader.activePages.containsKey(key)) {
        handler.sendEmptyMessageDelayed(111, 3000);
      }
    } else {
      HashMap map =
          ClickTracker.parseAdMap(strADJson);
      if (map == null || map.isEmpty()) {
        return;
      }
      // A map with the key "UNAD" means there is no advert: it is logged and nothing is sent.
      if (!map.containsKey("UNAD")) {
        if (ImageLoader.activePages.containsKey(key)) {
          Message msg = Message.obtain();
          msg.obj = map;
          msg.what = 110;
          handler.sendMessage(msg);
        }
      } else {
        Log.i(AppKeys.developerMsgKey,
            "ADIsNull(AdRequestUtil.LoadADInformation)");
      }
    }
  }

}
