package com.telterix.richmedia.util;

import android.text.TextUtils;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

/**
 * 点击量追踪任务
 */
class ClickRunnable implements Runnable {

  private final String url;

  ClickRunnable(final String url) {
    this.url = url;
  }

  @Override
  public void run() {
    if (url.endsWith("$GetMode")) {
      String resString = ClickTracker.fetchContent(url).trim();
      byte[] resreb = ClickTracker.fetchClickGet(resString);
      if (resreb != null && resreb.length > 0) {
        Log.i(AppKeys.developerMsgKey, "ClickGetResultOK"
            + resreb.length + "(AdRequestUtil.ptClick)");
      }
    } else {
      String responsebyte = HttpUtil.httpPost(url.trim(), null);
      if (!TextUtils.isEmpty(responsebyte)) {
        Log.i(AppKeys.developerMsgKey,
            "ClickPostResultOK(AdRequestUtil.ptClick)");
      }
    }
  }

}
