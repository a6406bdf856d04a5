/*
 * Asks the server, off the UI thread, which payment methods apply to a pay type and product, then
 * shows the matching buttons on PayMoneyDialog.
 */
package com.telterix.richmedia.dialog;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.telterix.richmedia.account.PaymentTypeApi;

import org.json.JSONArray;

class PaymentTypeTask extends AsyncTask<Void, Void, String>{
	final PayMoneyDialog dialog;
	String payType;
	String productId;
	String extraInfo;
	String deviceId;
	
	
	
	
	public PaymentTypeTask(PayMoneyDialog dialog, String payType, String productId, String extraInfo, String deviceId) {
		super();
		this.dialog = dialog;
		// A null or empty extra info is sent as an empty string.
		if (TextUtils.isEmpty(extraInfo)) {
			extraInfo = "";
		}
		this.productId = productId;
		this.deviceId = deviceId;
		this.payType = payType;
		this.extraInfo = extraInfo;
	}

	/**
	 * 访问网络获取支付方式的json数据
	 */
	protected String requestPayment(Void... params) {
		PaymentTypeApi dataApi = new PaymentTypeApi(dialog.activity);
		String payMethod = dataApi.fetchPaymentTypes(payType, productId, extraInfo, deviceId);
		return payMethod;
	}
	
	/**
	 * 解析json数据，初始化支付按钮的状态
	 */
	protected void handleResult(String payMethod) {
		// Only the "payment" string of the first array element is read. Any parse failure,
		// including a null or empty array, returns early and leaves every button hidden, as
		// onStart set them.
		String method = null;
		try {
			JSONArray array = new JSONArray(payMethod);
			method = array.getJSONObject(0).getString("payment");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Digits are tested as substrings. "1" wins over "2" for carrier billing, which is offered
		// only when the operator name contains one of the two carrier names. "4" and "5" each show
		// their own button, so "145" shows all three buttons with the "mobile" channel.
		if (dialog.networkOperator.contains("中国移动") || dialog.networkOperator.contains("中国联通")) {
			if (method != null) {
				if (method.contains("1")) {
					dialog.paymentChannel = "mobile";
					dialog.phoneButton.setVisibility(View.VISIBLE);
				} else if (method.contains("2")) {
					dialog.paymentChannel = "unicom";
					dialog.phoneButton.setVisibility(View.VISIBLE);
				} else {
					dialog.paymentChannel = "";
					dialog.phoneButton.setVisibility(View.GONE);
				}
			}
		} else {
			dialog.phoneButton.setVisibility(View.GONE);
		}
		if (method != null && method.contains("4")) {
			dialog.alipayButton.setVisibility(View.VISIBLE);
		}
		if (method != null && method.contains("5")) {
			dialog.unionPayButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return requestPayment(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
}
