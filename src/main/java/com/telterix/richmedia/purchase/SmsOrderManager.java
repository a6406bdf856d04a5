/*
 * Runs an SMS-verified order against the shop's unicom endpoints through static state shared by
 * every step. startSmsOrder stores the order parameters only while no order is started and
 * launches a PurchaseLoop thread. queryOrder creates the order and turns the server's order state
 * into a status code, keeping the SMS text in uniKey and, when a captcha is needed, its decoded
 * image and message id. sendSms texts uniKey, fetchValidateCode refreshes the captcha, and
 * confirmOrder submits the user's code, notifying handler on success. These steps return nothing
 * and report only through status and errorMessage.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import codec.Base64Decoder;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmsOrderManager {
	public static volatile int status = 1;// 1开始，2短信已送达，7已获取验证码图片，8订单失败，10出错，12订单处理结束
	public static String errorMessage;
	/**
	 * startSmsOrder begins a new order only while this is false; this class sets it but never
	 * clears it.
	 */
	public static volatile boolean started = false;
	public static String productId;
	public static String channelId;
	public static String months;
	public static String imei;
	public static String sessionId;
	public static String bookSourceIds;
	public static String promotionCode;
	public static String orderType;
	public static String extra;
	public static String bookSourceName;
	public static String productName;
	/**
	 * Text that sendSms sends, taken from the unikey field of the order response.
	 */
	public static String uniKey;
	public static String orderId;
	public static String messageId;
	public static String validateCode;
	/**
	 * queryOrder parses the reply only while this is true; otherwise even a 200 reply ends in
	 * status 10.
	 */
	public static boolean valid = true;
	private static PublicationDetail orderInfo;

	public static AppPreferences sessionHelper;
	public static Activity activity;
	static ProgressDialog progressDialog = null;

	public static Bitmap captchaImage;

	/**
	 * Receives what=2 when the order needs no captcha step and what=200 when confirmation
	 * succeeds, each carrying the order info.
	 */
	private static Handler handler;

	/**
	 * Decodes a Base64 captcha image and scales it to a fixed 240x100 with filtering, whatever the
	 * source size; returns null for null input or when decoding throws an IOException.
	 */
	public static Bitmap decodeImage(String imgStr) {
		if (imgStr != null) {
			Base64Decoder decoder = new Base64Decoder();
			byte[] decodedBytes;
			try {
				decodedBytes = decoder.decode(imgStr);
				for (int i = 0; i < decodedBytes.length; ++i) {
					if (decodedBytes[i] < 0) {
						decodedBytes[i] += 256;
					}
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,
						decodedBytes.length);
				bitmap = Bitmap.createScaledBitmap(bitmap, 240, 100, true);
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void startSmsOrder(String months, String sessionId,
			String imei, String productId, PublicationDetail orderInfo,
			String channelId, Activity activity, String orderType,
			String extra, Handler handler) {
		// These three are replaced on every call, even when an order is already running and the
		// remaining arguments are ignored.
		SmsOrderManager.sessionHelper = new AppPreferences(activity);
		SmsOrderManager.handler = handler;
		SmsOrderManager.orderInfo = orderInfo;
		if (!started) {
			started = true;
			status = 1;
			SmsOrderManager.months = months;
			SmsOrderManager.sessionId = sessionId;
			SmsOrderManager.imei = imei;
			SmsOrderManager.productId = productId;
			SmsOrderManager.channelId = channelId;
			SmsOrderManager.activity = activity;
			SmsOrderManager.orderType = orderType;
			SmsOrderManager.extra = extra;
			bookSourceIds = (orderInfo.getLink() == null ? orderInfo
					.getThumbnail() : orderInfo.getLink());
			promotionCode = orderInfo.getSourceName();
			bookSourceName = orderInfo.getLastUpdate();
			productName = orderInfo.getId();
			// The worker starts with status just reset to 1.
			new Thread(new PurchaseLoop(activity)).start();
		}
	}

	/**
	 * Registers new receivers for the "send" and "delivered" actions, then sends uniKey with
	 * pending intents that report the sent and delivery results to them. Request code 0 with
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same action. Any exception
	 * sets status 10 with an SMS failure message.
	 */
	static void sendSms(Activity activity) {
		try {
			SmsManager sms = SmsManager.getDefault();
			PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0,
					new Intent("send"), PendingIntent.FLAG_CANCEL_CURRENT);

			PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
					new Intent("delivered"), PendingIntent.FLAG_CANCEL_CURRENT);
			activity.registerReceiver(new SmsSentReceiver(), new IntentFilter(
					"send"));

			activity.registerReceiver(new SmsDeliveredReceiver(),
					new IntentFilter("delivered"));

			sms.sendTextMessage("", null, uniKey, sentPI, deliveredPI);

		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "短信发送失败，请检查该服务是否可用。";
			status = 10;
			return;
		}
	}

	/**
	 * Posts the validate code and message id with the stored session id. A 200 reply ends the
	 * order with status 12 and a what=200 handler message; another HTTP code sets status 10, and
	 * an exception also records the HTTP code, or 0 if none arrived, in errorMessage.
	 */
	static void confirmOrder(String validateCode, String messageId) {
		String url = "http://shop.example/unicom/doconfirmOrder.action?jessionID="
				+ sessionId
				+ "&validateNum="
				+ validateCode
				+ "&messageId="
				+ messageId;
		int resultCode = 0;
		HttpPost httppost = new HttpPost(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {	
			httpclient.getParams()
					.setParameter("http.connection.timeout", 6000);
			httpclient.getParams().setParameter("http.socket.timeout", 6000);
			HttpResponse localHttpResponse1 = httpclient.execute(httppost);
			resultCode = localHttpResponse1.getStatusLine().getStatusCode();
			if (resultCode == 200) {
				status = 11;
				status = 12;
				Message msg = new Message();
				msg.what = 200;
				msg.obj = orderInfo;
				handler.sendMessage(msg);
			} else {
				status = 10;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			errorMessage = "" + resultCode;
			status = 10;
			return;
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Shows the progress dialog, posts the order query and maps the first data entry's status: "0"
	 * gives 8, "1" needs a captcha and gives 7, anything else gives 12 plus a what=2 handler
	 * message. A missing order id, status, image, message id or unikey, a resultCode other than
	 * 200, or valid being false all end in status 10; for example a resultCode of 500 leaves
	 * errorMessage "500", while failing before the code is read leaves "0".
	 */
	static void queryOrder() {
		int result = 0;
		activity.runOnUiThread(new ShowProgressDialog(activity));

		if (TextUtils.isEmpty(months)) {
			months = "";
		}
		if (months.equals("null") || months.equals("Null")
				|| months.equals("NULL"))
			months = "";
		String url = "http://shop.example/unicom/dogetOrder.action?"
				+ "EMEI=" + imei + "&productID=" + productId + "&channelID="
				+ channelId + "&months=" + months + "&bookSourceIDS="
				+ bookSourceIds + "&promotionCode=" + promotionCode + "&jessionID="
				+ sessionHelper.getJessionId() + "&orderType=" + orderType
				+ "&mobileType=" + DeviceInfo.getModel() + "&status="
				+ activity.getResources().getString(R.string.status);
		HttpPost httppost = new HttpPost(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpParams httpParams = httpclient.getParams();
			// Zero for both timeouts means the request waits without limit.
			HttpConnectionParams.setConnectionTimeout(httpParams, 0);
			HttpConnectionParams.setSoTimeout(httpParams, 0);
			HttpResponse localHttpResponse1 = httpclient.execute(httppost);
			if (localHttpResponse1.getStatusLine().getStatusCode() == 200
					&& valid) {

				String localResponseEntity1 = EntityUtils
						.toString(localHttpResponse1.getEntity());
				JSONArray jsonArray = new JSONArray(localResponseEntity1);
				JSONObject jsonObject = jsonArray.optJSONObject(0);
				// getInt throws when resultCode is absent or not numeric, which lands in the
				// catch.
				result = jsonObject.getInt("resultCode");
				if (result == 200) {
					JSONArray data = jsonObject.optJSONArray("data");
					if (data == null || data.isNull(0))
						throw new Exception("");
					String orderId = data.optJSONObject(0).optString("orderID");
					if (orderId == null || orderId.equals("")) {
						throw new Exception("");
					}
					SmsOrderManager.orderId = orderId;
					// The order id reaches BaseApplication as soon as it is known, before the
					// order state is checked.
					BaseApplication.setChannelName(orderId);
					String orderStates = data.optJSONObject(0).optString(
							"status");
					String unikey = data.optJSONObject(0).optString("unikey");
					if (orderStates == null || orderStates.isEmpty()) {
						throw new Exception("");
					}
					if (orderStates.equals("0")) {
						status = 8;
					} else if (orderStates.equals("1")) {
						String img = data.optJSONObject(0).optString("img");
						String messageIds = data.optJSONObject(0).optString(
								"messageId");
						if (img == null || img.isEmpty()||messageIds.isEmpty()) {
							throw new Exception("error");
						}
						SmsOrderManager.messageId = data.optJSONObject(0)
								.getString("messageId");
						captchaImage = decodeImage(img);
						status = 7;
					} else {
						status = 12;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = orderInfo;
						handler.sendMessage(msg);
					}
					// Checked only after status is set, so a missing unikey still replaces 7, 8 or
					// 12 with 10 through the catch.
					if (unikey == null || unikey.isEmpty()) {
						throw new Exception("");
					}
					uniKey = unikey;
				} else {
					throw new Exception("");
				}
			} else {
				throw new Exception("");

			}
		} catch (Exception localException) {
			localException.printStackTrace();
			errorMessage = "" + result;
			status = 10;
			return;
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Requests a new captcha for orderId with the stored session id and IMEI. On resultCode 200
	 * with an image it stores the message id and decoded image and sets status 7; a non-200 HTTP
	 * reply changes nothing, and any other failure sets status 10 with the resultCode, 0 if
	 * unread, in errorMessage.
	 */
	static void fetchValidateCode(String orderId) {
		String url = "http://shop.example/unicom/dogetValidateCode.action?orderID="
				+ orderId
				+ "&jessionID=" + sessionHelper.getJessionId() + "&EMEI=" + imei;
		int result = 0;
		HttpPost httppost = new HttpPost(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams()
					.setParameter("http.connection.timeout", 6000);
			httpclient.getParams().setParameter("http.socket.timeout", 6000);
			httpclient.execute(httppost);
			HttpClient httpclient1 = new DefaultHttpClient();
			HttpResponse localHttpResponse1 = httpclient1
					.execute(httppost);
			if (localHttpResponse1.getStatusLine().getStatusCode() == 200) {
				String localResponseEntity1 = EntityUtils
						.toString(localHttpResponse1.getEntity());
				JSONArray jsonArray = new JSONArray(localResponseEntity1);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// optInt gives 0 when resultCode is missing, which then fails the 200 check.
				result = jsonObject.optInt("resultCode");
				if (result == 200) {
					JSONArray data = jsonObject.optJSONArray("data");
					if (data == null || data.isNull(0)) {
						throw new Exception("error");
					}
					// getString throws when img or messageId is absent, which ends in status 10.
					String img = data.optJSONObject(0).getString("img");
					messageId = data.optJSONObject(0).getString("messageId");
					if (img == null || img.isEmpty()) {
						throw new Exception("error");
					}
					captchaImage = decodeImage(img);
					status = 7;
				} else {
					throw new Exception("error" + result);
				}

			}
		} catch (Exception localException) {
			localException.printStackTrace();
			errorMessage = "" + result;
			status = 10;
			return;
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}
}
