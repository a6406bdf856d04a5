/*
 * Each handler returns false for a path it does not own, so the caller can try another; otherwise
 * it answers, stores every accepted entry in its list under a lock on that list, and prints it. A
 * rejected statistics request still gets HTTP 200, with resultCode 400 in the body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the feedback service of mpp.publisher.example (dosaveMessage) and the statistics
 * server ta.publisher.example (publicationsController.do, cmd=downViewSave), for local runs and
 * tests. Both keep what they receive in memory and write it to the log.
 * The statistics body comes as "cmd=downViewSave&appViewStr=<JSON>" with the JSON not URL-encoded
 * (it may also come encoded). Its answer never holds "500", which the app counts as failure.
 */
public class Records {
	final Accounts accounts;
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> statistics = new ArrayList<JSONObject>();

	Records(Accounts accounts) {
		this.accounts = accounts;
	}

	/** dosaveMessage: 200 when stored, 500 for an empty message. */
	boolean handleFeedback(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (!path.equals("/service/dosaveMessage.action")) {
			return false;
		}
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) {
			Http.json(ex, Http.result(500));
			return true;
		}
		User u = accounts.user(p.get("jessionID"));
		JSONObject f = new JSONObject();
		f.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		f.put("userID", p.getOrDefault("userID", ""));
		f.put("EMEI", p.getOrDefault("EMEI", ""));
		f.put("email", u == null ? "" : u.email);
		f.put("content", content);
		synchronized (feedback) {
			feedback.add(f);
		}
		System.out.println("feedback: " + f);
		Http.json(ex, Http.result(200));
		return true;
	}

	boolean handleStatistics(HttpExchange ex, String path) throws IOException {
		if (!path.equals("/portal/publicationsController.do")) {
			return false;
		}
		String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int at = raw.indexOf("appViewStr=");
		String cmd = "";
		for (String pair : (at < 0 ? raw : raw.substring(0, at)).split("&")) {
			if (pair.startsWith("cmd=")) {
				cmd = Http.decode(pair.substring(4));
			}
		}
		JSONObject views = at < 0 ? null : parse(raw.substring(at + "appViewStr=".length()));
		if (!cmd.equals("downViewSave") || views == null || views.optJSONArray("viewData") == null) {
			Http.text(ex, 200, new JSONArray().put(new JSONObject().put("resultCode", 400)).toString());
			return true;
		}
		JSONArray viewData = views.getJSONArray("viewData");
		synchronized (statistics) {
			for (int i = 0; i < viewData.length(); i++) {
				statistics.add(viewData.getJSONObject(i));
				System.out.println("statistics: " + viewData.getJSONObject(i));
			}
		}
		Http.text(ex, 200, Http.result(200).toString());
		return true;
	}

	private static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			try {
				return new JSONObject(Http.decode(text));
			} catch (JSONException e2) {
				return null;
			}
		}
	}
}
