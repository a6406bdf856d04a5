/*
 * Drives MainActivity and SplashActivity under Robolectric to check four things: the start-up
 * picture gestures, the double-back exit, how behaviour records move between the UserServiceDao
 * table and the test server, and the crash handler. setUp resets the state every test leans on:
 * the channel id, the static behaviorList and the application cache. The helpers feed raw
 * MotionEvents to onTouch, scan the DAO table for a record name, and count upload markers in the
 * server's log file. The tests therefore check the table and the log rather than internal calls.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Main screen extras: the start-up picture, leaving the app, behaviour statistics, crash reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private BaseApplication app;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		BaseApplication.setChannelId("1000");
		// behaviorList is static, so records left by an earlier test would otherwise be counted or
		// uploaded in the next one.
		BaseApplication.behaviorList.clear();
		app.getCache().clear();
	}

	private MainActivity startMain() {
		// setup() runs create, start and resume, so the returned activity has already run its
		// start-up logic.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void touch(MainActivity main, int action, int y) {
		// Events go straight to onTouch with splashLayout as the view, bypassing dispatch; x stays
		// at 10 and only y varies between calls.
		main.onTouch(main.splashLayout, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static boolean tableHas(String action) {
		// Reads every stored row and matches the record's info name, such as "mpp_1000"; rows come
		// back as Object and are cast to BehaviorRecord.
		for (Object row : new UserServiceDao(RuntimeEnvironment.getApplication()).getAll()) {
			if (action.equals(((BehaviorRecord) row).getInfo().getName())) {
				return true;
			}
		}
		return false;
	}

	private static String serverLog() throws Exception {
		return new String(Files.readAllBytes(new File("stubs/server/target/server.log").toPath()), "UTF-8");
	}

	/** The start statistics (mpp_1001) the server logged after the log's text before. */
	private static int sentSince(String before) {
		try {
			// Only the text appended after the earlier snapshot is searched, which relies on the
			// log only growing. Split with limit -1 keeps trailing empty pieces, so two markers
			// give three pieces and a count of 2. Checked exceptions become AssertionError so the
			// method can be called inside a waitFor lambda.
			return serverLog().substring(before.length()).split("\"type\":\"mpp_1001\"", -1).length - 1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void startUpPictureFetchedOnceThenShownDraggedAndTapped() {
		AppPreferences prefs = new AppPreferences(app);
		// An empty ContentItem clears any stored picture, so the first start has nothing to show
		// and fetches one instead.
		prefs.setPicInfo(new com.telterix.richmedia.model.ContentItem());
		MainActivity first = startMain();
		assertEquals(View.GONE, first.splashLayout.getVisibility());
		// Both conditions are needed: the URL must be stored and ImageLoader must return the image
		// for it before the next start can show it.
		Screens.waitFor("the start-up picture", 10000, () -> !prefs.getPicInfo().getImageUrl().isEmpty()
				&& ImageLoader.loadImage(prefs.getPicInfo().getImageUrl(), app) != null);
		assertTrue(prefs.getPicInfo().getId().endsWith("/pages/ad.html"));

		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
		// Drag distances are fractions of the screen height. On a 960 px screen the short drag is
		// 96 px, below the 192 px fifth, and the long one is 240 px, above it.
		int height = main.splashLayout.getResources().getDisplayMetrics().heightPixels;
		// a short drag snaps back
		touch(main, MotionEvent.ACTION_DOWN, height / 2);
		touch(main, MotionEvent.ACTION_MOVE, height / 2 - height / 10);
		touch(main, MotionEvent.ACTION_UP, height / 2 - height / 10);
		assertEquals(0, main.splashLayout.getScrollY());
		assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
		// a tap opens the picture's link
		main.dragOffset = 0;
		touch(main, MotionEvent.ACTION_DOWN, height / 2);
		touch(main, MotionEvent.ACTION_UP, height / 2);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(StartPicWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(prefs.getPicInfo().getId(), web.getStringExtra("URL"));
		// past a fifth of the screen it goes away
		touch(main, MotionEvent.ACTION_DOWN, height / 2);
		touch(main, MotionEvent.ACTION_MOVE, height / 2 - height / 4);
		touch(main, MotionEvent.ACTION_UP, height / 2 - height / 4);
		assertEquals(View.GONE, main.splashLayout.getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsSavesTheListsRecordsUsageAndExits() throws Exception {
		MainActivity main = startMain();
		Screens.waitFor("the home lists", 10000, () -> app.getCache().get(CacheKeys.newRecommendCache) != null
				&& app.getCache().get(CacheKeys.recommendCache) != null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// the prompt lapses after two seconds: the next press prompts again
		Thread.sleep(2300);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("System.exit(0)", exit.getMessage());
		}
		assertTrue(main.isFinishing());
		assertTrue(tableHas("mpp_1000"));

		// a later start reads the saved lists back
		app.getCache().clear();
		// Clearing the cache first means any lists found afterwards can only come from what the
		// exit saved.
		Robolectric.buildActivity(SplashActivity.class).setup().get().loadCachedData();
		HomeModel home = (HomeModel) app.getCache().get(CacheKeys.newRecommendCache);
		assertNotNull(home);
		assertFalse(home.getPublicationTypeList().isEmpty());
		assertEquals(5, ((ArrayList) app.getCache().get(CacheKeys.recommendCache)).size());
	}

	@Test
	public void statisticsKeptOnAMobileNetworkAreSentAtTheNextStartOnWifi() throws Exception {
		new UserServiceDao(app).deleteAll();
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(tableHas("mpp_1001"));

		// the next start is a new process: nothing is left in memory
		BaseApplication.behaviorList.clear();
		Screens.network(ConnectivityManager.TYPE_WIFI);
		// The log is snapshotted before the start, so sentSince counts only what this start
		// uploads.
		String before = serverLog();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(new UserServiceDao(app).getAll().isEmpty());
		// the server logs every request, other tests' background ones too, and each record on
		// its own line: the wait is for this upload's records
		Screens.waitFor("the upload", 10000, () -> sentSince(before) >= 2);
		assertEquals(2, sentSince(before));
	}

	@Test
	public void aCrashIsRecordedAndKeptWhenOffline() {
		new UserServiceDao(app).deleteAll();
		// The network type is set to -1, the offline case named in the test, so the crash record
		// cannot be uploaded and stays in the table.
		Screens.network(-1);
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("boom"));
			fail("the crash handler did not end the app");
		} catch (SecurityException exit) {
			// The crash handler ends the app with status 1, where the normal exit uses 0.
			assertEquals("System.exit(1)", exit.getMessage());
		}
		// Relies on deleteAll at the start of the test leaving the crash as the first row.
		BehaviorRecord crash = (BehaviorRecord) new UserServiceDao(app).getAll().get(0);
		assertEquals("mpp_7001", crash.getInfo().getName());
	}
}
