/*
 * Drives the recommend tab of the main screen under Robolectric. setUp uses Tabs to reset static
 * app state, builds the main screen, turns to the recommend page and waits for list rows. Each
 * test then taps an item or pulls the list and checks the dialog, toast, started activity or
 * reloaded list that follows. Item indices 0 to 4 follow the order in the class comment, so tap(2)
 * is issue 1022 and tap(3) the web item. Tests delete a package first so that the tap has to
 * download it.
 */
package com.telterix.richmedia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.ui.ActionZoneActivity;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recommend tab against the server stand-in: 1013 (preview 0..1), 1012 (free, 0..2), 1022, a
 * web item, 1031.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {
	/**
	 * Both fields are rebuilt by setUp for every test; the fragment comes from the activity's
	 * private field, so renaming that field breaks every test here.
	 */
	MainActivity main;
	RecommendFragment recommend;

	@Before
	public void setUp() {
		// Runs before the activity is built, so no static flag or singleton left by an earlier
		// test reaches the new screen.
		Tabs.reset();
		main = Tabs.main();
		Tabs.tab(main, R.id.img_menu_recommend, 1);
		recommend = (RecommendFragment) ReflectionHelpers.getField(main, "recommendFragment");
		// More than two children means the refresh header plus at least two item rows are
		// attached; tap needs the row to be attached, because getChildAt returns null for a row
		// that is not.
		Screens.waitFor("the list", 10000, () -> recommend.listView.getChildCount() > 2);
	}

	/** A tap on the list's item index (below the list's refresh header). */
	private void tap(int index) {
		// The refresh header takes child and position 0, so item i sits at i + 1; for example,
		// tap(2) clicks position 3, which is issue 1022.
		recommend.listView.performItemClick(recommend.listView.getChildAt(index + 1), index + 1, index + 1);
	}

	@Test
	public void issueDownloadsThenOpensAtItsPreview() {
		// With no package on disk the tap has to download it, and the download is what shows the
		// progress dialog checked next.
		Tabs.removeDownload("1022");
		tap(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Tabs.started waits for the reader's intent; by then the download is over and its dialog
		// has been dismissed.
		Intent read = Tabs.started(main);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1022", read.getStringExtra("BOOKSOURCEID"));
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, read).setup().get();
		// The reader opens locked after article 0, the preview end of 1022; -1 would mean the
		// whole issue is open.
		assertEquals(0, Tabs.lastArticle(reader));
	}

	@Test
	public void cancellingTheDownloadStopsItAndSaysSo() throws Exception {
		Tabs.removeDownload("1031");
		// the download waits behind a task of the test's until the dialog is cancelled
		CountDownLatch hold = new CountDownLatch(1);
		// AsyncTask.SERIAL_EXECUTOR runs one task at a time, so the download queued by the tap
		// cannot start while this task blocks on the latch.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Item 4 is issue 1031.
		tap(4);
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		// the dialog hands the cancel to its listener through the main looper: the task must hear
		// it before it runs, or a quick download ends complete before the flag is set
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		Screens.waitFor("the notice", 10000, () -> "已取消下载资源文件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The download folder must still exist and be empty; File.list returns null for a missing
		// folder, and the length call would then throw.
		assertEquals(0, new File(PathUtil.getAppDir(Tabs.app(), "/source/1031/download/")).list().length);
	}

	@Test
	public void aPackageTheServerLacksGivesTheDownloadError() {
		((RecommendModel) recommend.items.get(1)).setSourceUrl("http://mpp.publisher.example/source/9999.json");
		tap(1);
		Screens.waitFor("the error", 10000, () -> "下载资源文件错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download starts no reader.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void webItemOpensItsPageUnderItsName() {
		// The activity is read right after the tap with no wait, so the web item starts
		// ActionZoneActivity during the click itself.
		tap(3);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ActionZoneActivity.class.getName(), web.getComponent().getClassName());
		ActionZoneActivity page = Robolectric.buildActivity(ActionZoneActivity.class, web).setup().get();
		assertEquals("春季阅读活动", ((TextView) page.findViewById(R.id.actionzone_tv_title)).getText().toString());
		// The page's WebView is a private field; its shadow records the last URL loaded into it.
		WebView view = ReflectionHelpers.getField(page, "webView");
		assertEquals("http://mpp.publisher.example/pages/event.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void pullingDownReloadsTheList() {
		// Kept only for an identity check: the reload is detected by the fragment replacing its
		// items list, not by changed contents.
		Object before = recommend.items;
		// Tabs.pull drags 400 pixels down from y = 10 in 20 steps and then releases.
		Tabs.pull(recommend.listView, 10);
		// Checked right after the release, so the header has to enter its refreshing state during
		// the touch handling.
		assertTrue(Tabs.refreshing(recommend.listView));
		Screens.waitFor("the reloaded list", 10000, () -> recommend.items != before);
		assertFalse(Tabs.refreshing(recommend.listView));
		// The reloaded list holds the same five items as the first load.
		assertEquals(5, recommend.items.size());
	}

	@Test
	public void wifiOnlyWithoutWifiWarnsInsteadOfDownloading() {
		// Wi-Fi-only turned on while the network reports mobile data is the case where the tap
		// must warn instead of downloading.
		new AppPreferences(main).setWifiOpen(true);
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		Tabs.removeDownload("1013");
		tap(0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Only the start of the message is compared.
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("当前无Wi-Fi网络"));
		// no download dialog came up after it
		assertSame(warning, ShadowDialog.getLatestDialog());
	}
}
