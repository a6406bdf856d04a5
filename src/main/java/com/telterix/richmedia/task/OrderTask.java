/*
 * doInBackground fetches the order on a worker thread. onPostExecute, on the UI thread, shows a
 * dialog and stops when there is no usable order. Otherwise it copies the order's title, subtitle,
 * summary and author into BaseApplication and then starts AlipayPayment. The NewsItem fields carry
 * the order's parts, so a change to which field holds what must be matched here.
 */
package com.telterix.richmedia.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.AlipayOrderApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.NewsItem;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.purchase.AlipayPayment;
import com.zalratec.security.DialogUtils;

/**
 * Alipay order: gets the order and the merchant's keys from alipay/dogetOrder, keeps them where
 * AlipayPayment and PayResultVerifier read them (PARTNER, SELLER, RSA_PRIVATE, RSA_ALIPAY_PUBLIC)
 * and hands the order to AlipayPayment.
 */
public class OrderTask extends AsyncTask<Void, Void, NewsItem> {
	private Activity activity;
	private PublicationDetail detail;
	private String payType;
	private String sessionId;
	private Handler handler;

	public OrderTask(Activity activity, PublicationDetail detail, String payType, String sessionId, Handler handler) {
		this.activity = activity;
		this.detail = detail;
		this.payType = payType;
		this.sessionId = sessionId;
		this.handler = handler;
	}

	@Override
	protected NewsItem doInBackground(Void... params) {
		// The source id is the link, or the thumbnail when the link is null, the same rule
		// OrderManager uses.
		String bookSourceIds = detail.getLink() == null ? detail.getThumbnail() : detail.getLink();
		return new AlipayOrderApi(activity).fetchAlipayOrder(sessionId, payType, bookSourceIds,
				detail.getSourceName(), BaseApplication.getSessionId());
	}

	@Override
	protected void onPostExecute(NewsItem order) {
		// A null order (no answer) and an empty source are both treated as a failed payment.
		if (order == null || TextUtils.isEmpty(order.getSource())) {
			DialogUtils.showDialog(activity, "提示", "支付失败,请检查网络设置", R.drawable.infoicon);
			return;
		}
		// These setters run before pay, so the stored values are in place when AlipayPayment reads
		// them.
		BaseApplication.setDeviceId(order.getTitle());
		BaseApplication.setStatus(order.getSubtitle());
		BaseApplication.setProductVersion(order.getSummary());
		BaseApplication.setLoginType(order.getAuthor());
		new AlipayPayment(activity, detail, handler, payType).pay(order);
	}
}
