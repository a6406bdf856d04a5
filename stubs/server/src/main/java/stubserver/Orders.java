package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the order service of mpp.publisher.example, for local runs and tests: price and
 * purchase state of an issue (dohasOrder), the zero-price order of a free issue (search/dogetOrder),
 * Alipay orders (alipay/dogetOrder, left unpaid), an order's state (domodifyOrder), the user's
 * subscriptions (dolistMySubscribe) and the pay channels for a purchase (dolistPayment).
 * Orders live in memory. Only a free issue's order is paid at once; any other order is paid only
 * through the test control of Billing (POST http://shop.example/__test/pay?orderID=...).
 * Codes: 100 unknown session, 404 unknown issue, promotion, term or order.
 * The Alipay notify_url is not served: nothing here takes a payment notice.
 */
public class Orders {
	final Data data;
	final Accounts accounts;
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Alipay keys made at start: the merchant's pair (its private key goes to the app) and the pay service's */
	final KeyPair merchantKeys;
	final KeyPair alipayKeys;
	int seq;

	Orders(Data data, Accounts accounts) throws NoSuchAlgorithmException {
		this.data = data;
		this.accounts = accounts;
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		merchantKeys = gen.generateKeyPair();
		alipayKeys = gen.generateKeyPair();
	}

	boolean handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/security/dohasOrder.action":
			Http.json(ex, hasOrder(p.get("bookSourceID"), p.get("jessionID")));
			return true;
		case "/search/dogetOrder.action":
			Http.json(ex, freeOrder(p));
			return true;
		case "/alipay/dogetOrder.action":
			Http.json(ex, alipayOrder(p));
			return true;
		case "/security/domodifyOrder.action":
			Http.json(ex, orderState(p.get("jessionID"), p.get("orderListID")));
			return true;
		case "/security/dolistMySubscribe.action":
			Http.json(ex, subscriptions(p.get("jessionID")));
			return true;
		case "/service/dolistPayment.action":
			Http.json(ex, payments(p));
			return true;
		}
		return false;
	}

	/**
	 * What a purchase asks for, priced, not yet stored: the package of a known promotion code, a
	 * 3/6/12-month subscription to the first issue's publication, or else the listed issues at their
	 * single prices. Null when an issue, the promotion or the term is unknown.
	 */
	Order quote(String months, String bookSourceIds, String promotionCode) {
		Order o = new Order();
		List<String> ids = new ArrayList<String>();
		for (String id : (bookSourceIds == null ? "" : bookSourceIds).split(",")) {
			if (!Http.none(id)) {
				ids.add(id.trim());
			}
		}
		if (!Http.none(promotionCode)) {
			JSONObject promo = promotion(promotionCode.trim());
			if (promo == null) {
				return null;
			}
			o.promotionCode = promotionCode.trim();
			JSONArray list = promo.getJSONArray("bookSourceIDS");
			for (int i = 0; i < list.length(); i++) {
				o.items.add(list.getString(i));
			}
			o.price = new BigDecimal(promo.getString("price"));
			return o;
		}
		if (ids.isEmpty()) {
			return null;
		}
		String term = months == null ? "" : months.trim();
		if (term.equals("3") || term.equals("6") || term.equals("12")) {
			JSONObject issue = data.issue(ids.get(0));
			if (issue == null) {
				return null;
			}
			JSONArray prices = data.publicationOf(issue).getJSONArray("prices");
			for (int i = 0; i < prices.length(); i++) {
				if (prices.getJSONObject(i).getString("months").equals(term)) {
					o.months = Integer.parseInt(term);
					o.publicationId = issue.getString("publicationID");
					o.items.addAll(ids);
					o.price = new BigDecimal(prices.getJSONObject(i).getString("dprice"));
					return o;
				}
			}
			return null;
		}
		o.price = BigDecimal.ZERO;
		for (String id : ids) {
			JSONObject issue = data.issue(id);
			if (issue == null) {
				return null;
			}
			o.items.add(id);
			o.price = o.price.add(Data.singlePrice(issue));
		}
		return o;
	}

	JSONObject promotion(String code) {
		JSONArray promotions = data.content.getJSONArray("promotions");
		for (int i = 0; i < promotions.length(); i++) {
			if (promotions.getJSONObject(i).getString("promotionCode").equals(code)) {
				return promotions.getJSONObject(i);
			}
		}
		return null;
	}

	static String price(BigDecimal price) {
		return price.setScale(2).toPlainString();
	}

	static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Stores a quote as a new unpaid order of the user. */
	synchronized Order place(User u, String channel, Order o) {
		seq++;
		o.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", seq);
		o.user = u;
		o.channel = channel;
		o.created = System.currentTimeMillis();
		orders.put(o.id, o);
		System.out.println("order: " + o.id + " " + channel + " " + o.items + " months=" + o.months
				+ " promotion=" + o.promotionCode + " price=" + price(o.price) + " for " + u.email);
		return o;
	}

	/** Marks an order paid; a subscription's term starts now or where the user's last one of that publication ends. */
	synchronized void pay(Order o) {
		if (o.paid) {
			return;
		}
		o.paid = true;
		if (o.months > 0) {
			long start = System.currentTimeMillis();
			for (Order other : orders.values()) {
				if (other != o && other.paid && other.user == o.user && other.months > 0 && other.publicationId.equals(o.publicationId)) {
					start = Math.max(start, other.end);
				}
			}
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(start);
			end.add(Calendar.MONTH, o.months);
			o.start = start;
			o.end = end.getTimeInMillis();
		}
		System.out.println("order: " + o.id + " paid");
	}

	/** The user's paid order that covers the issue (as a single issue, in a package, or by a running subscription), or null. */
	synchronized Order covering(User u, String bookSourceId) {
		JSONObject issue = data.issue(bookSourceId);
		if (u == null || issue == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if (o.user != u || !o.paid) {
				continue;
			}
			if (o.months == 0 && o.items.contains(issue.getString("bookSourceID"))) {
				return o;
			}
			if (o.months > 0 && o.publicationId.equals(issue.getString("publicationID")) && o.start <= now && now < o.end) {
				return o;
			}
		}
		return null;
	}

	/** For issues or a package: the paid order that already covers every issue of the quote, or null. */
	synchronized Order alreadyBought(User u, Order quote) {
		if (quote.months > 0) {
			return null;
		}
		Order found = null;
		for (String id : quote.items) {
			found = covering(u, id);
			if (found == null) {
				return null;
			}
		}
		return found;
	}

	/** An issue's prices and whether the session's user has bought it (status 1). */
	JSONArray hasOrder(String bookSourceId, String jessionId) {
		JSONObject issue = data.issue(bookSourceId);
		if (issue == null) {
			return Http.result(404);
		}
		JSONArray prices = new JSONArray();
		JSONArray list = data.publicationOf(issue).getJSONArray("prices");
		for (int i = 0; i < list.length(); i++) {
			JSONObject from = list.getJSONObject(i);
			JSONObject entry = new JSONObject();
			entry.put("months", from.getString("months"));
			entry.put("dprice", from.getString("dprice"));
			entry.put("discount", from.getString("discount"));
			entry.put("oldPrice", from.getString("oldPrice"));
			prices.put(entry);
		}
		JSONObject item = new JSONObject();
		item.put("bookSourceID", issue.getString("bookSourceID"));
		item.put("price", issue.getString("price"));
		item.put("specialPrice", issue.getString("specialPrice"));
		item.put("publicationID", issue.getString("publicationID"));
		item.put("coverURL", Data.image(issue.getString("cover")));
		item.put("status", covering(accounts.user(jessionId), bookSourceId) != null ? 1 : 0);
		item.put("prices", prices);
		return Http.result(200, new JSONArray().put(item));
	}

	/**
	 * The zero-price order: status 3 when already bought, 2 when the purchase costs nothing and
	 * is now bought, 0 when it has a price (no order is made then).
	 */
	synchronized JSONArray freeOrder(Map<String, String> p) {
		User u = accounts.user(p.get("jessionID"));
		if (u == null) {
			return Http.result(100);
		}
		Order q = quote(p.get("months"), p.get("bookSourceIDS"), p.get("promotionCode"));
		if (q == null) {
			return Http.result(404);
		}
		Order had = alreadyBought(u, q);
		int status = 0;
		if (had != null) {
			status = 3;
		} else if (q.price.signum() == 0) {
			pay(place(u, "free", q));
			status = 2;
		}
		JSONObject item = new JSONObject();
		item.put("status", status);
		item.put("price", price(q.price));
		return Http.result(200, new JSONArray().put(item));
	}

	/** An unpaid Alipay order (status "0"), or status "1" with the covering order when already bought. */
	synchronized JSONArray alipayOrder(Map<String, String> p) {
		User u = accounts.user(p.get("jessionID"));
		if (u == null) {
			return Http.result(100);
		}
		Order q = quote(p.get("months"), p.get("bookSourceIDS"), p.get("promotionCode"));
		if (q == null) {
			return Http.result(404);
		}
		Order o = alreadyBought(u, q);
		String status = "1";
		if (o == null) {
			o = place(u, "alipay", q);
			status = "0";
		}
		JSONObject alipay = data.content.getJSONObject("alipay");
		JSONObject item = new JSONObject();
		item.put("PARTNER", alipay.getString("PARTNER"));
		item.put("SELLER", alipay.getString("SELLER"));
		item.put("notify_url", Data.HOST + "/alipay/notify.action");
		item.put("orderID", o.id);
		item.put("RSA_ALIPAY_PUBLIC", Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded()));
		item.put("RSA_PRIVATE", Base64.getEncoder().encodeToString(merchantKeys.getPrivate().getEncoded()));
		item.put("price", price(o.price));
		item.put("status", status);
		return Http.result(200, new JSONArray().put(item));
	}

	/** status 1 when the session user's order is paid, else 0. */
	synchronized JSONArray orderState(String jessionId, String orderId) {
		User u = accounts.user(jessionId);
		Order o = orderId == null ? null : orders.get(orderId.trim());
		if (u == null || o == null || o.user != u) {
			return Http.result(404);
		}
		JSONObject item = new JSONObject();
		item.put("status", o.paid ? 1 : 0);
		return Http.result(200, new JSONArray().put(item));
	}

	/** The user's paid subscriptions with their terms. */
	synchronized JSONArray subscriptions(String jessionId) {
		User u = accounts.user(jessionId);
		if (u == null) {
			return Http.result(100);
		}
		JSONArray list = new JSONArray();
		for (Order o : orders.values()) {
			if (o.user == u && o.paid && o.months > 0) {
				JSONObject item = new JSONObject();
				item.put("endtime", day(o.end));
				item.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.created)));
				item.put("starttime", day(o.start));
				item.put("name", data.publication(o.publicationId).getString("name"));
				item.put("publicationID", o.publicationId);
				list.put(item);
			}
		}
		return Http.result(200, list);
	}

	/** The pay channels whose price cap (maxPrice, when given) admits the purchase, as "2,4,5". */
	JSONArray payments(Map<String, String> p) {
		Order q = quote(p.get("months"), p.get("bookSourceIDS"), p.get("promotionCode"));
		if (q == null) {
			return Http.result(404);
		}
		StringBuilder codes = new StringBuilder();
		JSONArray channels = data.content.getJSONArray("payments");
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			if (!c.has("maxPrice") || q.price.compareTo(new BigDecimal(c.getString("maxPrice"))) <= 0) {
				codes.append(codes.length() > 0 ? "," : "").append(c.getString("payment"));
			}
		}
		JSONObject item = new JSONObject();
		item.put("payment", codes.toString());
		return Http.result(200, new JSONArray().put(item));
	}
}
