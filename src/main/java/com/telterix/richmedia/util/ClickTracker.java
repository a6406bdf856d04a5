/*
 * Every tracking call starts its own thread and returns at once; results reach a caller only
 * through the handler given to register. There are two HTTP paths. requestAdInfo goes through
 * ImageLoader.downloadBytes and depends on the page key still being active. fetchClickGet opens a
 * plain connection with its own timeouts and no page check.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.os.Handler;

import com.telterix.richmedia.model.ArticleModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Ad and click tracking: loads an issue's ad info and fires the click, view and show URLs on
 * worker threads. A URL ending in "$GetMode" names a page whose body is the URL to call.
 */
public class ClickTracker {

	/**
	 * Loads the ad info of content on a new thread; handler gets 110 with the page map, or 111 to
	 * try again, while key stays in ImageLoader.activePages.
	 */
	public static void register(Context context, Handler handler, String key, String content) {
		// The runnable gets content, key and handler; the answer comes back only as a handler
		// message.
		new Thread(new LoadAdInfoRunnable(content, key, handler)).start();
	}

	/**
	 * The body at url, or null when it cannot be read or the page of key is no longer active.
	 */
	public static String requestAdInfo(String url, String key) {
		byte[] bytes = ImageLoader.downloadBytes(url, key);
		// new String decodes the bytes with the platform's default charset.
		return bytes.length == 0 ? null : new String(bytes);
	}

	/**
	 * {"<page>": {"clickUrl": .., "viewUrl": .., "ptShowUrl": ..}, ...}; an answer without pages
	 * gives the one key "UNAD", and one that is not JSON gives null.
	 */
	public static HashMap parseAdMap(String json) {
		// A raw map from page key to ArticleModel.
		HashMap map = new HashMap();
		try {
			JSONObject pages = new JSONObject(json);
			for (Iterator it = pages.keys(); it.hasNext();) {
				String page = (String) it.next();
				// A page whose value is not an object throws here, which makes the whole answer
				// null, not just that page.
				JSONObject ad = pages.getJSONObject(page);
				ArticleModel article = new ArticleModel();
				// optString gives "" for a missing key, so the URLs set here are never null.
				article.setClickUrl(ad.optString("clickUrl"));
				article.setViewUrl(ad.optString("viewUrl"));
				article.setPtShowUrl(ad.optString("ptShowUrl"));
				map.put(page, article);
			}
		} catch (JSONException e) {
			return null;
		}
		if (map.isEmpty()) {
			// Example: "{}" gives a map with only UNAD mapped to null, which tells "no ads" apart
			// from a failed parse, which gives null.
			map.put("UNAD", null);
		}
		return map;
	}

	public static void trackClick(String articleId, String url) {
		new Thread(new ClickRunnable(url)).start();
	}

	public static void trackView(String articleId, String url) {
		// trackView and reportArticleShow start the same ShowClickRunnable, and only the url is
		// passed to it.
		new Thread(new ShowClickRunnable(url)).start();
	}

	public static void reportArticleShow(String page, String url) {
		new Thread(new ShowClickRunnable(url)).start();
	}

	public static void track(String url) {
		new Thread(new RecommendClickRunnable(url)).start();
	}

	/**
	 * The body of url without its "$GetMode" suffix, or "" when it cannot be read.
	 */
	public static String fetchContent(String url) {
		// Exactly eight characters, the length of "$GetMode", are cut whatever they are:
		// "a/b$GetMode" becomes "a/b". A url shorter than that makes substring throw.
		byte[] bytes = fetchClickGet(url.substring(0, url.length() - "$GetMode".length()));
		return bytes == null ? "" : new String(bytes);
	}

	/**
	 * GETs url; null on any failure.
	 */
	public static byte[] fetchClickGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// For an error status, getInputStream throws an IOException, so such answers also
			// return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs in finally, so the connection is released on success and on
				// failure.
				conn.disconnect();
			}
		}
	}
}
