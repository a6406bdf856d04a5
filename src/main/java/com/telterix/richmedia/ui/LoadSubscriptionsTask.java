/*
 * Loads the user's subscriptions in the background, using the session id from the activity's
 * prefs, then updates the activity on the UI thread. doInBackground and onPostExecute only forward
 * to loadSubscriptions and showResults. A non-empty list is shown in orderList, written to the
 * application cache under myOrderCache and handed to orderAdapter. An empty list or a null result
 * each ends with a toast instead.
 */
package com.telterix.richmedia.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.telterix.richmedia.account.SubscriptionApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.view.MessageToast;

import java.util.ArrayList;

class LoadSubscriptionsTask extends AsyncTask<Void, Void, ArrayList> {

  final MyOrderActivity activity;

  LoadSubscriptionsTask(final MyOrderActivity activity) {
    super();
    this.activity = activity;
  }

  protected ArrayList loadSubscriptions(final Void... params) {
    SubscriptionApi api = new SubscriptionApi(activity);
    return api.getSubscriptions(activity.prefs.getJessionId());
  }

  protected void showResults(final ArrayList subscriptions) {
    super.onPostExecute(subscriptions);
    // The loading dialog is closed on every outcome, before the result is examined.
    if (activity.loadingDialog != null) {
      activity.loadingDialog.dismiss();
    }
    if (subscriptions != null) {
      if (!subscriptions.isEmpty()) {
        activity.orderList.setVisibility(View.VISIBLE);
        activity.appCache.put(CacheKeys.myOrderCache, subscriptions);
        BaseApplication.getInstance().setCache(activity.appCache);
        activity.orderAdapter.setItems(subscriptions);
        activity.orderAdapter.notifyDataSetChanged();
      } else {
        MessageToast.makeText(activity, "\u60A8\u6CA1\u6709\u8BA2\u9605\u4EFB\u4F55\u6742\u5FD7",
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected ArrayList doInBackground(Void... params) {
    return loadSubscriptions(params);
  }

  @Override
  protected void onPostExecute(ArrayList result) {
    showResults(result);
  }

}
