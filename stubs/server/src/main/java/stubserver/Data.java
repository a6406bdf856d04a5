package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in data of the publisher's content server mpp.publisher.example, for local runs and tests.
 * Reads data/content.json (publications with their issues, groups, lists, seed users) and builds the
 * addresses that the answers carry, all pointing back at this server.
 */
public class Data {
	static final String HOST = "http://mpp.publisher.example";

	final File dir;
	final JSONObject content;
	final Map<String, JSONObject> publications = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> issues = new LinkedHashMap<String, JSONObject>();

	Data(File dir) throws IOException {
		this.dir = dir;
		content = new JSONObject(new String(Files.readAllBytes(new File(dir, "content.json").toPath()), StandardCharsets.UTF_8));
		JSONArray pubs = content.getJSONArray("publications");
		for (int i = 0; i < pubs.length(); i++) {
			JSONObject pub = pubs.getJSONObject(i);
			publications.put(pub.getString("publicationID"), pub);
			JSONArray list = pub.getJSONArray("issues");
			for (int j = 0; j < list.length(); j++) {
				JSONObject issue = list.getJSONObject(j);
				issue.put("publicationID", pub.getString("publicationID"));
				issues.put(issue.getString("bookSourceID"), issue);
			}
		}
	}

	JSONObject issue(String id) {
		return id == null ? null : issues.get(id.trim());
	}

	JSONObject publication(String id) {
		return id == null ? null : publications.get(id.trim());
	}

	JSONObject publicationOf(JSONObject issue) {
		return publications.get(issue.getString("publicationID"));
	}

	/** A publication's issues are listed newest first. */
	static JSONObject newest(JSONObject pub) {
		return pub.getJSONArray("issues").getJSONObject(0);
	}

	/** A file in a data folder. Only plain names (letters, digits, '.', '_', '-') are served. */
	File file(String folder, String name) {
		if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
			return null;
		}
		File f = new File(new File(dir, folder), name);
		return f.isFile() ? f : null;
	}

	static String image(String name) {
		return HOST + "/images/" + name;
	}

	static String page(String name) {
		return HOST + "/pages/" + name;
	}

	static String download(String name) {
		return HOST + "/files/" + name;
	}

	static String sourceUrl(JSONObject issue) {
		return HOST + "/source/" + issue.getString("bookSourceID") + ".json";
	}

	/** The single-issue price: specialPrice when it holds a number, else price. */
	static BigDecimal singlePrice(JSONObject issue) {
		String special = issue.optString("specialPrice");
		if (!Http.none(special)) {
			try {
				return new BigDecimal(special.trim());
			} catch (NumberFormatException e) {
				// not a number: the list price applies
			}
		}
		return new BigDecimal(issue.getString("price"));
	}

	/**
	 * The issue package (the reader's book JSON) from data/packages/<bookSourceID>.json, with
	 * serverPic and serverVideo set to this server's image folders. Null when there is none.
	 */
	byte[] packageJson(JSONObject issue) throws IOException {
		File f = file("packages", issue.getString("bookSourceID") + ".json");
		if (f == null) {
			return null;
		}
		JSONObject book = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		book.put("serverPic", HOST + "/pic");
		book.put("serverVideo", HOST + "/video");
		return book.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** One issue as dolistBookSource gives it; filespace is the size of its package. */
	JSONObject issueItem(JSONObject issue) throws IOException {
		byte[] book = packageJson(issue);
		JSONObject item = new JSONObject();
		item.put("bookSourceID", issue.getString("bookSourceID"));
		item.put("filespace", String.format("%.1fKB", (book == null ? 0 : book.length) / 1024.0));
		item.put("sourceURL", sourceUrl(issue));
		item.put("coverURL", image(issue.getString("cover")));
		item.put("name", issue.getString("name"));
		item.put("timeinfo", issue.getString("timeinfo"));
		item.put("introduction", issue.getString("introduction"));
		item.put("endnum", issue.getString("endnum"));
		item.put("beginnum", issue.getString("beginnum"));
		item.put("specialPrice", issue.getString("specialPrice"));
		return item;
	}

	/**
	 * One entry of the recommend lists: an issue (the entry names its bookSourceID) or a web item
	 * (the entry names a page), each with its page picture.
	 */
	JSONObject recommendItem(JSONObject entry) {
		JSONObject item = new JSONObject();
		JSONObject issue = issue(entry.optString("bookSourceID", null));
		if (issue != null) {
			item.put("sourceURL", sourceUrl(issue));
			item.put("beginnum", issue.getString("beginnum"));
			item.put("endnum", issue.getString("endnum"));
			item.put("bookSourceID", issue.getString("bookSourceID"));
			item.put("coverURL", image(issue.getString("cover")));
			item.put("name", issue.getString("name"));
			item.put("publicationName", publicationOf(issue).getString("name"));
			item.put("webflag", "0");
			item.put("weburl", "");
		} else {
			item.put("sourceURL", "");
			item.put("beginnum", "");
			item.put("endnum", "");
			item.put("bookSourceID", "");
			item.put("coverURL", image(entry.getString("cover")));
			item.put("name", entry.getString("name"));
			item.put("publicationName", "");
			item.put("webflag", "1");
			item.put("weburl", page(entry.getString("page")));
		}
		item.put("pagePic", image(entry.getString("pagePic")));
		item.put("m_click_url", "");
		return item;
	}
}
