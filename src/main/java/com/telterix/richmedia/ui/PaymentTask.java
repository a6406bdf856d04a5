/*
 * Checks payment status with the server off the UI thread and, on success, marks the magazine
 * bought in the pay screen and the local database. doInBackground reads the stored session id and
 * asks BookStatusApi for a status under the application's channel name; onPostExecute treats 0 as
 * failure and any other value as success. payActivity supplies the button, reader and clickCount
 * to update, while activity is the context for preferences and dialogs.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.bookshelf.ui.R;
import com.zalratec.security.DialogUtils;
import com.telterix.richmedia.account.BookStatusApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.AppPreferences;

public class PaymentTask extends AsyncTask<Void, Void, Integer> {
	final PayMagazineActivity payActivity;
    Activity activity;
    PublicationDetail magazine;
    String deviceCode;

    public PaymentTask(final PayMagazineActivity payActivity, Activity activity, PublicationDetail magazine) {
    	this.payActivity = payActivity;
        this.activity = activity;
        this.magazine = magazine;
    }

    public PaymentTask(final PayMagazineActivity payActivity, Activity activity, PublicationDetail magazine, String deviceCode) {
    	this.payActivity = payActivity;
        this.activity = activity;
        this.magazine = magazine;
        this.deviceCode = deviceCode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        AppPreferences session = new AppPreferences(activity);
        String sessionId = session.getJessionId();
        BookStatusApi api = new BookStatusApi(activity);
        int status = api.getBookStatus(sessionId, BaseApplication.getChannelName());
        return status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // result is unboxed for this compare; the success dialog appears for every non-zero
        // status, even when the magazine checks below skip the purchase update.
        if (result == 0) {
        	DialogUtils.showDialog(activity, "提示", "支付失败", R.drawable.infoicon);
        }
        else {
            // A missing thumbnail or the text "null" skips marking; a real link must contain the
            // thumbnail value to mark the purchase, while a missing or "null" link marks it
            // without that check.
            if (magazine != null && magazine.getThumbnail() != null && !magazine.getThumbnail().equals("null")) {
                if (magazine.getLink() !=  null && !magazine.getLink().equals("null")) {
                     if (magazine.getLink().contains(magazine.getThumbnail())) {
                    	 payActivity.buyButton.setText("已购买");
                    	 magazine.setIndex(1);
                         MagazineDao.getInstance(payActivity).insert(magazine);
                         // Updates the reader's page range using clickCount and requests a redraw;
                         // postInvalidate may be called from any thread.
                         payActivity.readerView.setPageRange(0, -1, payActivity.clickCount);
                         payActivity.readerView.postInvalidate();
                     }
                }
                else {
                	payActivity.buyButton.setText("已购买");
                    magazine.setIndex(1);
                    MagazineDao.getInstance(payActivity).insert(magazine);
                    payActivity.readerView.setPageRange(0, -1, payActivity.clickCount);
                    payActivity.readerView.postInvalidate();
                }
            }
            DialogUtils.showDialog(activity, "提示", "支付成功", android.R.drawable.ic_dialog_alert);
        }
    }
}
