/*
 * Opens ISSUE's article 3 in PayMagazineActivity and checks where its links lead. tapImage maps
 * background-image coordinates to view coordinates, and the intents that taps start are read from
 * the activity's shadow. The WebViewActivity or VideoViewActivity named by each intent is then
 * built from that intent to check what it loads. Each test must assign controller, because
 * tearDown uses it without a null check.
 */
package com.telterix.richmedia.ui;

import static com.dranotor.readerview.ReaderTests.ISSUE;
import static com.dranotor.readerview.ReaderTests.readerOf;
import static com.dranotor.readerview.ReaderTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;

import com.dranotor.readerview.ReaderTests;
import com.dranotor.readerview.ReaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Links in pages: the hot rects of issue 1013's article 3 open their pages in WebViewActivity,
 * and a "video|" link opens VideoViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderLinkTest {
	ActivityController<PayMagazineActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Taps the hot rect whose centre is at (x, y) in the 540 x 960 background image. */
	static void tapImage(ReaderView reader, float x, float y) {
		// The background is scaled to the view's width and centred vertically. With a 1080 px wide
		// view the factor is 2 and the image is 1920 px tall; in an 1800 px tall view the offset
		// is -(1920 - 1800) / 2 = -60, so image y 360 lands at 660.
		float factor = ReaderView.viewWidth / 540;
		float offset = -(960 * factor - ReaderView.viewHeight) / 2;
		tap(reader, x * factor, y * factor + offset);
	}

	@Test
	public void hotRectsOpenTheirPagesWithTheUsersIdWhenAsked() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 3)).setup();
		PayMagazineActivity activity = controller.get();
		ReaderView reader = readerOf(activity);

		tapImage(reader, 270, 360);
		Intent plain = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals("http://mpp.publisher.example/pages/hotrect.html", plain.getStringExtra("URL"));
		// The default passed to getBooleanExtra is the opposite of the expected value, so a
		// missing extra also fails the check.
		assertFalse(plain.getBooleanExtra("PARAMS", true));

		tapImage(reader, 270, 580);
		Intent user = shadowOf(activity).getNextStartedActivity();
		assertTrue(user.getBooleanExtra("PARAMS", false));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, user).setup().get();
		// With PARAMS true, the loaded URL carries imei and jessionID query parameters; both are
		// checked on the URL string itself.
		String loaded = shadowOf(web.webView).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://mpp.publisher.example/pages/hotrect_user.html?imei="));
		assertTrue(loaded, loaded.contains("&jessionID="));
		// a link on that page to another site gets neither id
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://www.example.org/news.html");
		assertEquals("http://www.example.org/news.html", shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void aVideoLinkOpensThePlayerWithItsUrl() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 3)).setup();
		PayMagazineActivity activity = controller.get();

		// Calls the listener directly with an empty Rect rather than tapping. The link text is
		// "video|" plus a URL, and only the URL reaches the player's intent.
		new LinkClickListener(activity).onHotRectTouched(readerOf(activity), new Rect(),
				"video|http://mpp.publisher.example/files/clip.mp4", false, "");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://mpp.publisher.example/files/clip.mp4", video.getStringExtra("URL"));
		// The player, built from that intent, must still be running right after setup.
		assertFalse(Robolectric.buildActivity(VideoViewActivity.class, video).setup().get().isFinishing());
	}
}
