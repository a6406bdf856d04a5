/*
 * Performs blocking HTTP requests and returns each response body as a string, using two client
 * stacks: Apache DefaultHttpClient in httpGet, httpGetWithContext and httpPostForm, and
 * HttpURLConnection in httpPost. The Apache-based methods return the JSON text [{"resultCode":
 * 500}] for a bad status, an exception, or a success status whose Content-Type is
 * text/vnd.wap.wml, while httpPost returns "error:500" on failure. Each call builds its own client
 * or connection and releases it in finally. httpGetWithContext runs its query through
 * encodeQueryValues first, and three methods are synchronized on the class, so those calls run one
 * at a time across threads.
 */
package com.telterix.richmedia.util;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static String getHostFromUrl(String url) {
		String value = "";
		int _pos = url.toLowerCase().indexOf("/", 8);
		if (_pos == -1) {
			value = "";
		} else if (url.startsWith("http://")) {
			value = url.substring(7, _pos);
		} else if (url.startsWith("https://")) {
			value = url.substring(8, _pos);
		} else {
			value = url.substring(_pos + 1);
		}

		return value;
	}

	public static String httpGet(String url, Activity activity) {
		// Stays 500 on every path; it only feeds the error JSON.
		int result = 500;
		String resJson = "";

		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		HttpHost target = new HttpHost(getHostFromUrl(url), 80, "http");
		DefaultHttpClient client = new DefaultHttpClient();

		// HttpGet parses url as a URI before the try, so an invalid URL throws
		// IllegalArgumentException to the caller instead of turning into the 500 JSON.
		HttpGet _httpGet = new HttpGet(url);

		// 30-second limits for both connecting and waiting on data.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);

		try {
			HttpResponse response = client.execute(_httpGet);
			// 200 and 206 (partial content) both count as success.
			if (response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 206) {
				// a WAP gateway page is not a real response
				Header[] headers = response.getHeaders("Content-Type");
				if (headers != null) {
					for (Header _header : headers) {
						if ("text/vnd.wap.wml".equalsIgnoreCase(_header.getValue())) {
							return "[{\"resultCode\": " + result + "}]";
						}
					}
				}

				// UTF-8 is used only when the response declares no charset of its own.
				resJson = EntityUtils.toString(response.getEntity(), "UTF-8");

				if (resJson == null)
					resJson = "{}";
			} else {
				result = 500;
				resJson = "[{\"resultCode\": " + result + "}]";
			}

		} catch (ClientProtocolException e) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} catch (IOException e) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} catch (Exception ex) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return resJson;
	}

	public static synchronized String httpGetWithContext(String url,
			Context context) {

		int result = 500;
		String resJson = "";

		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		HttpHost target = new HttpHost(getHostFromUrl(url), 80, "http");
		DefaultHttpClient client = new DefaultHttpClient();
		if (url.indexOf("?") != -1) {
			url = encodeQueryValues(url);
		}
		HttpGet _httpGet = new HttpGet(url);

		// Same flow as httpGet, but with a 5-second connect limit.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);

		try {
			HttpResponse response = client.execute(_httpGet);
			if (response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 206) {
				Header[] headers = response.getHeaders("Content-Type");
				if (headers != null) {
					for (Header _header : headers) {
						if ("text/vnd.wap.wml".equalsIgnoreCase(_header.getValue())) {
							return "[{\"resultCode\": " + result + "}]";
						}
					}
				}

				resJson = EntityUtils.toString(response.getEntity(), "UTF-8");

				if (resJson == null)
					resJson = "{}";
			} else {
				result = 500;
				resJson = "[{\"resultCode\": " + result + "}]";
			}

		} catch (ClientProtocolException e) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} catch (IOException e) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} catch (Exception ex) {
			result = 500;
			resJson = "[{\"resultCode\": " + result + "}]";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return resJson;
	}

	/**
	 * Sends params as the raw form body, so the caller must URL-encode it first, with 10-second
	 * connect and read limits.
	 */
	public static synchronized String httpPost(String serverUrl, String params) {

		StringBuffer buffer = new StringBuffer("");
		BufferedReader in;
		java.net.URL url;
		HttpURLConnection urlConnection = null;
		try {
			url = new java.net.URL(serverUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.connect();
			DataOutputStream out = new DataOutputStream(
					urlConnection.getOutputStream());
			if (params != null) {
				// writeBytes writes only the low byte of each char, so params must be ASCII, which
				// a URL-encoded string is.
				out.writeBytes(params);
			}
			out.flush();
			out.close();
			String temp;
			in = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			// readLine drops line terminators, so a multi-line body comes back joined into one
			// line.
			while ((temp = in.readLine()) != null) {
				String utfstring = new String(temp.getBytes(), "utf-8");
				buffer.append(utfstring);
			}
			in.close();
			return buffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "error:500";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "error:500";
		} catch (IOException e) {
			e.printStackTrace();
			return "error:500";
		} finally {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}

		}
	}

	/**
	 * Map keys and values are cast to String and sent as a UTF-8 form, and 201 is accepted as
	 * success alongside 200 and 206.
	 */
	public static synchronized String httpPostForm(String targetUrl,
			HashMap map, Context context) {
		int result = 500;
		String resJson = "";

		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		HttpHost target = new HttpHost(getHostFromUrl(targetUrl), 80, "http");
		DefaultHttpClient client = new DefaultHttpClient();

		HttpPost _httpPost = new HttpPost(targetUrl);

		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);

		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			if (map != null && !map.isEmpty()) {
				Iterator it = map.keySet().iterator();

				while (it.hasNext()) {

					String key = (String) it.next();
					String value = (String) map.get(key);
					paramList.add(new BasicNameValuePair(key, value));
				}
			}
			_httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));

			HttpResponse response = client.execute(_httpPost);

			if (response.getStatusLine().getStatusCode() == 200
					|| response.getStatusLine().getStatusCode() == 206
					|| response.getStatusLine().getStatusCode() == 201) {

				Header[] headers = response.getHeaders("Content-Type");
				if (headers != null) {
					for (Header _header : headers) {
						if ("text/vnd.wap.wml".equalsIgnoreCase(
								_header.getValue())) {
							resJson = "[{\"resultCode\": " + result + "}]";
							return resJson;
						}
					}
				}

				// No default charset is passed here, so a body without a declared charset is
				// decoded with the library's default rather than UTF-8.
				resJson = EntityUtils.toString(response.getEntity());

				// A null body yields {"resultCode":200}, an object rather than the one-element
				// array used for errors.
				if (resJson == null)
					resJson = "{\"resultCode\":200}";
				return resJson;

			} else {
				result = 500;
				resJson = "[{\"resultCode\": " + result + "}]";
				return resJson;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			result = 500;
			e.printStackTrace();
			resJson = "[{\"resultCode\": " + result + "}]";
			return resJson;

		} catch (Exception e) {
			result = 500;
			e.printStackTrace();
			resJson = "[{\"resultCode\": " + result + "}]";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		// Reached only after a ClientProtocolException or another non-IO exception, both of which
		// leave result at 500.
		resJson = "[{\"resultCode\": " + result + "}]";
		return resJson;
	}

	// URL-encodes each query parameter value
	private static String encodeQueryValues(String url) {
		// Keeps everything up to and including '?', then rejoins the parameters with '&', encoding
		// only what follows each first '='. For example, "a?q=x y&k=a=b" becomes
		// "a?q=x+y&k=a%3Db". A parameter with no '=' gets an empty name and is encoded whole as a
		// value.
		StringBuffer sb = new StringBuffer();
		String rtnValue = "";

		try {
			int pos = url.indexOf("?");
			sb.append(url.substring(0, pos + 1));
			String s1 = url.substring(pos + 1, url.length());
			String[] params = s1.split("&");
			for (int i = 0; i < params.length; i++) {
				String name = params[i].substring(0, params[i].indexOf("=") + 1);
				String value = params[i].substring(params[i].indexOf("=") + 1, params[i].length());
				if (i == 0) {
					sb.append(String.format(name + "%s", URLEncoder.encode(value, "UTF-8")));
				} else {
					sb.append(String.format("&" + name + "%s", URLEncoder.encode(value, "UTF-8")));
				}
			}
			rtnValue = sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return rtnValue;
	}
}
