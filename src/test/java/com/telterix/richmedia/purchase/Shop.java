/*
 * Shared steps for the purchase tests. newUser sets up an anonymous session and the device's SIM
 * and DHCP answers. open builds the reader on one issue with the extras the issue list passes and
 * waits for the price. buy, tap and pay then walk the dialog chain, each waiting for the dialog or
 * button that comes next. alert and unionPayAnswers wait for the outcome. Most helpers read the
 * reader's private fields by reflection, so they depend on those field names.
 */
package com.telterix.richmedia.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.UserInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.unionpay.uppay.PayActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers for buying: a new anonymous user, the reader opened on an issue of the server
 * stand-in as the issue list opens it, its buy button, and the dialogs that follow.
 */
final class Shop {

	private Shop() {
	}

	/** A new anonymous user (as the splash screen makes one) with the given SIM operator name. */
	static String newUser(String simOperator) {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Each call asks the server for a new user; its name is stored as the session and its id
		// in the email slot, and the name is returned.
		UserInfo user = new UserApi(app).getUserInfo();
		AppPreferences prefs = new AppPreferences(app);
		prefs.setJessionId(user.getName());
		prefs.setUserEmail(user.getId());
		BaseApplication.setResolution("480x800");
		// From here on, the shadowed TelephonyManager answers getSimOperatorName with this value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(simOperator);
		// Gives WifiManager.getDhcpInfo a default object for the app to read.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		return user.getName();
	}

	/** Opens the issue in the reader from the magazine list and waits until its price is known. */
	static PayMagazineActivity open(String publicationId, String bookSourceId) throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		BookInfo issue = null;
		// Scans the whole list, so the last issue whose English name matches wins; if none
		// matches, issue stays null and the next line throws.
		for (Object o : new BookSourceListApi(app).getBookSourceList(publicationId)) {
			if (((BookInfo) o).getNameEn().equals(bookSourceId)) {
				issue = (BookInfo) o;
			}
		}
		String json;
		// The issue's price field holds a URL, and its body is the JSON the reader receives as
		// jsonStr.
		try (InputStream in = new URL(issue.getPrice()).openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Set before the activity is built, so it is in place when the reader starts.
		BaseApplication.setSessionId("2");
		Intent intent = new Intent(app, PayMagazineActivity.class).putExtra("jsonStr", json)
				.putExtra("magazineDetailModel", issue).putExtra("magazineTitle", issue.getAuthor());
		// setup takes the reader through create, start and resume to a visible state.
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, intent).setup().get();
		// contains rather than equals: the bought label also contains the buy text, so a free
		// issue that orders itself also ends this wait.
		Screens.waitFor("the price", 10000, () -> label(reader).contains("购买"));
		return reader;
	}

	static String label(PayMagazineActivity reader) {
		return ((Button) ReflectionHelpers.getField(reader, "buyButton")).getText().toString();
	}

	static PublicationDetail detail(PayMagazineActivity reader) {
		return ReflectionHelpers.getField(reader, "bookInfo");
	}

	static Handler handler(PayMagazineActivity reader) {
		return ReflectionHelpers.getField(reader, "handler");
	}

	/** Taps the reader's buy button and returns the buy dialog. */
	static Dialog buy(PayMagazineActivity reader) {
		((Button) ReflectionHelpers.getField(reader, "buyButton")).performClick();
		// The click shows the buy dialog during performClick, so it is already the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a view of the dialog and returns the dialog shown next. */
	static Dialog tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Compared by identity: any newer dialog ends the wait, even if the tapped one stays open.
		Screens.waitFor("the next dialog", 5000, () -> ShadowDialog.getLatestDialog() != dialog);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the pay dialog shows the channel's button, then taps it. */
	static void pay(Dialog payDialog, int button) {
		View view = payDialog.findViewById(button);
		// The channel buttons become visible only once the dialog has its channels ready.
		Screens.waitFor("the pay channels", 10000, () -> view.getVisibility() == View.VISIBLE);
		view.performClick();
	}

	/** Waits for an alert with that message and returns it. */
	static AlertDialog alert(String message) {
		// An older alert with a different message keeps the wait going; String.valueOf turns a
		// null message into text instead of throwing.
		Screens.waitFor("the message " + message, 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(Dialog dialog) {
		// Reads the dialog's whole window, not just its content view.
		return Screens.describe(dialog.getWindow().getDecorView());
	}

	/** Waits for the reader to start the UnionPay plugin, runs the plugin and hands its answer back. */
	static void unionPayAnswers(PayMagazineActivity reader) {
		ShadowActivity shadow = shadowOf(reader);
		// The reader starts the plugin for a result; peek leaves it queued for the get below.
		Screens.waitFor("the UnionPay plugin", 10000, () -> shadow.peekNextStartedActivityForResult() != null);
		Intent started = shadow.getNextStartedActivityForResult().intent;
		// Only create is run, so the plugin must have set its result by then for the shadow to
		// hold it.
		ShadowActivity plugin = shadowOf(Robolectric.buildActivity(PayActivity.class, started).create().get());
		// receiveResult delivers the code and intent to the reader as the system would after the
		// plugin finished.
		shadow.receiveResult(started, plugin.getResultCode(), plugin.getResultIntent());
	}

	/** The issue's last readable article: -1 when the whole issue is open. */
	static int lastArticle(PayMagazineActivity reader) {
		return (Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "readerView"), "lastIndex");
	}

	/** The server stand-in's test control: marks an order paid. */
	static void markPaid(String orderId) throws Exception {
		// Any status other than 200 fails the test at once, before the plugin is asked to pay.
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/__test/pay?orderID=" + orderId).openConnection();
		c.setRequestMethod("POST");
		if (c.getResponseCode() != 200) {
			throw new AssertionError("order " + orderId + " not marked paid");
		}
	}
}
