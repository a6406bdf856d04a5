/*
 * Checks that swipes cannot move the reader of an unbought issue beyond its preview, and that a
 * swipe past the end brings up payDialog. Each test builds PayMagazineActivity with the preview
 * intent. tearDown skips the lifecycle when the controller was never built.
 */
package com.telterix.richmedia.ui;

import static com.dranotor.readerview.ReaderTests.ISSUE;
import static com.dranotor.readerview.ReaderTests.article;
import static com.dranotor.readerview.ReaderTests.readerOf;
import static com.dranotor.readerview.ReaderTests.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranotor.readerview.ReaderTests;
import com.dranotor.readerview.ReaderView;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * An issue not bought reads only inside its preview (issue 1013: articles 0..1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPreviewTest {
	ActivityController<PayMagazineActivity> controller;

	@Before
	public void setUp() {
		// MainActivity, which leads to the reader, picks the buy dialogs' layout by screen size
		BaseApplication.setResolution("480x800");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aSwipePastThePreviewSpringsBackAndOffersTheBuyDialog() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.issueIntent(ISSUE, "0", "1")).setup();
		PayMagazineActivity activity = controller.get();
		ReaderView reader = readerOf(activity);
		// The dialog needs the issue's magazine before it can be offered, so the swipes wait for
		// it.
		Screens.waitFor("the issue's price", 10000, () -> activity.payDialog.getMagazine() != null);

		swipe(reader, -200, 0);
		assertEquals(1, article(reader));
		// The first swipe moves from article 0 to 1, counts once in clickCount and stays inside
		// the preview, so no dialog appears yet.
		assertEquals(1, activity.clickCount);
		assertFalse(activity.payDialog.isShowing());

		swipe(reader, -200, 0);
		// Pending main-looper work is run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, article(reader));
		assertTrue(activity.payDialog.isShowing());
	}

	@Test
	public void aFastFlingCannotLeaveThePreviewEither() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.issueIntent(ISSUE, "0", "1")).setup();
		ReaderView reader = readerOf(controller.get());

		swipe(reader, -200, 0);
		// The longer swipes after the first one stay on article 1 instead of skipping ahead.
		swipe(reader, -300, 0);
		swipe(reader, -300, 0);
		assertEquals(1, article(reader));
	}
}
