/*
 * Helpers for the settings tests. newUser registers an anonymous user and stores it as the app
 * does, and open builds the main screen after resetting toasts. open also clears the service
 * started during startup. tab and settings turn the pager to a page, and call reaches the test
 * server directly so that a test can read or change the server state its taps depend on.
 */
package com.telterix.richmedia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.UserInfo;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.util.AppPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: a new anonymous user, the main screen turned to a tab, the server stand-in.
 */
final class Main {

	private Main() {
	}

	static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** A new anonymous user as the splash screen makes one; returns its session. */
	static String newUser() {
		// Each call gets a fresh user from the server; the name is stored as the session and the
		// id in the email slot.
		UserInfo user = new UserApi(app()).getUserInfo();
		AppPreferences prefs = new AppPreferences(app());
		prefs.setJessionId(user.getName());
		prefs.setUserEmail(user.getId());
		return user.getName();
	}

	/** The main screen as the splash screen opens it (on the home tab). */
	static MainActivity open() {
		// The channel id is static and has to be set before the activity is built.
		BaseApplication.setChannelId(app().getString(R.string.channel_id));
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the start's push service: tests look at what their own taps start
		shadowOf(app()).clearStartedServices();
		return main;
	}

	/** Taps the tab and waits until the pager shows its page. */
	static void tab(MainActivity main, int tab, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		main.findViewById(tab).performClick();
		// the pager scrolls on each drawn frame; Robolectric draws none, so the test runs them
		Screens.waitFor("page " + page, 5000, () -> {
			// Unlike Tabs.tab, this stops at the page offset and does not wait for the pager's
			// scrolling flag to clear.
			pager.computeScroll();
			return pager.getScrollX() == page * pager.getWidth();
		});
	}

	/** The main screen turned to the settings tab. */
	static MainActivity settings() {
		MainActivity main = open();
		// The settings page is at index 3.
		tab(main, R.id.img_menu_setting, 3);
		return main;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A GET or POST to the server stand-in; the answer's body. */
	static String call(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// An unknown method name makes setRequestMethod throw ProtocolException.
		c.setRequestMethod(method);
		// getInputStream throws an IOException for error statuses, so a failed call fails the
		// test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
