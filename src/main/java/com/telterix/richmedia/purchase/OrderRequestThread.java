/*
 * Worker thread that makes a single PaymentApi.fetchPaymentInfo call with the values given to the
 * constructor. It posts the result to the handler's thread and leaves reading the answer to the
 * handler. Start it once; run only reads the fields.
 */
package com.telterix.richmedia.purchase;

import android.content.Context;
import android.os.Handler;

import com.telterix.richmedia.account.PaymentApi;
import com.telterix.richmedia.model.SizedLabel;

/**
 * Places an order through search/dogetOrder, the zero-price order of a free issue, and sends the
 * answer to handler as message 3: a SizedLabel whose size 2 or 3 means bought, or null when no
 * answer came.
 */
public class OrderRequestThread extends Thread {
	private Context context;
	private String sessionId;
	private String months;
	private String bookSourceIds;
	private String promotionCode;
	private String orderType;
	private String mobileType;
	private Handler handler;

	public OrderRequestThread(Context context, String sessionId, String months, String bookSourceIds,
			String promotionCode, String orderType, String mobileType, Handler handler) {
		this.context = context;
		this.sessionId = sessionId;
		this.months = months;
		this.bookSourceIds = bookSourceIds;
		this.promotionCode = promotionCode;
		this.orderType = orderType;
		this.mobileType = mobileType;
		this.handler = handler;
	}

	@Override
	public void run() {
		SizedLabel label = new PaymentApi(context).fetchPaymentInfo(sessionId, months, bookSourceIds,
				promotionCode, orderType, mobileType);
		// The message is sent even when label is null, so the handler must check obj before it
		// reads a size.
		handler.sendMessage(handler.obtainMessage(3, label));
	}
}
