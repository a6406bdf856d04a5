/*
 * Runs the reader inside PayMagazineActivity under Robolectric with native graphics, then swipes
 * it and draws frames onto a RecordingCanvas to check which text and bitmaps appear. open builds
 * the activity and keeps its controller so that tearDown can run it down after every test. Checks
 * on pictures poll the reader's image folder through Screens.waitFor, which runs the main looper
 * while download threads work. The reading-time test goes offline so that reports stay in
 * BaseApplication.behaviorList, where seconds and reported look them up.
 */
package com.dranotor.readerview;

import static com.dranotor.readerview.ReaderTests.ISSUE;
import static com.dranotor.readerview.ReaderTests.article;
import static com.dranotor.readerview.ReaderTests.articleShown;
import static com.dranotor.readerview.ReaderTests.readerOf;
import static com.dranotor.readerview.ReaderTests.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;

import com.dranotor.page.ImageLoader;
import com.dranotor.page.PageManager;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reader as PayMagazineActivity runs it, on issue 1013 from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderViewTest {
	/**
	 * The activity of the current test; it stays null until open is called, so tearDown skips a
	 * test that never opened one.
	 */
	ActivityController<PayMagazineActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			// Pause, stop and destroy run in lifecycle order, so the activity's own shutdown work
			// runs before the next test builds another one.
			controller.pause().stop().destroy();
		}
	}

	ReaderView open(android.content.Intent intent) {
		// setup takes the activity through create, start, resume and visible, so the reader is
		// laid out before its size is checked.
		controller = Robolectric.buildActivity(PayMagazineActivity.class, intent).setup();
		return readerOf(controller.get());
	}

	@Test
	public void opensTheFirstArticleFullScreenAndFetchesItsImages() throws Exception {
		ReaderView reader = open(ReaderTests.issueIntent(ISSUE, "0", "1"));

		View root = (View) reader.getParent();
		assertTrue(reader.getWidth() > 0);
		assertEquals(root.getWidth(), reader.getWidth());
		assertEquals(root.getHeight(), reader.getHeight());
		assertEquals(6, reader.flipper.pages.length);
		assertEquals(0, article(reader));
		assertEquals(0, articleShown(reader).screenIndex);
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		reader.draw(canvas);
		assertTrue(canvas.text.toString(), canvas.text.toString().contains("卷首语"));

		// templetOne's picture: fitted by the server (serverPic) and halved for the first frames
		File full = new File(ReaderView.imageFolder, "tpl_a.jpgx");
		File thumb = new File(ReaderView.imageFolder, "f_tpl_a.jpgx");
		// Both files carry an x after the picture name, and the thumbnail adds an f_ prefix.
		// Downloads run on worker threads, hence the 20 s wait.
		Screens.waitFor("tpl_a.jpg in the image folder", 20000, () -> full.exists() && thumb.exists());
		// imageFolder is static on ReaderView and ends in the opened issue's folder.
		assertTrue(ReaderView.imageFolder.endsWith("/source/" + ISSUE + "/image/"));
	}

	/**
	 * Article 0 of the package gets a screen of a type this reader does not know, a picture the
	 * server does not have and a screen without the picture sizes the download asks for; after it
	 * comes an article without screens. The reader shows a blank page for each, and the pictures
	 * of the later articles still arrive.
	 */
	@Test
	public void screensAndPicturesTheReaderCannotHaveHoldUpNothingElse() throws Exception {
		Intent intent = ReaderTests.freeIssueIntent(ISSUE, 0);
		JSONObject book = new JSONObject(intent.getStringExtra("jsonStr"));
		JSONArray articles = book.getJSONArray("articles");
		JSONArray screens = articles.getJSONObject(0).getJSONArray("screens");
		// cover is screen 1 of article 0, pointed at a picture name the server lacks.
		JSONObject cover = screens.getJSONObject(1).put("image", "tpl_gone.jpg");
		// The toString round trip copies screen 1 of article 1, so removing imageW leaves article
		// 1's own screen untouched.
		JSONObject sizeless = new JSONObject(articles.getJSONObject(1).getJSONArray("screens").getJSONObject(1).toString());
		sizeless.remove("imageW");
		// Article 0's screens become its old screen 0, an unknown videoScreen, the cover and the
		// sizeless copy, at indices 0 to 3.
		articles.getJSONObject(0).put("screens", new JSONArray().put(screens.get(0))
				.put(new JSONObject().put("type", "videoScreen")).put(cover).put(sizeless));
		// An article with an empty screens array goes in at position 1, which pushes the old
		// article 1 to position 2.
		JSONArray edited = new JSONArray().put(articles.get(0)).put(new JSONObject().put("screens", new JSONArray()));
		for (int i = 1; i < articles.length(); i++) {
			edited.put(articles.get(i));
		}
		intent.putExtra("jsonStr", book.put("articles", edited).toString());
		// an image folder of its own, which no other test fills
		BookInfo info = (BookInfo) intent.getSerializableExtra("magazineDetailModel");
		info.setNameEn(ISSUE + "e");
		intent.putExtra("magazineDetailModel", info);
		ReaderView reader = open(intent);

		// A negative dy swipes up to the next screen. Screen 1 is the unknown type, which still
		// counts as a screen.
		swipe(reader, 0, -200);
		assertEquals(1, articleShown(reader).screenIndex);
		swipe(reader, 0, -200);
		assertEquals(2, articleShown(reader).screenIndex);
		// Screen 2 is the cover with its missing picture, and its text is still drawn.
		assertTrue(frame(reader).text.toString().contains("封面故事"));
		// A negative dx moves to the next article: first the empty article 1, then article 2.
		swipe(reader, -200, 0);
		assertEquals(1, article(reader));
		swipe(reader, -200, 0);
		assertEquals(2, article(reader));

		// This picture belongs to article 2 and must still arrive after the earlier screens
		// failed.
		File later = new File(ReaderView.imageFolder, "layer_bg.jpgx");
		Screens.waitFor("layer_bg.jpg of article 2", 20000, later::exists);
	}

	/**
	 * A picture is drawn from its thumbnail, whose file is closed once read; a thumbnail that does
	 * not decode (here one cut off empty) gives way to the full picture.
	 */
	@Test
	public void aPictureIsDrawnFromItsThumbnailOrElseItsFullImage() throws Exception {
		ReaderView reader = open(ReaderTests.freeIssueIntent(ISSUE, 0));
		File thumb = new File(ReaderView.imageFolder, "f_tpl_a.jpgx");
		File next = new File(ReaderView.imageFolder, "layer_bg.jpgx");
		Screens.waitFor("tpl_a.jpg and the next article's first picture", 20000, () -> thumb.exists() && next.exists());
		PageManager article = articleShown(reader);
		// Setting screenIndex directly shows tpl_a's screen without a swipe.
		article.screenIndex = 1;
		Screens.waitFor("the thumbnail of tpl_a.jpg", 5000, () -> drawsPicture(reader));
		// Once decoded, the thumbnail must not be held open by any descriptor of this process.
		assertEquals(0, openFiles(thumb));

		// The bytes are saved so the finally block can restore the thumbnail, because other tests
		// read the same folder.
		byte[] saved = Files.readAllBytes(thumb.toPath());
		// Recycling the screen makes it load its picture again. The zero-byte file written next
		// cannot decode, so only the full picture can replace the placeholder.
		article.screens[1].recycle();
		new FileOutputStream(thumb).close();
		try {
			Screens.waitFor("the full tpl_a.jpg", 5000, () -> drawsPicture(reader));
		} finally {
			Files.write(thumb.toPath(), saved);
		}
	}

	/** A frame drawn as the render loop draws it. */
	static RecordingCanvas frame(ReaderView reader) {
		// The bitmap takes the reader's static view size, truncated to int.
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
				(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
		reader.draw(canvas);
		return canvas;
	}

	/** Whether a frame shows a picture other than the placeholder. */
	static boolean drawsPicture(ReaderView reader) {
		for (Bitmap b : frame(reader).bitmaps) {
			if (b != ImageLoader.placeholder) {
				return true;
			}
		}
		return false;
	}

	/** How many of this process's open files are the given file. */
	static int openFiles(File file) throws Exception {
		int n = 0;
		// Every entry in /proc/self/fd is a symbolic link to the path opened, so this is
		// Linux-only. toRealPath resolves the file's own links so that the two paths compare
		// equal.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return n;
	}

	@Test
	public void horizontalSwipesChangeArticleVerticalSwipesChangeScreen() throws Exception {
		ReaderView reader = open(ReaderTests.freeIssueIntent(ISSUE, 0));

		// Within article 0, dy -200 goes to screen 1 and leaves the article unchanged.
		swipe(reader, 0, -200);
		assertEquals(0, article(reader));
		assertEquals(1, articleShown(reader).screenIndex);

		// Article 1 opens at its screen 0.
		swipe(reader, -200, 0);
		assertEquals(1, article(reader));
		assertEquals(0, articleShown(reader).screenIndex);

		// Going back to article 0 restores the screen it was left on, screen 1.
		swipe(reader, 200, 0);
		assertEquals(0, article(reader));
		assertEquals(1, articleShown(reader).screenIndex);

		// the first article cannot be left to the right: the drag springs back
		swipe(reader, 200, 0);
		assertEquals(0, article(reader));
	}

	@Test
	public void readingTimeIsReportedPerArticleAndScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// offline, the reports stay in the list to be sent later
		shadowOf(cm).setActiveNetworkInfo(null);
		// The list is cleared so that only this test's reports are counted.
		BaseApplication.behaviorList.clear();
		ReaderView reader = open(ReaderTests.freeIssueIntent(ISSUE, 0));

		// the reading clock is the wall clock: only stays of 2 s or more are reported
		Thread.sleep(2100);
		swipe(reader, 0, -200);
		Thread.sleep(2100);
		swipe(reader, -200, 0);

		// The item id is the screen index as text and the page id is the article index; an empty
		// item is the article as a whole.
		assertTrue(reported("0", "0"));	// screen 0 of article 0
		assertTrue(reported("", "0"));	// article 0 as a whole
		assertTrue(reported("1", "0"));	// article 0 left on its screen 1
		// screen 1's time starts when it comes into view: screen 0's 2 s are not in it
		assertTrue(seconds("1", "0") + " s on screen 1 of " + seconds("", "0"), seconds("1", "0") <= seconds("", "0") - 2);
	}

	/** A reading report for the issue with the given item (screen) and page (article) ids. */
	static boolean reported(String item, String page) {
		// A value of -1 from seconds (no record) counts as not reported.
		return seconds(item, page) >= 2;
	}

	/** The most seconds reported for the issue with the given item and page ids; -1 for none. */
	static int seconds(String item, String page) {
		// The issue is matched by getColor, the item by getDate and the page by getSummary, and
		// the seconds are parsed from getUrl. Math.max keeps the longest stay when the same screen
		// is reported more than once.
		int most = -1;
		for (Object o : BaseApplication.behaviorList) {
			ExtraInfo info = ((BehaviorRecord) o).getInfo();
			if (ISSUE.equals(info.getColor()) && item.equals(info.getDate()) && page.equals(info.getSummary())) {
				most = Math.max(most, Integer.parseInt(info.getUrl()));
			}
		}
		return most;
	}
}
