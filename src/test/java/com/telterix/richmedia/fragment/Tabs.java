package com.telterix.richmedia.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers for the tabs and the issue lists: the app's shared flags as at a fresh start, the
 * main screen, an issue removed from the device, what a tap starts, the reader's preview end.
 */
public final class Tabs {

	private Tabs() {
	}

	public static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi on, no wifi-only setting, empty caches and load gates open, as at a fresh start. */
	public static void reset() {
		BaseApplication.setChannelId(app().getString(R.string.channel_id));
		BaseApplication.setResolution("480x800");
		app().getCache().clear();
		ImageLoader.canLoadNewRecommend = true;
		ImageLoader.canLoadRecommend = true;
		ImageLoader.canLoadHome = true;
		ImageLoader.canLoadMagazines = true;
		new AppPreferences(app()).setWifiOpen(false);
		Screens.network(ConnectivityManager.TYPE_WIFI);
		ShadowToast.reset();
		ShadowDialog.reset();
		// the list's table in this test's database; a tap of the last test must not count
		ReflectionHelpers.setStaticField(MagazineDetailDao.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "lastClickTime", 0L);
	}

	/** Lets more time pass than the app takes a second tap for a double tap. */
	public static void pause() throws InterruptedException {
		Thread.sleep(600);
	}

	/** The main screen as the splash screen opens it (on the home tab). */
	public static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the tab and waits until the pager shows its page. */
	public static void tab(MainActivity main, int tab, int page) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		main.findViewById(tab).performClick();
		// the pager scrolls on each drawn frame; Robolectric draws none, so the test runs them
		Screens.waitFor("page " + page, 5000, () -> {
			pager.computeScroll();
			return pager.getScrollX() == page * pager.getWidth();
		});
		// the frames until the scroll ends let the pager drop the pages out of reach
		Screens.waitFor("the scroll's end", 5000, () -> {
			pager.computeScroll();
			return !(Boolean) ReflectionHelpers.getField(pager, "mScrolling");
		});
	}

	/** A finger's pull down the list from y, in steps, and its release. */
	public static void pull(View list, int y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 100, y + i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, y + 400, 0));
	}

	/** Whether the list's refresh header shows that it is refreshing. */
	public static boolean refreshing(View list) {
		return ((Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "header"), "state")) == 3;
	}

	/** Removes the package from the device. */
	public static void removeDownload(String bookSourceId) {
		FileUtil.deleteRecursive(PathUtil.getAppDir(app(), "/source/") + bookSourceId + "/download/", true);
	}

	/** Waits for the activity the screen starts next and returns its intent. */
	public static Intent started(Activity from) {
		Screens.waitFor("an activity to start", 10000, () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The last article the reader lets the user reach (-1: the whole issue). */
	public static int lastArticle(PayMagazineActivity reader) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "readerView"), "lastIndex");
	}
}
