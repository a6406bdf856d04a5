/*
 * Opens NewMagazineActivity with a publication id and title, after Tabs.reset() clears state from
 * earlier tests. It checks the listed order, opening an issue through its cover with a download
 * dialog the first time and straight from the device the second time, and the three issues saved
 * on destroy. It also checks the download error for a missing package, a pull-to-refresh reload
 * and the retry of a failed load. Rows are reached through the list view's children, which start
 * with the refresh header.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.fragment.Tabs;
import com.telterix.richmedia.model.BookInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A publication's issue list as a home group opens it (NewMagazineActivity), against the server
 * stand-in: 风尚志 (101) lists 1013 (preview 0..1), 1012, 1011; 数码生活 (103) lists 1032, 1031.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineIssueListTest {

	@Before
	public void setUp() {
		Tabs.reset();
	}

	/**
	 * setup() creates, starts and resumes the screen, which begins loading the publication's
	 * issues.
	 */
	private static ActivityController<NewMagazineActivity> open(String publicationId, String title) {
		Intent intent = new Intent(Tabs.app(), NewMagazineActivity.class).putExtra("publication_id", publicationId)
				.putExtra("title", title);
		return Robolectric.buildActivity(NewMagazineActivity.class, intent).setup();
	}

	/** Waits for the rows (below the refresh header) and taps the cover of row index. */
	private static void tapIssue(NewMagazineActivity list, int index) {
		// Row index sits at child index + 1; for index 0 it waits until there are at least two
		// children.
		Screens.waitFor("the issues", 10000, () -> list.magazineList.getChildCount() > index + 1);
		list.magazineList.getChildAt(index + 1).findViewById(R.id.magazine_item_new_iv).performClick();
	}

	@Test
	public void listsTheIssuesKeepsThemAndOpensOneAtItsPreview() throws Exception {
		// No local copy of 1013 exists, so the first tap must download it.
		Tabs.removeDownload("1013");
		ActivityController<NewMagazineActivity> controller = open("101", "风尚志");
		NewMagazineActivity list = controller.get();
		Screens.waitFor("the issues", 10000, () -> Screens.describe(list.magazineList).contains("[风尚志 2025年第1期]"));
		assertTrue(Screens.describe(list.getWindow().getDecorView())
				.matches("\\[返回\\] \\[风尚志\\] .*2025年第3期.*2025年第2期.*2025年第1期.*"));

		tapIssue(list, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent read = Tabs.started(list);
		assertEquals("1013", ((BookInfo) read.getSerializableExtra("magazineDetailModel")).getNameEn());
		assertEquals("风尚志", read.getStringExtra("magazineTitle"));
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, read).setup().get();
		assertEquals(1, Tabs.lastArticle(reader));
		// again: straight from the device
		Tabs.pause();
		// Resetting leaves no latest dialog, so null below proves that the second tap showed none.
		ShadowDialog.reset();
		tapIssue(list, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("1013", ((BookInfo) shadowOf(list).getNextStartedActivity().getSerializableExtra("magazineDetailModel")).getNameEn());

		controller.pause().stop().destroy();
		ArrayList kept = MagazineDetailDao.getInstance(Tabs.app()).getMagazineDetails("101");
		// All three issues are kept, newest first.
		assertEquals(3, kept.size());
		assertEquals("1013", ((BookInfo) kept.get(0)).getNameEn());
	}

	@Test
	public void aPackageTheServerLacksGivesTheDownloadError() {
		NewMagazineActivity list = open("103", "数码生活").get();
		Screens.waitFor("the issues", 10000, () -> list.magazines.size() == 2);
		((BookInfo) list.magazines.get(0)).setPrice("http://mpp.publisher.example/source/9999.json");
		tapIssue(list, 0);
		Screens.waitFor("the error", 10000, () -> "下载资源文件错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void pullingDownReloadsTheList() {
		NewMagazineActivity list = open("101", "风尚志").get();
		Screens.waitFor("the issues", 10000, () -> list.magazines.size() == 3);
		// A reload replaces the list object, so the check compares references, not contents.
		Object before = list.magazines;
		Tabs.pull(list.magazineList, 10);
		assertTrue(Tabs.refreshing(list.magazineList));
		Screens.waitFor("the reloaded list", 10000, () -> list.magazines != before);
		assertFalse(Tabs.refreshing(list.magazineList));
	}

	@Test
	public void aFailedLoadIsRetried() {
		// the server knows no publication 999
		NewMagazineActivity list = open("999", "").get();
		Tabs.pull(list.magazineList, 10);
		// loadAttempts counts loads of the list; reaching 2 shows the failed load was tried again.
		Screens.waitFor("a retry", 10000, () -> NewMagazineActivity.loadAttempts == 2);
		// the pull's refresh ends after the second retry
		Screens.waitFor("the refresh to end", 10000, () -> !Tabs.refreshing(list.magazineList));
	}
}
