/*
 * Checks the menu that PayMagazineActivity shows on a tap at the reader's centre, while reading
 * ISSUE through the preview intent. setUp builds a fresh activity for every test and resets the
 * toast shadow, so texts shown while opening the issue cannot satisfy a later check. tearDown
 * takes the activity down through pause, stop and destroy. menu() is the shared path: tap, confirm
 * contentsPopup is showing, then click a button inside it. Each test then follows the activity,
 * popup or toast that the click produced.
 */
package com.telterix.richmedia.ui;

import static com.dranotor.readerview.ReaderTests.ISSUE;
import static com.dranotor.readerview.ReaderTests.article;
import static com.dranotor.readerview.ReaderTests.readerOf;
import static com.dranotor.readerview.ReaderTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bookshelf.ui.R;
import com.dranotor.readerview.ReaderTests;
import com.dranotor.readerview.ReaderView;
import com.tencent.mm.sdk.openapi.b;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's menu: a tap shows it with the screenshot button; 返回, 目录 (Catalogue), the
 * screenshot and the WeChat share, on the preview of issue 1013.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest {
	ActivityController<PayMagazineActivity> controller;
	PayMagazineActivity activity;
	ReaderView reader;

	@Before
	public void setUp() throws Exception {
		// The two string arguments match those ReaderPreviewTest uses for the preview that covers
		// articles 0 and 1.
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.issueIntent(ISSUE, "0", "1")).setup();
		activity = controller.get();
		reader = readerOf(activity);
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	void menu(int id) {
		tap(reader, ReaderView.viewWidth / 2, ReaderView.viewHeight / 2);
		assertTrue(activity.contentsPopup.isShowing());
		// Buttons are looked up in the popup's own content view.
		activity.contentsPopup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void aTapShowsTheMenuAndTheScreenshotButtonAndBackCloses() {
		tap(reader, ReaderView.viewWidth / 2, ReaderView.viewHeight / 2);
		assertTrue(activity.contentsPopup.isShowing());
		assertEquals(View.VISIBLE, activity.screenshotButton.getVisibility());

		activity.contentsPopup.getContentView().findViewById(R.id.btn_fanhui).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contentsJumpInsideThePreviewAndRefuseLockedItems() {
		menu(R.id.btn_contents);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Catalogue.class.getName(), started.intent.getComponent().getClassName());
		// Catalogue receives the path of a JSON file rather than the data itself, and that file
		// must exist when the screen opens.
		assertTrue(new File(started.intent.getStringExtra("json")).exists());
		Catalogue catalogue = Robolectric.buildActivity(Catalogue.class, started.intent).setup().get();
		ListView list = (ListView) catalogue.findViewById(R.id.catelogue_list);
		// There are six entries; entry 4 lies beyond the preview and entry 1 inside it.
		assertEquals(6, list.getAdapter().getCount());

		View locked = list.getAdapter().getView(4, null, list);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.catalogue_lock).getVisibility());
		// Clicking a locked entry only shows a toast; the catalogue stays open and returns
		// nothing.
		list.performItemClick(locked, 4, 4);
		assertEquals("免费阅读完毕，请购买杂志", ShadowToast.getTextOfLatestToast());
		assertFalse(catalogue.isFinishing());

		View open = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, open.findViewById(R.id.catalogue_lock).getVisibility());
		list.performItemClick(open, 1, 1);
		assertTrue(catalogue.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());
		Intent result = shadowOf(catalogue).getResultIntent();
		// The result is handed back by hand because Robolectric does not route results between
		// separately built activities; after it, the reader shows article 1.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals(1, article(reader));
	}

	@Test
	public void theScreenshotIsSavedAsJpegAndAnnounced() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The directory is created first so the screenshot can be written there and then listed.
		downloads.mkdirs();
		tap(reader, ReaderView.viewWidth / 2, ReaderView.viewHeight / 2);
		activity.screenshotButton.performClick();

		assertEquals("已将图片保存到手机图库中", ShadowToast.getTextOfLatestToast());
		File[] saved = downloads.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		FileInputStream in = new FileInputStream(saved[0]);
		// A JPEG file starts with the bytes FF D8, so these two reads check the format and not
		// just the .jpg name.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
	}

	@Test
	public void sharingWithoutWeChatSaysItIsNotInstalled() {
		menu(R.id.btn_share);
		// The share choices appear in a second popup, found as the application's latest one.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.btn_friend).performClick();
		assertEquals("没有安装微信无法分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingWithWeChatHandsItTheScreenshotOnce() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering a package under WeChat's name lets the share go ahead instead of showing the
		// not-installed toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		// Cleared so entries from earlier tests do not add to the expected count of one.
		b.handed.clear();
		menu(R.id.btn_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_lion).performClick();
		assertEquals(1, b.handed.size());
		assertEquals(1, b.handed.get(0).c_3);
	}
}
