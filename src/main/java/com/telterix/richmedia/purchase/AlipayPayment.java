/*
 * Builds a quoted key=value order string from a PublicationDetail and a NewsItem, signs it with
 * RsaSignUtil and hands the result to PaymentClient. The outcome comes back through
 * PayResultHandler. pay records the order number, checks the network and stored credentials, then
 * builds the string, signs it and appends the signature. It then shows a progress dialog and calls
 * the client. Either pay or PayResultHandler closes that dialog through dismissProgress.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.zalratec.security.DialogUtils;
import com.zalratec.security.NetworkChecker;
import com.zalratec.security.PaymentClient;
import com.zalratec.security.RsaSignUtil;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.NewsItem;
import com.telterix.richmedia.model.PublicationDetail;

import java.net.URLEncoder;

public class AlipayPayment {

	/**
	 * These fields are package-private so PayResultHandler can use them: activity for its failure
	 * dialog, and product as the payload it sends to callbackHandler with what 200.
	 */
	Activity activity;

	PublicationDetail product;
	Handler callbackHandler;

	/**
	 * Must be non-null, since buildOrderString calls equals on it; "6" and "12" choose the subject
	 * suffix.
	 */
	private String period;

	private ProgressDialog progressDialog = null;

	/**
	 * Uses the no-argument Handler constructor, so each instance must be created on a thread with
	 * a Looper, and results are handled on that thread.
	 */
	private Handler resultHandler = new PayResultHandler(this);

	/**
	 * Static, so all instances share it and each pay call overwrites it.
	 */
	private static String lastOrderNo;

	public AlipayPayment(Activity mactivity, PublicationDetail product,
			Handler handler, String period) {
		activity = mactivity;
		this.callbackHandler = handler;
		this.product = product;
		this.period = period;
	}

	/**
	 * True only when BaseApplication.deviceId and getStatus() are both non-null and non-empty.
	 */
	private boolean hasCredentials() {
		String s = BaseApplication.deviceId;

		String s1 = BaseApplication.getStatus();

		if (s == null || s == "" || s.length() <= 0) {
			return false;
		} else {
			if (s1 == null || s1 == "" || s1.length() <= 0) {
				return false;
			}
		}

		return true;
	}

	final void dismissProgress() {
		try {
			// Setting the field to null after dismiss turns a second call into a no-op; exceptions
			// are printed and swallowed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;

			}
		} catch (java.lang.Exception ex) {
			ex.printStackTrace();
		}
	}

	// 明确定义使用RSA签名算法
	String signType() {
		return "sign_type=\"RSA\"";
	}

	String buildOrderString(int i, NewsItem newsitem) {
		String s;

		// For example, period "6" with version "V1" gives "V1(半年)". Any other period uses the icon
		// URL, or the id when the icon URL is null.
		if (period.equals("6")) {
			s = product.getVersion() + "(半年)";

		} else if (period.equals("12")) {
			s = product.getVersion() + "(全年)";
		} else {
			if (product.getIconUrl() == null) {
				s = product.getId();
			} else
				s = product.getIconUrl();
		}

		String s1;

		// Each value is wrapped in double quotes and the pairs are joined with "&": partner=title,
		// seller=subtitle, out_trade_no=source, subject and body both s, total_fee=imageUrl,
		// notify_url=date.
		s1 = (new StringBuilder("partner=\"")).append(newsitem.getTitle())
				.append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("seller=\"")
				.append(newsitem.getSubtitle()).append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("out_trade_no=\"")
				.append(newsitem.getSource()).append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("subject=\"")
				.append(s).append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("body=\"")
				.append(s).append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("total_fee=\"")
				.append(newsitem.getImageUrl()).append("\"").toString();
		s1 = (new StringBuilder(String.valueOf(s1))).append("&").toString();
		s1 = (new StringBuilder(String.valueOf(s1)))
				.append("notify_url=\"").append(newsitem.getDate())
				.append("\"").toString();

		return s1;
	}

	// 签名
	String signContent(String s, String s1) {
		// Only the order string s1 is passed to RsaSignUtil.sign, together with
		// BaseApplication.getProductVersion().
		return RsaSignUtil.sign(s1, BaseApplication.getProductVersion());
	}

	public void pay(NewsItem newsitem) {

		// These are set before the network check, so they are recorded even when no payment
		// follows.
		lastOrderNo = newsitem.getSource();// 记录最后的订单号;
		BaseApplication.setChannelName(lastOrderNo);
		NetworkChecker networkchecker = new NetworkChecker(activity);
		if (networkchecker.check()) {
			if (!hasCredentials()) {
				DialogUtils.showDialog(activity, "提示", "支付失败,请检查网络设置",
						R.drawable.infoicon);
			} else {
				try {
					String s1 = buildOrderString(0, newsitem);
					String sign = signContent(signType(), s1);
					sign = URLEncoder.encode(sign);
					// The final string is s1 + &sign="<encoded>" + &sign_type="RSA", so the
					// sign_type pair lies outside the signed content.
					String s2 = (new StringBuilder(String.valueOf(s1))).append(
							"&sign=").toString();
					s2 = (new StringBuilder(String.valueOf(s2))).append("\"")
							.append(sign).append("\"").toString();
					s2 = (new StringBuilder(String.valueOf(s2))).append("&")
							.toString();
					s2 = (new StringBuilder(String.valueOf(s2))).append(
							signType()).toString();
					PaymentClient h1 = new PaymentClient();

					// If pay returns true, the dialog stays up until PayResultHandler handles a
					// message with what 1.
					progressDialog = DialogUtils.showProgress(activity, null, "正在支付",
							false, true);

					if (h1.pay(s2, resultHandler, 1, activity) == false)
						dismissProgress();
				} catch (Exception exception) {
					Toast.makeText(activity, R.string.remote_call_failed, 0)
							.show();
				}
			}
		}
	}
}
