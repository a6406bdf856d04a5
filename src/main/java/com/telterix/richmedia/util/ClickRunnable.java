/*
 * Sends one click-tracking request and only logs the result. A URL ending in "$GetMode" is first
 * passed to ClickTracker.fetchContent, and the trimmed reply is fetched with fetchClickGet. Any
 * other URL is trimmed and posted with no body through HttpUtil.httpPost.
 */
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
      String target = ClickTracker.fetchContent(url).trim();
      byte[] response = ClickTracker.fetchClickGet(target);
      if (response != null && response.length > 0) {
        Log.i(AppKeys.developerMsgKey, "ClickGetResultOK"
            + response.length + "(AdRequestUtil.ptClick)");
      }
    } else {
      String response = HttpUtil.httpPost(url.trim(), null);
      if (!TextUtils.isEmpty(response)) {
        Log.i(AppKeys.developerMsgKey,
            "ClickPostResultOK(AdRequestUtil.ptClick)");
      }
    }
  }

}
