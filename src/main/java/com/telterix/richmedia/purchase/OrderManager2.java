/*
 * Places an online order and hands its payment to the UnionPay plug-in. startOrder shows a
 * progress dialog on the UI thread, keeps the activity and order info in static fields, builds
 * requestUrl, then invokes run on the shared instance. run posts that URL and reads the first
 * entry of the data array in the first response object. Unless that entry's status is "1", the
 * order id is recorded, the dialog dismissed and payment started with payUrl; status "1" shows the
 * already-purchased alert instead, and every other outcome ends by dismissing the dialog.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.DeviceInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderManager2 implements Runnable {
	public static String orderBaseUrl = "http://shop.example/upmp/dogetOrder.action";
	public static String payUrl;
	public static String requestUrl;
	public static String orderId;
	private static String bookSourceIds;
	/**
	 * Set by ShowDialogTask and cancelled and nulled by DismissDialogTask.
	 */
	static ProgressDialog progressDialog = null;
	private static OrderManager2 instance;
	public static Activity activity;
	private static PublicationDetail orderInfo;

	public static void startOrder(String months, String sessionId, String imei,
			String productId, PublicationDetail orderInfo, String channelId,
			Activity activity) {
		activity.runOnUiThread(new ShowDialogTask(activity));
		OrderManager2.activity = activity;
		OrderManager2.orderInfo = orderInfo;
		// The link serves as the book source ids when present; otherwise the thumbnail does.
		bookSourceIds = (OrderManager2.orderInfo.getLink() == null ? OrderManager2.orderInfo
				.getThumbnail() : OrderManager2.orderInfo.getLink());
		// Null becomes empty first so the equals checks below cannot throw.
		if (TextUtils.isEmpty(months))
			months = "";
		if (months.equals("null") || months.equals("Null")
				|| months.equals("NULL"))
			months = "";
		// The orderType slot carries the application session id, while the caller's sessionId goes
		// into jessionID.
		requestUrl = "" + orderBaseUrl + "?months=" + months + "&productID="
				+ productId + "&channelID=" + channelId + "&orderType="
				+ BaseApplication.getSessionId() + "&promotionCode="
				+ OrderManager2.orderInfo.getSourceName() + "&bookSourceIDS="
				+ bookSourceIds + "&jessionID="
				+ sessionId + "&EMEI=" + imei + "&mobileType="
				+ DeviceInfo.getModel() + "&status="
				+ activity.getResources().getString(R.string.status);
		if (instance == null) {
			instance = new OrderManager2();
		}
		new Thread(instance).run();
	}

	private static void startPay() {
		// run must have set payUrl from the order response before this is called.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, payUrl,
				"");
	}

	@Override
	public void run() {
		try {
			HttpPost httppost = new HttpPost(requestUrl);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.connection.timeout", 10000);
			httpclient.getParams().setParameter("http.socket.timeout", 10000);
			HttpResponse httpresponse = httpclient.execute(httppost);
			if (httpresponse.getStatusLine().getStatusCode() == 200) {

				String result = EntityUtils.toString(httpresponse.getEntity());
				if (result != null) {
					// The body must be a JSON array; any other body throws and is handled like
					// every other failure.
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray != null && !jsonArray.isNull(0)) {
						JSONObject jsonObject = jsonArray.optJSONObject(0);
						JSONArray data = jsonObject.optJSONArray("data");
						if (data != null && !data.isNull(0)) {
							payUrl = data.getJSONObject(0).optString("");
							orderId = data.getJSONObject(0).optString("orderID");
							// Any status other than "1", including a missing one, which optString
							// reads as empty, goes on to payment.
							if(!data.getJSONObject(0).optString("status").equals("1")){
								if (orderId != null) {
									BaseApplication.setChannelName(orderId);
									BaseApplication.setUserName(orderInfo.getLink());
								}
								activity.runOnUiThread(new DismissDialogTask(activity));
								startPay();
							}else{
								activity.runOnUiThread(new PurchasedAlertTask(activity));
							}
							
							// Returning here skips the throw below, so only non-200 or incomplete
							// responses and parse errors reach the catch.
							return;
						}
					}
				}
			}
			throw new Exception("error");
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new DismissDialogTask(activity));
		}

	}
}
