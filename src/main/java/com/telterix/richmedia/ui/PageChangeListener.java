/*
 * Listens to ReaderView events for a PayMagazineActivity and sends scroll, screen-time and
 * page-range events to UserBehaviorReporter. It also keeps the activity's page state current.
 * onPageStart records the page in pageIndex and clickCount, which PayMagazineHandler later passes
 * to setPageRange after a purchase. When cacheMap, filled by PayMagazineHandler message 110, has
 * an entry for the page, onPageStart reports that page's show URL. onPageEnd toggles the contents
 * popup and the screenshot controls.
 */
package com.telterix.richmedia.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bookshelf.ui.R;
import com.dranotor.listener.ReaderListener;
import com.dranotor.readerview.ReaderView;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.ArticleModel;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.ClickTracker;

/**
 * Article's page change events.
 */
class PageChangeListener implements ReaderListener {

  final PayMagazineActivity activity;
  /**
   * Set once the reader's page range has been changed on the end page, so that setPageRange and
   * the redraw run at most once per listener.
   */
  boolean anchored;

  PageChangeListener(final PayMagazineActivity activity) {
    super();
    this.activity = activity;
    anchored = false;
  }

  @Override
  public void onPageScrolled(final ReaderView view, final int page, final int pageCount,
      final int direction) {
    activity.viewCount = pageCount;
    UserBehaviorReporter.reportActionWithType(activity, "", activity.bookSourceId,
        String.valueOf(direction), String.valueOf(pageCount),
        String.valueOf(page));

  }

  @Override
  public void onScreenViewed(final ReaderView view, final int page, final int screen,
      final int seconds) {
    UserBehaviorReporter.reportActionWithType(activity, "", activity.bookSourceId,
        String.valueOf(seconds), String.valueOf(screen), String.valueOf(page));
  }

  @Override
  public void onPageRange(final ReaderView view, final int leftBound,
      final int rightBound) {
    UserBehaviorReporter.reportActionWithType(activity, "",
        activity.bookSourceId, String.valueOf(rightBound), "",
        String.valueOf(leftBound));
  }

  @Override
  public void onPageStart(final ReaderView view, final int page) {
    activity.pageIndex = String.valueOf(page);
    activity.clickCount = page;
    // Reaching endNum while the button already reads 已购买 closes any payment dialog that is still
    // open.
    if (activity.endNum != null
        && activity.endNum.equals(String.valueOf(page))
        && activity.buyButton.getText().toString().equals("已购买")) {
      if (activity.payDialog.isShowing()) {
        activity.payDialog.dismiss();
      }
      if (!anchored) {
        activity.readerView.setPageRange(0, -1, page);
        activity.readerView.postInvalidate();
        anchored = true;
      }
    }
    Log.i(AppKeys.developerMsgKey, "page=" + page
        + "(PayMagazineActivity.articleChange)");
    // cacheMap keys are page numbers as strings, so page 5 is looked up as "5". A URL that is
    // empty or is the literal text "null" is not reported.
    if (activity.cacheMap.containsKey(String.valueOf(page))) {
      String url =
          ((ArticleModel) activity.cacheMap.get(String.valueOf(page))).getPtShowUrl();
      if (!TextUtils.isEmpty(url) && !url.equals("null")) {
        ClickTracker.reportArticleShow(String.valueOf(page), url);
      }
    }
  }

  @Override
  public void onPageEnd(final ReaderView view, final int page) {
    // Each page end toggles the popup: if it is showing it is dismissed with an animation,
    // otherwise it is opened.
    if (activity.contentsPopup.isShowing()) {
      activity.dismissWithAnimation();
    } else {
      // A record in MagazineDao with a non-null thumbnail counts as bought, so the label is set
      // before the popup opens.
      if (activity.bookSourceId != null) {
        PublicationDetail detail =
            MagazineDao.getInstance(activity).findByBookSourceId(
                activity.bookSourceId);
        if (detail != null && detail.getThumbnail() != null) {
          activity.buyButton.setText("已购买");
        }
      }
      activity.contentsPopup.showAtLocation(activity.readerView,
          Gravity.BOTTOM, 0, 0);
      activity.screenshotButton.setVisibility(View.VISIBLE);
      Animation slideIn = AnimationUtils.loadAnimation(activity,
          R.anim.screenshot_in);
      activity.screenshotLayout.startAnimation(slideIn);
    }
  }

}
