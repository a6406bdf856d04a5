/*
 * Answers the content requests that handle() recognizes by path, building every reply from the
 * shared Data, which it only reads. The fixed action paths each get one JSON array from
 * Http.result, where element 0 carries resultCode and data. The book-source and promotion lists
 * wrap their own result, so an unknown publication comes back as resultCode 404 inside an HTTP
 * 200. A path under /source/ that ends in .json serves that issue's package. Paths under /pages/
 * and /files/ serve files from the data folders, with the content type for files chosen by
 * extension. Any other path returns false, which lets Main try the next handler.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the content part of the publisher's server mpp.publisher.example, for local runs and
 * tests: ads, publications, issues, recommend and home lists, push messages, app and player
 * updates, promotions, and the issue packages, pages and files that those answers point at.
 * Every answer is built from data/content.json and the files beside it.
 */
public class Content {
	final Data data;

	Content(Data data) {
		this.data = data;
	}

	/** Answers the request and returns true, or returns false when the path is not a content path. */
	boolean handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/service/dolistAdvertisement.action":
			Http.json(ex, Http.result(200, advertisements(p.get("advertisementType"))));
			return true;
		case "/service/dolistPublication.action":
			Http.json(ex, Http.result(200, publications(false)));
			return true;
		case "/service/dolistBookSource.action":
			Http.json(ex, bookSources(p.get("publicationID")));
			return true;
		case "/service/dolistRecommend.action":
			Http.json(ex, Http.result(200, recommendList("recommend")));
			return true;
		case "/service/doindex.action":
			Http.json(ex, Http.result(200, new JSONArray().put(home())));
			return true;
		case "/service/dolistPushMessage.action":
			Http.json(ex, Http.result(200, pushMessages(p.get("time"))));
			return true;
		case "/service/dogetProductUpdate.action":
			Http.json(ex, Http.result(200, productUpdate()));
			return true;
		case "/service/dogetPlayerUpdate.action":
			Http.json(ex, Http.result(200, playerUpdate()));
			return true;
		case "/security/dolistPromotion.action":
			Http.json(ex, promotions(p.get("publicationID")));
			return true;
		}
		if (path.startsWith("/source/") && path.endsWith(".json")) {
			JSONObject issue = data.issue(path.substring("/source/".length(), path.length() - ".json".length()));
			byte[] book = issue == null ? null : data.packageJson(issue);
			if (book == null) {
				Http.notFound(ex);
			} else {
				Http.send(ex, 200, "application/json; charset=UTF-8", book);
			}
			return true;
		}
		if (path.startsWith("/pages/")) {
			serve(ex, data.file("pages", path.substring("/pages/".length())), "text/html; charset=UTF-8");
			return true;
		}
		if (path.startsWith("/files/")) {
			String name = path.substring("/files/".length());
			String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".jar") ? "application/java-archive" : "application/octet-stream";
			serve(ex, data.file("files", name), type);
			return true;
		}
		return false;
	}

	private void serve(HttpExchange ex, File f, String type) throws IOException {
		if (f == null) {
			Http.notFound(ex);
		} else {
			Http.send(ex, 200, type, Files.readAllBytes(f.toPath()));
		}
	}

	/** The ads of one type: link is the page it opens, url its image. */
	JSONArray advertisements(String type) {
		JSONArray list = new JSONArray();
		JSONArray ads = data.content.getJSONArray("advertisements");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (ad.getString("type").equals(type == null ? "" : type.trim())) {
				JSONObject item = new JSONObject();
				item.put("link", Data.page(ad.getString("page")));
				item.put("url", Data.image(ad.getString("image")));
				item.put("format", ad.getString("format"));
				item.put("showtime", ad.getString("showtime"));
				list.put(item);
			}
		}
		return list;
	}

	/** One entry per publication, shown with its newest issue's cover and time. */
	JSONObject publicationItem(JSONObject pub, boolean home) {
		JSONObject newest = Data.newest(pub);
		JSONObject item = new JSONObject();
		item.put("publicationID", pub.getString("publicationID"));
		item.put("coverURL", Data.image(newest.getString("cover")));
		item.put("name", pub.getString("name"));
		item.put("timeinfo", newest.getString("timeinfo"));
		if (home) {
			item.put("count", String.valueOf(pub.getJSONArray("issues").length()));
			item.put("iconURL", Data.image(pub.getString("icon")));
		}
		return item;
	}

	JSONArray publications(boolean home) {
		JSONArray list = new JSONArray();
		for (JSONObject pub : data.publications.values()) {
			list.put(publicationItem(pub, home));
		}
		return list;
	}

	JSONArray bookSources(String publicationId) throws IOException {
		JSONObject pub = data.publication(publicationId);
		if (pub == null) {
			return Http.result(404);
		}
		JSONArray list = new JSONArray();
		JSONArray issues = pub.getJSONArray("issues");
		for (int i = 0; i < issues.length(); i++) {
			list.put(data.issueItem(issues.getJSONObject(i)));
		}
		return Http.result(200, list);
	}

	JSONArray recommendList(String key) {
		JSONArray list = new JSONArray();
		JSONArray entries = data.content.getJSONArray(key);
		for (int i = 0; i < entries.length(); i++) {
			list.put(data.recommendItem(entries.getJSONObject(i)));
		}
		return list;
	}

	/** The home page: the carousel and the publication groups with their publications. */
	JSONObject home() {
		JSONArray groups = new JSONArray();
		JSONArray types = data.content.getJSONArray("types");
		for (int i = 0; i < types.length(); i++) {
			JSONObject type = types.getJSONObject(i);
			JSONArray pubs = new JSONArray();
			JSONArray ids = type.getJSONArray("publications");
			for (int j = 0; j < ids.length(); j++) {
				pubs.put(publicationItem(data.publication(ids.getString(j)), true));
			}
			JSONObject group = new JSONObject();
			group.put("id", type.getString("id"));
			group.put("pri", type.getString("pri"));
			group.put("status", type.getString("status"));
			group.put("name", type.getString("name"));
			group.put("publications", pubs);
			groups.put(group);
		}
		JSONObject home = new JSONObject();
		home.put("recommendList", recommendList("homeRecommend"));
		home.put("publicationTypeList", groups);
		return home;
	}

	/** The messages newer than time ("yyyy-MM-dd HH:mm:ss"; empty gives all), newest first. */
	JSONArray pushMessages(String time) {
		List<JSONObject> newer = new ArrayList<JSONObject>();
		JSONArray messages = data.content.getJSONArray("push");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (Http.none(time) || m.getString("time").compareTo(time.trim()) > 0) {
				newer.add(m);
			}
		}
		newer.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		JSONArray list = new JSONArray();
		for (JSONObject m : newer) {
			JSONObject issue = data.issue(m.getString("bookSourceID"));
			JSONObject item = new JSONObject();
			item.put("bookSourceID", m.getString("bookSourceID"));
			item.put("content", m.getString("content"));
			item.put("time", m.getString("time"));
			item.put("publicationID", issue.getString("publicationID"));
			item.put("type", m.getString("type"));
			item.put("sourceURL", Data.sourceUrl(issue));
			item.put("name", m.getString("name"));
			list.put(item);
		}
		return list;
	}

	JSONArray productUpdate() {
		JSONObject update = data.content.getJSONObject("productUpdate");
		JSONObject item = new JSONObject();
		item.put("description", update.getString("description"));
		item.put("isMust", update.getInt("isMust"));
		item.put("URL", Data.download(update.getString("file")));
		item.put("version", update.getString("version"));
		item.put("productID", update.getString("productID"));
		return new JSONArray().put(item);
	}

	JSONArray playerUpdate() {
		JSONObject player = data.content.getJSONObject("player");
		JSONObject item = new JSONObject();
		item.put("URL", Data.download(player.getString("file")));
		item.put("playID", player.getString("playID"));
		return new JSONArray().put(item);
	}

	/** The promotion packages of one publication: per package, one entry per issue it holds. */
	JSONArray promotions(String publicationId) {
		if (data.publication(publicationId) == null) {
			return Http.result(404);
		}
		JSONArray packages = new JSONArray();
		JSONArray promotions = data.content.getJSONArray("promotions");
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject promo = promotions.getJSONObject(i);
			if (!promo.getString("publicationID").equals(publicationId.trim())) {
				continue;
			}
			JSONArray ids = promo.getJSONArray("bookSourceIDS");
			JSONArray items = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject issue = data.issue(ids.getString(j));
				JSONObject item = new JSONObject();
				item.put("bookSourceID", issue.getString("bookSourceID"));
				item.put("bookSourceIDS", ids.join(",").replace("\"", ""));
				item.put("price", promo.getString("price"));
				item.put("promotionCode", promo.getString("promotionCode"));
				item.put("name", issue.getString("name"));
				item.put("promotionName", promo.getString("promotionName"));
				item.put("timeinfo", issue.getString("timeinfo"));
				item.put("coverURL", Data.image(issue.getString("cover")));
				item.put("perno", String.valueOf(ids.length()));
				items.put(item);
			}
			packages.put(items);
		}
		return Http.result(200, packages);
	}
}
