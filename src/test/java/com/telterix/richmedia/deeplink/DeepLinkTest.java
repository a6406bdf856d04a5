/*
 * Starts SplashActivity with an otherAccess extra and follows where it leads. reader waits until
 * the splash starts PayMagazineActivity and is finishing. open builds that activity and reads its
 * readerView field by reflection. ends waits for the splash to finish and checks the latest toast.
 * newInstall resets the cache and a preference before each test. The last test calls
 * MagazinePurchaseHelper directly, with a main-looper Handler that records each message's what.
 */
package com.telterix.richmedia.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.ui.SplashActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.MagazinePurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Links from other apps: the launcher started with otherAccess="pbID=..&bkID=..&num=.." against the
 * server stand-in (publication 101 风尚志: 1013 costs 3.00 with a preview of articles 0-1, 1012 is
 * free).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	/**
	 * This is the application Robolectric created for the current test.
	 */
	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

	@Before
	public void newInstall() {
		// the publication's name comes from the server, as on a first start
		app.getCache().remove(CacheKeys.newRecommendCache);
		// The preference is set before every test so that each starts from the same value.
		new AppPreferences(app).setDialogVisitable(1);
	}

	/** An unbought issue opens in the reader at the page asked for, held to its preview. */
	@Test
	public void linkOpensTheReaderAtThePageWithinThePreview() throws Exception {
		SplashActivity splash = link("pbID=101&bkID=1013&num=5");
		Intent read = reader(splash);
		// Following the link must have left a session id in the preferences.
		assertFalse(new AppPreferences(app).getJessionId().isEmpty());
		assertEquals("风尚志", read.getStringExtra("magazineTitle"));
		assertEquals("nofree", read.getStringExtra("Price"));
		Object view = open(read);
		// Page 5 is asked for, but both the current and the last index are 1, which is the end of
		// the preview.
		assertEquals(1, (int) ReflectionHelpers.getField(view, "currentIndex"));
		assertEquals(1, (int) ReflectionHelpers.getField(view, "lastIndex"));
	}

	/** A free issue is ordered on the way and opens whole at the page asked for. */
	@Test
	public void freeIssueOpensWholeAtThePage() throws Exception {
		Intent read = reader(link("pbID=101&bkID=1012&num=2"));
		assertEquals("free", read.getStringExtra("Price"));
		// The free issue is ordered on the way, so it is now in the local database.
		assertNotNull(MagazineDao.getInstance(app).findByBookSourceId("1012"));
		Object view = open(read);
		// The whole issue is open at the page asked for, and lastIndex -1 marks no preview limit.
		assertEquals(2, (int) ReflectionHelpers.getField(view, "currentIndex"));
		assertEquals(-1, (int) ReflectionHelpers.getField(view, "lastIndex"));
	}

	/** Bad numbers, an unknown publication or issue: the toast says so and the splash ends. */
	@Test
	public void badLinksEndWithTheirMessage() throws Exception {
		// The three links have, in order, a non-numeric num, an unknown pbID and an unknown bkID.
		// Each builds a new splash, and ends reads the toast straight away, so the latest toast is
		// that splash's own.
		ends(link("pbID=101&bkID=1013&num=x"), "参数传递有误");
		ends(link("pbID=999&bkID=1013&num=0"), "阅时尚没有找到ID为999的刊物");
		ends(link("pbID=101&bkID=9999&num=0"), "阅时尚没有找到ID为9999的杂志");
	}

	/** A price the server does not give is asked for again each second; after the retries the splash hears 105. */
	@Test
	public void anUnansweredPriceIsAskedAgainUntilItsMessage() {
		// This keeps each message's what in the order the handler receives it.
		List<Integer> heard = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		};
		BookInfo issue = new BookInfo();
		// 9999 is an issue id the server gives no price for.
		issue.setNameEn("9999");
		// The entry is removed in finally so that later tests do not inherit it.
		ImageLoader.activePages.put("SplashActivity", true);
		try {
			new MagazinePurchaseHelper(app, null, handler).loadMagazineDetail(handler, issue);
			// 20 s leaves room for the one-second retries before message 105.
			Screens.waitFor("message 105", 20000, () -> heard.contains(105));
		} finally {
			ImageLoader.activePages.remove("SplashActivity");
		}
	}

	private SplashActivity link(String params) {
		Intent intent = new Intent(app, SplashActivity.class).putExtra("otherAccess", params);
		// setup takes the splash through resume, which starts its handling of the link.
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	private static Intent reader(SplashActivity splash) {
		// peekNextStartedActivity leaves the intent in place. getNextStartedActivity then takes it
		// off, so the next read sees only later starts.
		Screens.waitFor("the reader", 20000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent read = shadowOf(splash).getNextStartedActivity();
		assertEquals(PayMagazineActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return read;
	}

	private static Object open(Intent read) {
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, read).setup().get();
		// readerView is read by field name, so it is returned as an Object.
		return ReflectionHelpers.getField(reader, "readerView");
	}

	private static void ends(SplashActivity splash, String message) {
		Screens.waitFor(message, 10000, () -> splash.isFinishing());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
