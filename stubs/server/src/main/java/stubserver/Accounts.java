/*
 * Keeps every session for the life of the process and never expires one, so code 100 comes only
 * for an id this run never issued, never after a login timeout as on the account service.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account service of mpp.publisher.example, for local runs and tests: anonymous
 * accounts (docreateDefaultUsers), login (a form POST), profile, password and e-mail changes (dosetInformation)
 * and password recovery. Users and sessions live in memory; data/content.json seeds registered
 * users. Result codes are the ones the app's tasks read: 200 ok, 100 unknown session (login
 * timeout), 50 wrong password at login, 40 wrong old password, 30 bad e-mail, 20 e-mail taken,
 * 10 wrong password at e-mail binding or no such account, 505 no password to send, 500 failure.
 * Passwords are compared trimmed.
 */
public class Accounts {
	static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	final List<User> users = new ArrayList<User>();
	final Map<String, User> sessions = new HashMap<String, User>();
	final SecureRandom random = new SecureRandom();
	int created;

	Accounts(Data data) {
		JSONArray seed = data.content.getJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			User u = new User(s.getString("email"));
			u.password = s.getString("password");
			u.sex = s.getString("sex");
			u.region = s.getString("region");
			u.phone = s.getString("phone");
			users.add(u);
		}
	}

	synchronized User user(String jessionId) {
		return jessionId == null ? null : sessions.get(jessionId.trim());
	}

	synchronized User byEmail(String email) {
		for (User u : users) {
			if (email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	private String newSession(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String id = HexFormat.of().withUpperCase().formatHex(b);
		sessions.put(id, u);
		return id;
	}

	boolean handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/service/docreateDefaultUsers.action":
			Http.json(ex, createDefaultUser());
			return true;
		case "/service/dologinUsers.action":
			Http.json(ex, "POST".equals(ex.getRequestMethod()) ? login(p.get("email"), p.get("password")) : Http.result(500));
			return true;
		case "/security/dosetInformation.action":
			Http.json(ex, Http.result(setInformation(p)));
			return true;
		case "/service/dofindPassword.action":
			Http.json(ex, Http.result(findPassword(p.get("email"))));
			return true;
		}
		return false;
	}

	/** A new anonymous account (no password) with its own e-mail and a new session. */
	synchronized JSONArray createDefaultUser() {
		User u;
		do {
			created++;
			u = new User("m" + (10000 + created) + "@mpp.publisher.example");
		} while (byEmail(u.email) != null);
		users.add(u);
		JSONObject item = new JSONObject();
		item.put("email", u.email);
		item.put("jessionID", newSession(u));
		System.out.println("account: created " + u.email);
		return Http.result(200, new JSONArray().put(item));
	}

	synchronized JSONArray login(String email, String password) {
		User u = byEmail(email);
		if (u == null) {
			return Http.result(10);
		}
		if (u.password.isEmpty() || password == null || !u.password.equals(password.trim())) {
			return Http.result(50);
		}
		JSONObject item = new JSONObject();
		item.put("email", u.email);
		item.put("jessionID", newSession(u));
		item.put("sex", u.sex);
		item.put("region", u.region);
		item.put("phone", u.phone);
		System.out.println("account: login " + u.email);
		return Http.result(200, new JSONArray().put(item));
	}

	/**
	 * One form, three jobs told apart by their fields: oldPassword (change password), email (bind
	 * an e-mail, with the account's password, or setting it when there is none), else the profile.
	 */
	synchronized int setInformation(Map<String, String> p) {
		User u = user(p.get("jessionID"));
		if (u == null) {
			return 100;
		}
		String password = p.get("password") == null ? "" : p.get("password").trim();
		if (p.containsKey("oldPassword")) {
			if (password.isEmpty()) {
				return 500;
			}
			String old = p.get("oldPassword") == null ? "" : p.get("oldPassword").trim();
			if (!u.password.isEmpty() && !u.password.equals(old)) {
				return 40;
			}
			u.password = password;
			System.out.println("account: password changed for " + u.email);
			return 200;
		}
		if (p.containsKey("email")) {
			String email = p.get("email").trim();
			if (!EMAIL.matcher(email).matches()) {
				return 30;
			}
			User other = byEmail(email);
			if (other != null && other != u) {
				return 20;
			}
			if (u.password.isEmpty() ? password.isEmpty() : !u.password.equals(password)) {
				return 10;
			}
			u.password = password;
			System.out.println("account: " + u.email + " now " + email);
			u.email = email;
			return 200;
		}
		if (p.get("region") != null) {
			u.region = p.get("region");
		}
		if (p.get("sex") != null) {
			u.sex = p.get("sex");
		}
		if (p.get("phone") != null) {
			u.phone = p.get("phone");
		}
		return 200;
	}

	synchronized int findPassword(String email) {
		User u = byEmail(email);
		if (u == null) {
			return 10;
		}
		if (u.password.isEmpty()) {
			return 505;
		}
		// Nothing is mailed here and the line only logs, where the account service sends the
		// reminder e-mail.
		System.out.println("account: password reminder mailed to " + u.email);
		return 200;
	}
}
