/*
 * Stateless static helpers apart from basePath, a public static field set once when the class
 * loads. Any caller can reassign basePath, and getAppDir follows the change. Each network helper
 * asks ConnectivityManager again on every call, so nothing is cached.
 */
package com.telterix.richmedia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Storage paths, screen, network and input helpers.
 */
public class PathUtil {

	/**
	 * The app's folder on external storage; issues live under basePath + "/source/".
	 */
	public static String basePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/com.bookshelf.ui";

	/**
	 * basePath + dir, e.g. getAppDir(context, "/source/") is the issues' folder.
	 */
	public static String getAppDir(Context context, String dir) {
		// dir is appended as it is, so it needs its own leading slash.
		return basePath + dir;
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/**
	 * The manifest's versionName, or "" when the package cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get "" here, which UpdateCheckTask.isNewer cannot parse as a version.
			return "";
		}
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	public static float getDensity(Context context) {
		return getMetrics(context).density;
	}

	/**
	 * Type name of the active network ("WIFI", "MOBILE"), or "" with none.
	 */
	public static String getNetworkName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return info == null ? "" : info.getTypeName();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A network that is present but still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * The SIM operator's name, such as 中国移动 or 中国联通.
	 */
	public static String getNetworkOperator(Context context) {
		// Gives an empty string when the operator is unknown, for example with no SIM.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimOperatorName();
	}

	public static void hideKeyboard(View view, Activity activity) {
		((InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isValidEmail(String email) {
		return email != null
				&& Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email.trim());
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isValidPhone(String phone) {
		// After trimming, the whole text must be eleven digits, the first of them 1; a country
		// prefix or a twelfth digit fails.
		return phone != null && Pattern.matches("1\\d{10}", phone.trim());
	}
}
