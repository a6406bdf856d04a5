/*
 * Drives the home tab of MainActivity. open builds the main screen through Tabs.main, takes the
 * NewRecommendFragment and the carousel gallery, and waits until the carousel has four items.
 * tapCarousel selects an item and sends a short down/up pair. The tests check the intents started,
 * the group rows, pull-to-refresh and the indicator dots. Every test must set gallery, either
 * through open or by itself, because tearDown stops its auto-scroll.
 */
package com.telterix.richmedia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.adapter.PackagesAdapter;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.ui.ActionZoneActivity;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.NewMagazineActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.view.CustomIndicator;
import com.telterix.richmedia.view.MyGallery;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home tab against the server stand-in: carousel 1013 (issue, preview 0..1), a web item,
 * 1022, 1031; groups 时尚 (风尚志) and 生活 (旅行家, 城市周刊).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * These fields are set by open, or directly by a test that does not call open.
	 */
	MainActivity main;
	NewRecommendFragment home;
	MyGallery gallery;

	@Before
	public void setUp() {
		Tabs.reset();
	}

	@After
	public void tearDown() {
		// gallery must be non-null here, so a test that leaves it unset fails in tearDown.
		gallery.stopAutoScroll();
	}

	/** The main screen on its home tab, once the carousel shows the server's items. */
	private void open() {
		main = Tabs.main();
		// The fragment is held in a private field of MainActivity and is read by name.
		home = (NewRecommendFragment) ReflectionHelpers.getField(main, "newRecommendFragment");
		gallery = (MyGallery) main.findViewById(R.id.carousel_mygallery);
		Screens.waitFor("the carousel", 10000, () -> home.items.size() == 4);
	}

	/** A tap on the carousel's item index (a swipe would bring it there first). */
	private void tapCarousel(int index) {
		// 4 is the item count that open waits for. When positions repeat every four items,
		// position 40 + index lands on the item index, for example 41 for item 1.
		gallery.setSelection(4 * 10 + index);
		long now = SystemClock.uptimeMillis();
		// The up event comes 50 ms after the down event and only 5 px away, so the pair reads as a
		// tap and not a swipe.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 105, 50, 0));
	}

	@Test
	public void carouselIssueDownloadsThenOpensAtItsPreviewThenOpensFromTheDevice() throws Exception {
		open();
		// The download is removed first, so the first tap has to fetch the issue.
		Tabs.removeDownload("1013");
		tapCarousel(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Tabs.started waits until the reader is started, and by then the progress dialog is
		// closed.
		Intent read = Tabs.started(main);
		assertTrue(!progress.isShowing());
		assertEquals("1013", read.getStringExtra("BOOKSOURCEID"));
		assertEquals("风尚志", read.getStringExtra("magazineTitle"));
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, read).setup().get();
		// The reader is held to the preview, whose last article is 1.
		assertEquals(1, Tabs.lastArticle(reader));

		Tabs.pause();
		// After the reset, any new dialog would be caught. The issue is now on the device, so the
		// second tap opens it with no dialog.
		ShadowDialog.reset();
		tapCarousel(0);
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("1013", shadowOf(main).getNextStartedActivity().getStringExtra("BOOKSOURCEID"));
	}

	@Test
	public void carouselWebItemOpensItsPage() {
		open();
		tapCarousel(1);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ActionZoneActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("春季阅读活动", web.getStringExtra("NAME"));
		// The page's name and URL are passed through unchanged.
		assertEquals("http://mpp.publisher.example/pages/event.html", web.getStringExtra("URL"));
	}

	@Test
	public void publicationInAGroupOpensItsIssueList() {
		open();
		// The count of 4 includes the refresh header and the carousel, as the next comment lists.
		Screens.waitFor("the groups", 10000, () -> home.listView.getCount() == 4);
		// the list's refresh header, the carousel, then 时尚 and 生活: scrolled to the second group
		home.listView.setSelection(3);
		Screens.waitFor("the group 生活", 10000, () -> Screens.describe(home.listView).contains("[旅行家]"));
		// After the scroll, the last visible row is 生活, and its grid's first cell is 旅行家.
		GridView group = (GridView) home.listView.getChildAt(home.listView.getChildCount() - 1)
				.findViewById(R.id.listview_item_gridview);
		group.getChildAt(0).performClick();
		// This start is recorded on the application, not on the activity.
		Intent list = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(NewMagazineActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("102", list.getStringExtra("publication_id"));
		assertEquals("旅行家", list.getStringExtra("title"));
	}

	@Test
	public void groupWithoutPublicationsShowsNoneInARecycledRow() {
		open();
		Screens.waitFor("the groups", 10000, () -> home.listView.getCount() == 4);
		// The private section adapter is given just the first group and an empty one.
		PackagesAdapter groups = ReflectionHelpers.getField(home, "sectionAdapter");
		HomeListModel none = new HomeListModel();
		none.setPublications(new ArrayList<BrandsModel>());
		groups.setItems(new ArrayList<Object>(Arrays.asList(groups.getItem(0), none)));
		// the list hands the row that scrolled away (时尚's) to the next row it shows
		View row = groups.getView(1, groups.getView(0, null, home.listView), home.listView);
		GridView grid = (GridView) row.findViewById(R.id.listview_item_gridview);
		assertTrue("the grid still shows " + grid.getAdapter(), grid.getAdapter() == null || grid.getAdapter().isEmpty());
	}

	@Test
	public void pullingDownReloadsCarouselAndGroups() {
		open();
		// This is an identity comparison, as in the reload test of HomeFragmentTest.
		Object before = home.items;
		Tabs.pull(home.listView, 10);
		assertTrue(Tabs.refreshing(home.listView));
		Screens.waitFor("the reloaded lists", 10000, () -> home.items != before);
		assertFalse(Tabs.refreshing(home.listView));
		assertEquals(4, home.items.size());
	}

	@Test
	public void carouselKeepsOneDotPerItemWhenTheReloadBringsMore() {
		// what the last start kept: two carousel items
		HomeModel kept = new HomeModel();
		kept.getRecommendList().add(new RecommendModel());
		kept.getRecommendList().add(new RecommendModel());
		// The cached HomeModel has two items and is stored before the main screen is built, so the
		// carousel starts from two items and the server then brings four.
		Tabs.app().getCache().put(CacheKeys.newRecommendCache, kept);
		main = Tabs.main();
		home = (NewRecommendFragment) ReflectionHelpers.getField(main, "newRecommendFragment");
		gallery = (MyGallery) main.findViewById(R.id.carousel_mygallery);
		Screens.waitFor("the server's four items", 10000, () -> home.items.size() == 4);
		// After the reload there must be exactly 4 dots, one per item, and not the 2 from the
		// cache.
		assertEquals(4, home.indicator.getChildCount());
	}

	@Test
	public void carouselHasItsDotsAgainAfterTheSettingsTab() {
		open();
		// two pages away the pager stops the home page and drops its view, then builds a new one
		Tabs.tab(main, R.id.img_menu_setting, 3);
		Tabs.tab(main, R.id.img_menu_home, 0);
		// The home page's view was rebuilt, so the gallery is looked up again, and tearDown then
		// stops the new one.
		gallery = (MyGallery) main.findViewById(R.id.carousel_mygallery);
		ViewGroup carousel = (ViewGroup) gallery.getParent();
		// The indicator is expected to be the last child of the gallery's parent.
		View dots = carousel.getChildAt(carousel.getChildCount() - 1);
		assertTrue(dots instanceof CustomIndicator);
		assertEquals(4, ((ViewGroup) dots).getChildCount());
	}
}
