/*
 * Static helpers: an alert with a single confirm button, a progress dialog, and a parser that
 * turns a separator-joined key=value string into a JSONObject.
 */
package com.zalratec.security;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog and result-string helpers of the payment screens.
 */
public class DialogUtils {

	/**
	 * An alert with icon, title, message and one OK button.
	 */
	public static void showDialog(Context context, String title, String message, int icon) {
		// A null listener on the button means a tap only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * Splits src on separator into key=value pairs. Each pair is split on its first "=", so a
	 * value may hold "=" itself (base64 padding). A piece without "=" is left out.
	 */
	public static JSONObject parseToJson(String src, String separator) throws JSONException {
		JSONObject json = new JSONObject();
		// split takes a regular expression, so a separator such as "|" must arrive escaped, and
		// trailing empty pieces are dropped. With "&", "a=1&sign=xy==&b" gives {a: 1, sign: xy==},
		// and a repeated key keeps its last value.
		for (String pair : src.split(separator)) {
			int pos = pair.indexOf("=");
			// pos > 0 also drops a piece that starts with "=", because its key would be empty.
			if (pos > 0) {
				json.put(pair.substring(0, pos), pair.substring(pos + 1));
			}
		}
		return json;
	}
}
