package com.telterix.richmedia.util;

import android.text.TextUtils;
import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

/**
 * 推荐位点击量追踪任务
 * 
 */
class RecommendClickRunnable implements Runnable {

  private final String url;

  RecommendClickRunnable(final String url) {
    this.url = url;
  }

  @Override
  public void run() {
    if (url.endsWith("$GetMode")) {
      String resString = ClickTracker.fetchContent(url).trim();
      byte[] resreb = ClickTracker.fetchClickGet(resString);
      if (resreb != null && resreb.length > 0) {
        Log.i(AppKeys.developerMsgKey,
            "RecommendClickGetResultOK"
                + resreb.length + "(AdRequestUtil.ptRecommendClick)");
      }
    } else {
      String responsebyte = HttpUtil.httpPost(url.trim(), null);
      if (!TextUtils.isEmpty(responsebyte)) {
        Log.i(AppKeys.developerMsgKey,
            "RecommendClickPostResultOK(AdRequestUtil.ptRecommendClick)");
      }
    }
  }

}
