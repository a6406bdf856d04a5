/*
 * Restarts the price request by building a new MagazineDetailTask from the current task's owner,
 * handler and magazine. The new task is stored in the owner's detailTask field and executed.
 */
package com.telterix.richmedia.util;

import android.util.Log;

import com.telterix.richmedia.constants.AppKeys;

/**
 * 重新请求杂志价格的重试任务
 * 
 */
class RetryPriceRequestRunnable implements Runnable {

  final MagazineDetailTask owner;

  RetryPriceRequestRunnable(final MagazineDetailTask owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Log.i(AppKeys.developerMsgKey,
        "again request price(PayMagazineActivity.BuyMagazineTask.onPostExecute)");
    owner.owner.detailTask =
        new MagazineDetailTask(owner.owner, owner.handler,
            owner.magazine);
    owner.owner.detailTask.execute();
  }

}
