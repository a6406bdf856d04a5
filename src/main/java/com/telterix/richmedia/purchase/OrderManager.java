/*
 * Runs one phone-bill purchase off the UI thread. init builds a fresh instance and starts it on
 * its own thread. run asks PaymentApi for the order's state, then either posts the issue to the
 * caller's handler or shows a failure dialog on the UI thread. No state is shared between
 * purchases; the fields are only read.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.os.Handler;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.PaymentApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.SizedLabel;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.zalratec.security.DialogUtils;

/**
 * China Mobile phone-bill order. The order server bills the phone through the carrier and answers
 * search/dogetOrder with the order's state: 2 or 3 means bought, and the issue goes to the handler
 * as message 201; any other answer shows 支付失败.
 */
public class OrderManager implements Runnable {
	private Activity activity;
	private PublicationDetail detail;
	private String payType;
	private Handler handler;

	private OrderManager(Activity activity, PublicationDetail detail, String payType, Handler handler) {
		this.activity = activity;
		this.detail = detail;
		this.payType = payType;
		this.handler = handler;
	}

	/**
	 * Returns at once; the result arrives later as message 201 on the handler's thread or as a
	 * dialog.
	 */
	public static void init(Activity activity, PublicationDetail detail, String payType, Handler handler) {
		new Thread(new OrderManager(activity, detail, payType, handler)).start();
	}

	@Override
	public void run() {
		// The source id sent with the order is the detail's link, or its thumbnail when the link
		// is null.
		String bookSourceIds = detail.getLink() == null ? detail.getThumbnail() : detail.getLink();
		SizedLabel label = new PaymentApi(activity).fetchPaymentInfo(new AppPreferences(activity).getJessionId(),
				payType, bookSourceIds, detail.getSourceName(), BaseApplication.getSessionId(), DeviceInfo.getModel());
		// A null label means no answer came and is handled the same as any size other than 2 or 3.
		if (label != null && (label.getSize() == 2 || label.getSize() == 3)) {
			// obtainMessage puts detail in obj, so the handler learns which issue was bought.
			handler.sendMessage(handler.obtainMessage(201, detail));
		} else {
			// DialogUtils shows a dialog, which Android allows only on the UI thread, so the call
			// is posted there instead of being made from this worker thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showDialog(activity, "提示", "支付失败", R.drawable.infoicon);
				}
			});
		}
	}
}
