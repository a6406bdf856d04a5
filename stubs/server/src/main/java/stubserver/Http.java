package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request and answer helpers of the stand-in server (mpp.publisher.example, ta.publisher.example,
 * shop.example), for local runs and tests.
 */
public class Http {

	/**
	 * Query parameters plus, for a form POST, the body's fields. Values are URL-decoded as UTF-8;
	 * a value that is not valid URL encoding (the billing calls send theirs raw) is kept as sent.
	 * A name without "=" gets "".
	 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(body(ex), map);
		}
		return map;
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void parse(String text, Map<String, String> map) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(name), decode(value));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A value the app sends for "none": missing, empty or the text "null". */
	static boolean none(String s) {
		return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null");
	}

	/** The answer every parser reads: a top-level array whose element 0 holds resultCode and data. */
	static JSONArray result(int code, JSONArray data) {
		JSONObject obj = new JSONObject();
		obj.put("resultCode", code);
		if (data != null) {
			obj.put("data", data);
		}
		return new JSONArray().put(obj);
	}

	static JSONArray result(int code) {
		return result(code, null);
	}

	static void json(HttpExchange ex, JSONArray answer) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void text(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	static void notFound(HttpExchange ex) throws IOException {
		text(ex, 404, "not found");
	}
}
