/*
 * Checks the push path. The splash screen leads to the main screen, which starts PushService. The
 * service polls the test server, posts one notification per new message and keeps the newest
 * message time in AppPreferences. Tapping a notification goes back through the splash screen to
 * NewMagazineActivity for the message's publication. Robolectric only records started services, so
 * each test builds PushService itself.
 */
package com.telterix.richmedia.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.service.PushService;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.NewMagazineActivity;
import com.telterix.richmedia.ui.SplashActivity;
import com.telterix.richmedia.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push messages from the server stand-in (stubs/server: 1013 of 2025-03-01, 1012 of 2025-02-01 and
 * 1021 of 2024-12-20): the main screen starts the push service, which posts one notification per
 * new message; a tap leads through the splash to the publication's issue list.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
	private final AppPreferences prefs = new AppPreferences(app);
	/**
	 * Shadows of the one application; notices records every notification posted, keyed by id.
	 */
	private final ShadowNotificationManager notices = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Newest first, the newest time kept; each notification opens its own message. */
	@Test
	public void mainScreenStartsPushAndATapOpensTheIssueList() throws Exception {
		prefs.setDialogVisitable(1);
		SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.waitFor("MainActivity", 5000, () -> shadowOf(launcher).peekNextStartedActivity() != null);
		// Built from the splash screen's own intent, so the main screen starts as it would after
		// the splash.
		Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		// Robolectric records startService without running it, so the intent is taken here and the
		// service is built from it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PushService.class, service).create();

		// Ids start at 1000 and follow the newest-first order: 1000 is 1013, 1001 is 1012 and 1002
		// is 1021.
		Screens.waitFor("three notifications", 10000, () -> notices.size() == 3);
		assertEquals("风尚志新刊", title(notices.getNotification(1000)));
		assertEquals("旅行家冬季刊", title(notices.getNotification(1002)));
		assertEquals(R.drawable.push_icon, notices.getNotification(1002).getSmallIcon().getResId());
		assertEquals("2025-03-01 08:00:00", prefs.getPushTime());

		Notification second = notices.getNotification(1001);
		assertEquals("风尚志 2025年第2期限时免费。", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the PendingIntent starts the splash screen, recorded on the application's
		// shadow.
		second.contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals("push", tapped.getStringExtra("ACTIVITY"));
		assertEquals("1012", tapped.getStringExtra("bookSourceID"));
		// Given the push extras, the splash screen goes on to the issue list instead of the main
		// screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
		Screens.waitFor("the issue list", 5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent list = shadowOf(splash).getNextStartedActivity();
		assertEquals(NewMagazineActivity.class.getName(), list.getComponent().getClassName());
		// 1012 belongs to publication 101.
		assertEquals("101", list.getStringExtra("publication_id"));
		NewMagazineActivity issues = Robolectric.buildActivity(NewMagazineActivity.class, list).setup().get();
		// The list loads from the server, so the wait ends once the tapped issue's title appears.
		Screens.waitFor("the publication's issues", 10000,
				() -> Screens.describe(issues.getWindow().getDecorView()).contains("风尚志 2025年第2期"));
	}

	/** The next poll sends the kept time: only newer messages come. */
	@Test
	public void nextPollAsksFromTheKeptTime() throws Exception {
		// The kept time equals 1012's message time, so only the newer 1013 message should come
		// back.
		prefs.setPushTime("2025-02-01 08:00:00");
		Robolectric.buildService(PushService.class).create();
		Screens.waitFor("a notification", 10000, () -> notices.size() > 0);
		// Also waits for the kept time to advance, so the count below is taken after the poll has
		// finished.
		Screens.waitFor("the poll's end", 10000, () -> "2025-03-01 08:00:00".equals(prefs.getPushTime()));
		// The message at the kept time and the older one are not posted again.
		assertEquals(1, notices.size());
		assertEquals("风尚志新刊", title(notices.getNotification(1000)));
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
