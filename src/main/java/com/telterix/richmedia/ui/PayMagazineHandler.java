/*
 * Handles purchase and advert results on the looper of the thread that created it, dispatching on
 * msg.what. Codes 200 and 201 take a PublicationDetail from msg.obj into activity.bookInfo. Code
 * 200 starts a PaymentTask, and codes 201, 2 and 3 may mark the magazine bought. Marking it bought
 * sets the 已购买 label, saves bookInfo through MagazineDao, calls setPageRange(0, -1, clickCount) on
 * the reader and redraws. Code 110 receives the advert map from LoadAdInfoRunnable. Code 111,
 * which LoadAdInfoRunnable posts three seconds after an empty reply, re-runs registerMagazine.
 */
package com.telterix.richmedia.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalratec.security.DialogUtils;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.ArticleModel;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.SizedLabel;

import java.util.HashMap;

/**
 * Update the magazine layout.
 */
class PayMagazineHandler extends Handler {

  final PayMagazineActivity activity;

  PayMagazineHandler(final PayMagazineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
      case 200:
        activity.bookInfo = (PublicationDetail) msg.obj;
        PaymentTask paymentTask =
            new PaymentTask(activity, activity, activity.bookInfo);
        paymentTask.execute();
        break;
      case 201:
        activity.bookInfo = (PublicationDetail) msg.obj;
        // A missing link, or a link that is the literal text "null", counts as bought. Otherwise
        // the link must contain the thumbnail string.
        if (activity.bookInfo.getLink() == null
            || activity.bookInfo.getLink().equals("null")) {
            activity.buyButton.setText("已购买");
            activity.bookInfo.setIndex(1);
            MagazineDao.getInstance(activity).insert(activity.bookInfo);
            activity.readerView.setPageRange(0, -1, activity.clickCount);
            activity.readerView.postInvalidate();
        } else {
          if (activity.bookInfo.getLink().contains(activity.bookInfo.getThumbnail())) {
            activity.buyButton.setText("已购买");
            activity.bookInfo.setIndex(1);
            MagazineDao.getInstance(activity).insert(activity.bookInfo);
            activity.readerView.setPageRange(0, -1, activity.clickCount);
            activity.readerView.postInvalidate();
          }
        }
        // The dialog is shown whether or not the magazine was marked bought.
        DialogUtils.showDialog(activity, "", "\u652F\u4ED8\u6210\u529F,\u60A8\u53EF\u4EE5\u7EE7\u7EED\u6D4F\u89C8", android.R.drawable.ic_dialog_alert);
        break;
      // Unlike 201, code 2 reuses the bookInfo already held and does not call setIndex(1) before
      // saving.
      case 2:
        if (activity.bookInfo.getLink() == null
            || activity.bookInfo.getLink().equals("null")) {
            activity.buyButton.setText("已购买");
            MagazineDao.getInstance(activity).insert(activity.bookInfo);
            activity.readerView.setPageRange(0, -1, activity.clickCount);
            activity.readerView.postInvalidate();
        } else {
          if (activity.bookInfo.getLink().contains(activity.bookInfo.getThumbnail())) {
            activity.buyButton.setText("已购买");
            MagazineDao.getInstance(activity).insert(activity.bookInfo);
            activity.readerView.setPageRange(0, -1, activity.clickCount);
            activity.readerView.postInvalidate();
          }
        }
        DialogUtils.showDialog(activity, "", "\u5DF2\u7ECF\u8D2D\u4E70\uFF0C\u65E0\u9700\u518D\u6B21\u8D2D\u4E70", android.R.drawable.ic_dialog_alert);
        break;
      case 3:
        SizedLabel label = (SizedLabel) msg.obj;
        if (label != null) {
          // Label sizes 2 and 3 count as bought. Any other size sets the button text back to 购买,
          // and a null label changes nothing.
          if (label.getSize() == 2 || label.getSize() == 3) {
            activity.buyButton.setText("已购买");
            activity.bookInfo.setIndex(1);
            MagazineDao.getInstance(activity).insert(activity.bookInfo);
            activity.readerView.setPageRange(0, -1, activity.clickCount);
            activity.readerView.postInvalidate();
          } else {
            activity.buyButton.setText("购买");
          }
        }
        break;
      case 110:
        HashMap<String, ArticleModel> map = (HashMap<String, ArticleModel>) msg.obj;
        if (map != null && !map.isEmpty()) {
          activity.cacheMap = map;
          // The page tracked is currentPage, unless it is empty or "-1", in which case beginNum is
          // used. Nothing is tracked when the map has no entry for that key.
          if (!TextUtils.isEmpty(activity.currentPage)) {
            if (activity.currentPage.equals("-1")) {
              if (activity.cacheMap.containsKey(activity.beginNum)) {
                activity.trackArticleView(activity.beginNum);
              }
            } else {
              if (activity.cacheMap.containsKey(activity.currentPage)) {
                activity.trackArticleView(activity.currentPage);
              }
            }
          } else {
            if (activity.cacheMap.containsKey(activity.beginNum)) {
              activity.trackArticleView(activity.beginNum);
            }
          }
        }
        break;
      case 111:
        Log.i("msg", "ReLoadADUrl(PayMagazineActivity.HandleMessage)");
        activity.registerMagazine();
        break;
    }
    super.handleMessage(msg);
  }

}
