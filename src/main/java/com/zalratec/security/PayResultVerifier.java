/*
 * Checks the RSA signature carried in a payment result string and reduces the outcome to 0, 1 or
 * 2.
 */
package com.zalratec.security;

import com.telterix.richmedia.application.BaseApplication;

import org.json.JSONObject;

public class PayResultVerifier {
	String response = null;

	public PayResultVerifier(String response) {
		this.response = response;
	}

	/**
	 * 验证签名
	 * 
	 * @return 0:解析出错 1:验证失败或非RSA签名 2:验证通过
	 */
	public int verifySignature() {
		int resultid = 0;
		try {
			JSONObject json = DialogUtils.parseToJson(response, ";");
			String result = json.getString("result");
			// The first and last characters of result are dropped. The signed text is everything
			// before "&sign_type=", and if that marker is absent, substring throws and the method
			// returns 0.
			String real = result.substring(1, result.length() - 1);
			int pos = real.indexOf("&sign_type=");
			String origString = real.substring(0, pos);
			JSONObject jsonObj = DialogUtils.parseToJson(real, "&");
			String sign_type = jsonObj.getString("sign_type").replace("\"", "");
			String sign = jsonObj.getString("sign").replace("\"", "");
			if (sign_type.equalsIgnoreCase("RSA")) {
				// The key string given to the check is the value that
				// BaseApplication.getLoginType() returns.
				if (RsaSignUtil.verify(origString, sign,BaseApplication.getLoginType())) {
					resultid = 2;
				} else
					resultid = 1;
			} else {
				resultid = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultid = 0;
		}
		return resultid;
	}
}
