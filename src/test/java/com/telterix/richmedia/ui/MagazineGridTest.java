/*
 * Opens MagazineActivity for publication 102 through its "publication_id" and "title" extras,
 * after Tabs.reset() clears state from earlier tests. setUp waits for the grid cell, and the tests
 * then read issues through the read button, a grid click and the cover, checking the started
 * reader intent. They also check the preview page the reader opens at, the list saved to
 * MagazineDetailDao when the screen is destroyed, and the error toast for a missing package.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.fragment.Tabs;
import com.telterix.richmedia.model.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A publication's issue list in its grid form (MagazineActivity), against the server stand-in:
 * 旅行家 (102) lists 1022 (preview 0..0), then 1021 (preview 0..1).
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineGridTest {
	ActivityController<MagazineActivity> controller;
	MagazineActivity grid;

	@Before
	public void setUp() {
		Tabs.reset();
		Intent intent = new Intent(Tabs.app(), MagazineActivity.class).putExtra("publication_id", "102")
				.putExtra("title", "旅行家");
		controller = Robolectric.buildActivity(MagazineActivity.class, intent).setup();
		grid = controller.get();
		// The newest issue is shown above the grid with the read button, as the pattern below
		// expects, so the grid holds one cell, the older issue.
		Screens.waitFor("the issues", 10000, () -> grid.gridView.getChildCount() == 1);
	}

	@Test
	public void showsTheNewestIssueAndTheOthersOpensThemAndKeepsTheList() throws Exception {
		assertTrue(Screens.describe(grid.getWindow().getDecorView())
				.matches("\\[返回\\] \\[旅行家\\] .*\\[旅行家 2025年春季刊\\].*春天去看花.*\\[阅读\\].*\\[旅行家 2024年冬季刊\\] "));
		// Without local copies, both issues must be downloaded, which shows the progress dialog.
		Tabs.removeDownload("1022");
		Tabs.removeDownload("1021");
		grid.findViewById(R.id.btn_read).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent read = Tabs.started(grid);
		assertEquals("1022", ((BookInfo) read.getSerializableExtra("magazineDetailModel")).getNameEn());
		assertEquals("旅行家", read.getStringExtra("magazineTitle"));

		grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
		read = Tabs.started(grid);
		assertEquals("1021", ((BookInfo) read.getSerializableExtra("magazineDetailModel")).getNameEn());
		PayMagazineActivity reader = Robolectric.buildActivity(PayMagazineActivity.class, read).setup().get();
		// 1021's preview covers articles 0 to 1, so the reader opens at article 1.
		assertEquals(1, Tabs.lastArticle(reader));

		controller.pause().stop().destroy();
		// Destroying the screen stores both listed issues for publication 102.
		assertEquals(2, MagazineDetailDao.getInstance(Tabs.app()).getMagazineDetails("102").size());
	}

	@Test
	public void aPackageTheServerLacksGivesTheDownloadError() {
		((BookInfo) grid.magazineList.get(0)).setPrice("http://mpp.publisher.example/source/9999.json");
		grid.findViewById(R.id.iv_cover).performClick();
		Screens.waitFor("the error", 10000, () -> "下载资源文件错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(grid).getNextStartedActivity());
	}
}
