/*
 * Runs the my-magazines grid with a single stored issue, 1012, which setUp prepares the way the
 * app keeps an unlocked issue. It saves the issue's JSON under download/, named by an md5 of the
 * issue URL, and writes a page image under image/. It then stores one PublicationDetail row in
 * MagazineDao and opens the my tab of MainActivity. Each test therefore starts from a grid whose
 * only cell, child 0, is that issue. Tests act through item clicks and the edit and back buttons,
 * then read the outcome from started intents, the latest AlertDialog, the DAO and the files.
 */
package com.telterix.richmedia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.BookSourceListApi;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The my-magazines tab: the free issue 1012 of the server stand-in, downloaded and stored as the
 * reader stores an issue it unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMagazinesTest {
	/**
	 * Found by English name in publication 101's source list; if no entry matches, it stays null
	 * and setUp fails at the first use.
	 */
	BookInfo issue;
	String json;
	File download;
	File image;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		// The loop keeps the last entry whose English name is "1012".
		for (Object o : new BookSourceListApi(Main.app()).getBookSourceList("101")) {
			if (((BookInfo) o).getNameEn().equals("1012")) {
				issue = (BookInfo) o;
			}
		}
		String dir = PathUtil.getAppDir(Main.app(), "/source/") + "1012/";
		// getPrice() holds the issue's package URL here: it is opened below and its md5 names the
		// saved file.
		download = new File(dir + "download/" + ImageLoader.md5(issue.getPrice()));
		image = new File(dir + "image/page1.jpg");
		download.getParentFile().mkdirs();
		image.getParentFile().mkdirs();
		try (InputStream in = new URL(issue.getPrice()).openStream()) {
			json = new String(in.readAllBytes(), "UTF-8");
		}
		Files.write(download.toPath(), json.getBytes("UTF-8"));
		// The page image is 100 zero bytes; only its existence is checked when the issue is
		// deleted.
		Files.write(image.toPath(), new byte[100]);
		// Maps the issue into the stored row: thumbnail takes the source id, id the author text
		// the grid cell shows, tag the package URL, status the page count, badge the Chinese name.
		PublicationDetail stored = new PublicationDetail();
		stored.setThumbnail("1012");
		stored.setId(issue.getAuthor());
		stored.setTag(issue.getPrice());
		stored.setStatus(issue.getPageCount());
		stored.setBadge(issue.getNameCn());
		// Clearing first leaves the stored issue as the only row, so it is always grid child 0.
		MagazineDao.getInstance(Main.app()).deleteAll();
		MagazineDao.getInstance(Main.app()).insert(stored);

		MainActivity main = Main.open();
		Main.tab(main, R.id.img_menu_my, 2);
		grid = (GridView) main.findViewById(R.id.gv_my_magazine);
		// The grid is filled asynchronously, so setUp polls until the cell's bracketed label
		// equals the author text.
		Screens.waitFor("the stored issue", 5000, () -> Screens.describe(grid).contains("[" + issue.getAuthor() + "]"));
	}

	/**
	 * Delete marker inside the first cell; it is visible only while that issue is selected in edit
	 * mode.
	 */
	private View mark() {
		return grid.getChildAt(0).findViewById(R.id.iv_delete);
	}

	private void tapIssue() {
		// Clicks position 0 with id 0, the path a user's tap on the first cell takes.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	@Test
	public void storedIssueOpensTheReader() {
		tapIssue();
		Intent started = shadowOf(Main.app()).getNextStartedActivity();
		assertEquals(PayMagazineActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(json, started.getStringExtra("jsonStr"));
		assertEquals("1012", ((BookInfo) started.getSerializableExtra("magazineDetailModel")).getNameEn());
		assertFalse(Robolectric.buildActivity(PayMagazineActivity.class, started).setup().get().isFinishing());
	}

	/** An issue stored without a cover URL is listed, and so is the issue stored after it. */
	@Test
	public void anIssueStoredWithoutCoverIsListedWithTheOnesAfterIt() {
		// Takes the row setUp stored, then reinserts it after one that sets only thumbnail and id,
		// so the cover-less row comes first in the DAO.
		MagazineDao dao = MagazineDao.getInstance(Main.app());
		PublicationDetail stored = (PublicationDetail) dao.getAll().get(0);
		PublicationDetail noCover = new PublicationDetail();
		noCover.setThumbnail("1011");
		noCover.setId("风尚志 2025年第1期");
		dao.deleteAll();
		dao.insert(noCover);
		dao.insert(stored);
		MainActivity main = Main.open();
		Main.tab(main, R.id.img_menu_my, 2);
		GridView listed = (GridView) main.findViewById(R.id.gv_my_magazine);
		Screens.waitFor("both issues", 5000, () -> Screens.describe(listed).contains("[风尚志 2025年第1期]")
				&& Screens.describe(listed).contains("[" + issue.getAuthor() + "]"));
	}

	@Test
	public void editMarksCancelsAndDeletesTheSelectedIssueWithItsImages() {
		View layout = (View) grid.getParent();
		View edit = layout.findViewById(R.id.btn_edit);
		View cancel = layout.findViewById(R.id.btn_back);
		edit.performClick();
		assertEquals(View.VISIBLE, cancel.getVisibility());
		tapIssue();
		assertEquals(View.VISIBLE, mark().getVisibility());
		cancel.performClick();
		Screens.waitFor("the mark to go", 5000, () -> mark().getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		// out of edit mode a tap opens the issue again
		tapIssue();
		assertEquals(PayMagazineActivity.class.getName(), shadowOf(Main.app()).getNextStartedActivity().getComponent().getClassName());

		edit.performClick();
		tapIssue();
		// With an issue marked, this second press of edit opens the confirmation instead of just
		// leaving edit mode.
		edit.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此杂志吗？", String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button handlers post to the main looper; idling runs them before the DAO and
		// files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MagazineDao.getInstance(Main.app()).getAll().size() == 1 && image.exists());

		// The negative answer leaves edit mode and the mark in place, so one more press brings the
		// dialog back.
		edit.performClick();
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MagazineDao.getInstance(Main.app()).getAll().size());
		assertFalse(image.exists());
		// Deletion removes the issue's images but keeps the downloaded package file.
		assertTrue(download.exists());
		Screens.waitFor("the empty grid", 5000, () -> grid.getChildCount() == 0);
		assertEquals(View.INVISIBLE, cancel.getVisibility());
	}
}
