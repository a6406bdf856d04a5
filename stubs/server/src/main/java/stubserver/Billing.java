package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the billing host shop.example, for local runs and tests: UnionPay orders
 * (/upmp/dogetOrder.action) and China Unicom SMS billing (/unicom/dogetOrder.action,
 * dogetValidateCode.action, doconfirmOrder.action). The app sends these as POSTs with the
 * parameters unencoded in the URL and an empty body. Orders made here stay unpaid: the stand-in
 * charges nothing, and domodifyOrder reports them unpaid. A confirmed SMS captcha (HTTP 200) does
 * not pay either. Each captcha code is written to the log, as the SMS would bring it to the phone.
 *
 * Test control, for tests only: POST http://shop.example/__test/pay?orderID=<orderID> marks that
 * order paid and answers [{"resultCode":200,"data":[{"orderID":..,"status":1}]}]; an unknown order
 * gets HTTP 404, another method HTTP 405. Nothing else makes an order paid, except the zero-price
 * order of a free issue (search/dogetOrder).
 */
public class Billing {
	final Data data;
	final Accounts accounts;
	final Orders orders;
	final SecureRandom random = new SecureRandom();

	Billing(Data data, Accounts accounts, Orders orders) {
		this.data = data;
		this.accounts = accounts;
		this.orders = orders;
	}

	boolean handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		synchronized (orders) {
			switch (path) {
			case "/upmp/dogetOrder.action":
				Http.json(ex, unionPayOrder(p));
				return true;
			case "/unicom/dogetOrder.action":
				Http.json(ex, unicomOrder(p));
				return true;
			case "/unicom/dogetValidateCode.action":
				Http.json(ex, validateCode(p.get("orderID"), p.get("jessionID")));
				return true;
			case "/unicom/doconfirmOrder.action":
				if (confirm(p.get("jessionID"), p.get("validateNum"), p.get("messageId"))) {
					Http.json(ex, Http.result(200));
				} else {
					Http.send(ex, 400, "application/json; charset=UTF-8", Http.result(400).toString().getBytes("UTF-8"));
				}
				return true;
			case "/__test/pay":
				testPay(ex, p.get("orderID"));
				return true;
			}
		}
		return false;
	}

	/** An unpaid order; the pay data (UnionPay's transaction number) sits under the key "" as the app reads it. */
	JSONArray unionPayOrder(Map<String, String> p) {
		User u = accounts.user(p.get("jessionID"));
		if (u == null) {
			return Http.result(100);
		}
		Order q = orders.quote(p.get("months"), p.get("bookSourceIDS"), p.get("promotionCode"));
		if (q == null) {
			return Http.result(404);
		}
		Order o = orders.alreadyBought(u, q);
		JSONObject item = new JSONObject();
		if (o != null) {
			item.put("", "");
			item.put("status", "1");
		} else {
			o = orders.place(u, "upmp", q);
			// A made-up transaction number built from the order id, where the billing host gets a
			// real one from UnionPay.
			item.put("", "TN" + o.id);
			item.put("status", "0");
		}
		item.put("orderID", o.id);
		return Http.result(200, new JSONArray().put(item));
	}

	/**
	 * status "0": a new unpaid order, to be confirmed by an SMS whose text is unikey; "1": the
	 * user's unpaid order for the same purchase that already reached the captcha, with a new one;
	 * "2": already bought. Refused (403) above the channel's price cap.
	 */
	JSONArray unicomOrder(Map<String, String> p) throws IOException {
		User u = accounts.user(p.get("jessionID"));
		if (u == null) {
			return Http.result(100);
		}
		Order q = orders.quote(p.get("months"), p.get("bookSourceIDS"), p.get("promotionCode"));
		if (q == null) {
			return Http.result(404);
		}
		if (q.price.compareTo(priceCap("2")) > 0) {
			return Http.result(403);
		}
		JSONObject item = new JSONObject();
		Order o = orders.alreadyBought(u, q);
		if (o != null) {
			item.put("status", "2");
			item.put("unikey", "DY" + o.id);
		} else {
			for (Order old : orders.orders.values()) {
				if (old.user == u && !old.paid && "unicom".equals(old.channel) && old.messageId != null
						&& old.months == q.months && old.items.equals(q.items) && old.promotionCode.equals(q.promotionCode)) {
					o = old;
				}
			}
			if (o != null) {
				item.put("status", "1");
				newCaptcha(o, item);
			} else {
				o = orders.place(u, "unicom", q);
				o.unikey = "DY" + o.id;
				item.put("status", "0");
			}
			item.put("unikey", o.unikey);
		}
		item.put("orderID", o.id);
		return Http.result(200, new JSONArray().put(item));
	}

	private BigDecimal priceCap(String payment) {
		JSONArray channels = data.content.getJSONArray("payments");
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			if (c.getString("payment").equals(payment) && c.has("maxPrice")) {
				return new BigDecimal(c.getString("maxPrice"));
			}
		}
		return new BigDecimal(Long.MAX_VALUE);
	}

	/** A new four-digit code for the order: its picture (base64 PNG) and message id go into item. */
	private void newCaptcha(Order o, JSONObject item) throws IOException {
		o.code = String.format("%04d", random.nextInt(10000));
		byte[] id = new byte[6];
		random.nextBytes(id);
		o.messageId = HexFormat.of().formatHex(id);
		item.put("img", Base64.getEncoder().encodeToString(Images.captcha(o.code)));
		item.put("messageId", o.messageId);
		System.out.println("billing: captcha " + o.code + " for order " + o.id + " messageId " + o.messageId);
	}

	JSONArray validateCode(String orderId, String jessionId) throws IOException {
		User u = accounts.user(jessionId);
		Order o = orderId == null ? null : orders.orders.get(orderId.trim());
		if (u == null || o == null || o.user != u || o.paid || !"unicom".equals(o.channel)) {
			return Http.result(404);
		}
		JSONObject item = new JSONObject();
		newCaptcha(o, item);
		return Http.result(200, new JSONArray().put(item));
	}

	/** True when the code is the one last issued under that message id for the session's user; the order stays unpaid. */
	boolean confirm(String jessionId, String code, String messageId) {
		User u = accounts.user(jessionId);
		for (Order o : orders.orders.values()) {
			if (u != null && o.user == u && o.messageId != null && o.messageId.equals(messageId) && o.code != null
					&& code != null && o.code.equals(code.trim())) {
				o.code = null;
				System.out.println("billing: order " + o.id + " confirmed by captcha, unpaid");
				return true;
			}
		}
		return false;
	}

	void testPay(HttpExchange ex, String orderId) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			Http.text(ex, 405, "POST only");
			return;
		}
		Order o = orderId == null ? null : orders.orders.get(orderId.trim());
		if (o == null) {
			Http.notFound(ex);
			return;
		}
		orders.pay(o);
		JSONObject item = new JSONObject();
		item.put("orderID", o.id);
		item.put("status", 1);
		Http.json(ex, Http.result(200, new JSONArray().put(item)));
	}
}
