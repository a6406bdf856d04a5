/*
 * Robolectric tests of the reader's screen types. Each opens issue 1013 in PayMagazineActivity
 * through ReaderTests' intents and draws frames into bitmaps, with native graphics so the pixels
 * are real. A RecordingCanvas collects the text and bitmaps each frame drew, and the static
 * helpers below turn that into checks: shows, tilesDrawn and imagesDrawn. Checks that depend on
 * pictures poll with Screens.waitFor, and each poll advances the main looper 20 ms and draws a new
 * frame. Several tests build a PageManager from edited screen JSON to reach edge cases.
 */
package com.dranotor.page;

import static com.dranotor.readerview.ReaderTests.ISSUE;
import static com.dranotor.readerview.ReaderTests.advance;
import static com.dranotor.readerview.ReaderTests.articleShown;
import static com.dranotor.readerview.ReaderTests.readerOf;
import static com.dranotor.readerview.ReaderTests.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dranotor.readerview.ReaderTests;
import com.dranotor.readerview.ReaderView;
import com.dranotor.readerview.RecordingCanvas;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.ui.PayMagazineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each of the twelve screen types of issue 1013 draws its text and its downloaded images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTypesTest {
	/**
	 * Each test sets it, and tearDown drives it through pause, stop and destroy; it stays null if
	 * a test fails before building its activity.
	 */
	ActivityController<PayMagazineActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void everyScreenTypeDrawsItsTextAndImages() throws Exception {
		// setup() runs the activity through create, start, resume and visible; the free-issue
		// intent opens article 0.
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 0)).setup();
		ReaderView reader = readerOf(controller.get());
		JSONObject book = new JSONObject(controller.get().getIntent().getStringExtra("jsonStr"));
		// The package JSON from the intent is walked for every image key, and the loop below
		// starts only once all of those files are in imageFolder, waiting up to 60 s.
		Screens.waitFor("the issue's images", 60000, () -> allImagesIn(book, ReaderView.imageFolder));

		// article, screen, type, a text it shows ("" none), whether it shows a picture
		Object[][] screens = {
				{0, 0, TextCake.class, "卷首语", false},
				{0, 1, TempletOneScreen.class, "封面故事", true},
				{1, 0, ScrollPage.class, "", true},
				{1, 1, TempletTwoScreen.class, "街角", true},
				{1, 2, TempletThreeScreen.class, "一把椅子", true},
				{2, 0, ThreeImagePage.class, "三件单品", true},
				{2, 1, TwoImagePage.class, "两种风格", true},
				{3, 0, HotRectPage.class, "", true},
				{3, 1, LongImagePage.class, "", true},
				{4, 0, PlainPage.class, "自由版式页", true},
				{4, 1, SectionCake.class, "读者来信", true},
		};
		for (Object[] s : screens) {
			// setPageRange(0, -1, n) is how these tests move the reader to article n; the screen
			// is then chosen by setting screenIndex directly.
			reader.setPageRange(0, -1, (Integer) s[0]);
			PageManager article = articleShown(reader);
			article.screenIndex = (Integer) s[1];
			assertEquals(s[2], article.screens[article.screenIndex].getClass());
			String what = s[2] + " " + s[3] + (((Boolean) s[4]) ? " and a picture" : "");
			// contains("") is always true, so rows with an empty text wait only for a picture.
			Screens.waitFor(what, 20000, () -> shows(reader, (String) s[3], (Boolean) s[4]));
		}

		// the web screen loads its page in the off-screen WebView
		reader.setPageRange(0, -1, 5);
		WebCake web = (WebCake) articleShown(reader).screens[0];
		// shows(reader, "", false) is always true and is called only for the frame it draws; the
		// wait ends once the screen holds a WebView.
		Screens.waitFor("the web screen's WebView", 5000, () -> {
			shows(reader, "", false);
			return web.webView != null;
		});
		// ShadowWebView records the last URL passed to loadUrl, so this checks which address the
		// web screen loaded.
		assertEquals("http://mpp.publisher.example/pages/web.html", shadowOf(web.webView).getLastLoadedUrl());

		// left for the article before, the web screen is recycled and its WebView destroyed; back
		// on it, a new WebView loads the page again
		WebView shown = web.webView;
		// Moving to article 4 and drawing a single frame must be enough for the web screen to
		// destroy its WebView.
		reader.setPageRange(0, -1, 4);
		shows(reader, "", false);
		assertTrue("the WebView left behind is destroyed", shadowOf(shown).wasDestroyCalled());
		reader.setPageRange(0, -1, 5);
		Screens.waitFor("a new WebView", 5000, () -> {
			shows(reader, "", false);
			// Comparing against the destroyed view by identity proves that a new WebView was made
			// rather than the old one reused.
			return web.webView != null && web.webView != shown;
		});
		assertEquals("http://mpp.publisher.example/pages/web.html", shadowOf(web.webView).getLastLoadedUrl());
	}

	/**
	 * The long image (article 3, screen 1) is cut into two tiles, each taller than the view: at
	 * the top, in the middle of the first tile (which then covers the view) and after each swipe to
	 * its end, a frame draws the tiles that lie in the view.
	 */
	@Test
	public void theLongImageDrawsItsTilesWhereverItIsScrolled() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 3)).setup();
		ReaderView reader = readerOf(controller.get());
		articleShown(reader).screenIndex = 1;
		LongImagePage page = (LongImagePage) articleShown(reader).screens[1];
		// tilesDrawn counts only loaded tiles, so this waits for the first tile to load and be the
		// only one drawn at offset 0.
		Screens.waitFor("the first tile at the top", 60000, () -> tilesDrawn(reader, page) == 1);
		assertTrue(page.cutImages[0].scaledHeight > ReaderView.viewHeight);

		// A negative offset scrolls the content up. With a 1200 px tile and an 800 px view the
		// offset is -200, which shows tile rows 200 to 1000, all inside the first tile.
		page.scrollOffset = (ReaderView.viewHeight - page.cutImages[0].scaledHeight) / 2;
		assertEquals(1, tilesDrawn(reader, page));
		page.scrollOffset = 0;
		// the end: within a pixel of viewHeight - displayHeight (the page rounds its offset)
		float end = ReaderView.viewHeight - page.displayHeight + 1;
		// At most 20 swipes, each an 80 px upward drag followed by a second of frames; the loop
		// stops as soon as the offset reaches end.
		for (int i = 0; i < 20 && page.scrollOffset > end; i++) {
			swipe(reader, 0, -80);
			// Every offset passed on the way, not just the two ends, must draw some tile.
			assertTrue("tiles drawn at offset " + page.scrollOffset, tilesDrawn(reader, page) > 0);
		}
		assertTrue(page.scrollOffset <= end);
	}

	/**
	 * A frame drawn into a canvas clipped to the view's top half (a redraw of part of the view)
	 * paints nothing below the clip and leaves the canvas's saved states as it found them: the
	 * layered page (at rest, then with its first layer, an image, and its picture-and-text layer
	 * shown), the hot-rect page, a template's text block and the picture-and-text page.
	 */
	@Test
	public void aFrameStaysInsideTheCanvasClip() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 1)).setup();
		ReaderView reader = readerOf(controller.get());
		int w = (int) ReaderView.viewWidth, h = (int) ReaderView.viewHeight;
		// article, screen, layer offset and layer of the layered page (viewHeight: parked below the view)
		for (int[] s : new int[][] {{1, 0, h, 0}, {1, 0, 0, 0}, {1, 0, h / 3, 3}, {3, 0, 0, 0}, {0, 1, 0, 0}, {4, 0, 0, 0}}) {
			reader.setPageRange(0, -1, s[0]);
			articleShown(reader).screenIndex = s[1];
			// Only article 1's layered page takes the offset and layer; the other cases use the
			// screen as it loads.
			if (s[0] == 1) {
				((ScrollPage) articleShown(reader).screens[0]).scrollOffset = s[2];
				((ScrollPage) articleShown(reader).screens[0]).subScreenIndex = s[3];
			}
			// Waits until a frame draws a picture other than the placeholder, so the frame checked
			// below has its images.
			Screens.waitFor("the background of article " + s[0], 60000, () -> shows(reader, "", true));
			// A new ARGB_8888 bitmap is all zeros (transparent), so any pixel drawn below the clip
			// shows up as non-zero.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.clipRect(0, 0, w, h / 2);
			// Taken after clipRect, which does not save; a frame must end with as many saved
			// states as it started with.
			int saves = canvas.getSaveCount();
			reader.draw(canvas);
			assertEquals("saved states after a frame of article " + s[0], saves, canvas.getSaveCount());
			// Covers the rows from h / 2 down, h - h / 2 of them, so an odd height is covered too:
			// with h 801 it checks 401 rows from row 400, just below the 400-row clip.
			int[] below = new int[w * (h - h / 2)];
			bitmap.getPixels(below, 0, w, 0, h / 2, w, h - h / 2);
			for (int pixel : below) {
				assertEquals("pixel below the clip, article " + s[0] + " screen " + s[1] + " layer " + s[3], 0, pixel);
			}
		}
	}

	/** A text screen whose paragraph wraps to more than 500 lines draws, and at its end shows its last line. */
	@Test
	public void aLongTextScreenDrawsToItsEnd() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 0)).setup();
		PageManager article = articleShown(readerOf(controller.get()));
		// Parsing the toString makes a copy, so editing it leaves the loaded screen's data
		// untouched.
		JSONObject json = new JSONObject(article.screens[0].data.toString());
		// 18 × 600 = 10,800 copies of one character, then a different last character and a
		// newline, so the final line can be recognised.
		json.getJSONArray("paragraphs").getJSONObject(1).put("words", "长".repeat(18 * 600) + "末\n");
		TextCake page = new TextCake(article);
		page.load(json);
		page.pageCount = 1;
		Bitmap bitmap = Bitmap.createBitmap((int) ReaderView.viewWidth, (int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888);
		// This first draw comes before contentHeight is read for the scroll below.
		page.draw(new Canvas(bitmap), 0, 0, new Paint());
		// A scrollY of viewHeight - contentHeight puts the content's bottom at the view's bottom:
		// 800 - 20000 gives -19200.
		page.scrollY = ReaderView.viewHeight - page.contentHeight;
		RecordingCanvas canvas = new RecordingCanvas(bitmap);
		page.draw(canvas, 0, 0, new Paint());
		assertTrue(canvas.text.toString(), canvas.text.toString().contains("长末"));
	}

	/**
	 * Screens whose data lacks a key (a template's title, alignment, image or text, the hot-rect
	 * list, a hot rect's key) load through the engine, draw to their page number, take a touch,
	 * tell their scroll edges and recycle.
	 */
	@Test
	public void screensLackingAKeyStillWork() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 0)).setup();
		JSONArray articles = new JSONObject(controller.get().getIntent().getStringExtra("jsonStr")).getJSONArray("articles");
		// This copy's first hot rect loses "key", while the original loses its whole "hotRects"
		// list in the cases below.
		JSONObject keyless = new JSONObject(screenOf(articles, 3, 0).toString());
		keyless.getJSONArray("hotRects").getJSONObject(0).remove("key");
		JSONArray screens = new JSONArray();
		// article, screen, the key it lacks
		Object[][] cases = {{0, 1, "title"}, {1, 1, "content"}, {1, 2, "image"}, {2, 0, "content3"},
				{2, 1, "titleAlignment"}, {3, 0, "hotRects"}};
		for (Object[] c : cases) {
			JSONObject screen = screenOf(articles, (Integer) c[0], (Integer) c[1]);
			screen.remove((String) c[2]);
			screens.put(screen);
		}
		screens.put(keyless);
		// A separate PageManager, built on the shown article's host, loads the seven edited
		// screens apart from the reader's own articles.
		PageManager article = new PageManager(articleShown(readerOf(controller.get())).host);
		article.loadScreens(new JSONObject().put("screens", screens));
		long now = SystemClock.uptimeMillis();
		for (BasePage screen : article.screens) {
			RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
					(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
			screen.draw(canvas, 0, 0, new Paint());
			// Each screen must draw its page number as (pageIndex + 1)_pageCount, such as 3_7 for
			// pageIndex 2 and pageCount 7.
			assertTrue(screen.getClass() + " " + canvas.text,
					canvas.text.toString().contains((screen.pageIndex + 1) + "_" + screen.pageCount));
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				// A down and then an up at (100, 100) with the same times, which makes a tap of no
				// duration.
				screen.onTouch(MotionEvent.obtain(now, now, action, 100, 100, 0));
			}
			// Return values are ignored; these calls and recycle only need to complete without
			// throwing.
			screen.isAtTop(100, 100);
			screen.isAtBottom(100, 100);
			screen.recycle();
		}
	}

	/**
	 * A waterfall screen shorter than the view, with a component of a type it does not show,
	 * draws the rest, and an upward drag leaves its content at the top.
	 */
	@Test
	public void aShortWaterfallScreenDrawsAndStaysAtItsTop() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 4)).setup();
		JSONArray articles = new JSONObject(controller.get().getIntent().getStringExtra("jsonStr")).getJSONArray("articles");
		JSONObject json = screenOf(articles, 4, 1);
		// The url is removed, and the components become a title, a video this screen type does not
		// show, and a content text.
		json.remove("url");
		json.put("components", new JSONArray("[{'type': 'title', 'text': '读者来信'}, {'type': 'video', 'video': 'v.mp4'},"
				+ " {'type': 'content', 'text': '感谢来信！'}]"));
		PageManager article = new PageManager(articleShown(readerOf(controller.get())).host);
		article.loadScreens(new JSONObject().put("screens", new JSONArray().put(json)));
		SectionCake page = (SectionCake) article.screens[0];
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
				(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
		page.draw(canvas, 0, 0, new Paint());
		// The content that comes after the skipped video must still be drawn.
		assertTrue(canvas.text.toString(), canvas.text.toString().contains("感谢来信"));

		long down = SystemClock.uptimeMillis();
		// y goes 300, 250, 200, so the finger moves 100 px up.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 200},
				{MotionEvent.ACTION_UP, 200}};
		for (int[] m : moves) {
			// Each event comes 20 ms after the one before on the looper clock, so the events carry
			// increasing times.
			ReaderTests.advance(20);
			article.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), m[0], 160, m[1], 0));
		}
		// A delta of 0: content shorter than the view must not move at all.
		assertEquals("content offset after an upward drag", 0, page.scrollY, 0);
	}

	/** A waterfall image taller than the view is drawn while it covers the view. */
	@Test
	public void aTallWaterfallImageIsDrawnWhileItCoversTheView() throws Exception {
		controller = Robolectric.buildActivity(PayMagazineActivity.class, ReaderTests.freeIssueIntent(ISSUE, 4)).setup();
		JSONArray articles = new JSONObject(controller.get().getIntent().getStringExtra("jsonStr")).getJSONArray("articles");
		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		tall.eraseColor(0xff336699);
		// A 100 × 400 image of one colour, saved as PNG data under the package's name plus "x",
		// one of the two names allImagesIn accepts.
		try (FileOutputStream out = new FileOutputStream(new File(ReaderView.imageFolder, "tall.jpgx"))) {
			tall.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		JSONObject json = screenOf(articles, 4, 1);
		json.put("components", new JSONArray("[{'type': 'image', 'image': 'tall.jpg', 'w': 100, 'h': 400}]"));
		PageManager article = new PageManager(articleShown(readerOf(controller.get())).host);
		article.loadScreens(new JSONObject().put("screens", new JSONArray().put(json)));
		SectionCake page = (SectionCake) article.screens[0];
		// imagesDrawn leaves out the placeholder, so 1 means the decoded image was drawn.
		Screens.waitFor("the tall image at the top", 10000, () -> imagesDrawn(page) == 1);
		// Scrolled 200 px up, the image must still reach past the view's bottom before the draw is
		// counted.
		page.scrollY = -200;
		assertTrue(page.components[0].getHeight() + 80 - 200 > ReaderView.viewHeight);
		assertEquals("images drawn with the image covering the view", 1, imagesDrawn(page));
	}

	/** Draws the page; the number of pictures other than the placeholder drawn. */
	static int imagesDrawn(BasePage page) {
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
				(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
		page.draw(canvas, 0, 0, new Paint());
		int drawn = 0;
		// Compared by reference with ImageLoader.placeholder; every other recorded bitmap counts.
		for (Bitmap b : canvas.bitmaps) {
			drawn += b != ImageLoader.placeholder ? 1 : 0;
		}
		return drawn;
	}

	/**
	 * Returns the object stored in articles, not a copy, so edits through it change the array.
	 */
	static JSONObject screenOf(JSONArray articles, int article, int screen) throws Exception {
		return articles.getJSONObject(article).getJSONArray("screens").getJSONObject(screen);
	}

	/** Draws a frame; the number of the page's tiles drawn in it. */
	static int tilesDrawn(ReaderView reader, LongImagePage page) {
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
				(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
		reader.draw(canvas);
		int drawn = 0;
		// A tile counts only if its bitmap is loaded and the frame drew that very bitmap.
		for (PageTile tile : page.cutImages) {
			drawn += tile.bitmap != null && canvas.bitmaps.contains(tile.bitmap) ? 1 : 0;
		}
		return drawn;
	}

	/** Draws a frame and tells whether it held the text and a picture other than the placeholder. */
	static boolean shows(ReaderView reader, String text, boolean picture) {
		// Each call first lets 20 ms pass, so polling through waitFor moves the looper clock on.
		advance(20);
		RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap((int) ReaderView.viewWidth,
				(int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888));
		reader.draw(canvas);
		boolean pictureShown = false;
		for (Bitmap b : canvas.bitmaps) {
			pictureShown |= b != ImageLoader.placeholder;
		}
		// An empty text always matches, and with picture false any frame passes.
		return canvas.text.toString().contains(text) && (pictureShown || !picture);
	}

	/** Every image the package names is in the folder, under its own name or with the "x" suffix. */
	static boolean allImagesIn(Object json, String dir) {
		// Walks arrays and objects recursively; any other value passes.
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++) {
				if (!allImagesIn(array.opt(i), dir)) {
					return false;
				}
			}
		} else if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.opt(key);
				// Keys image, image1 to image3, bgImage, scaleImage and cutImage hold file names,
				// and each name is trimmed first: " a.jpg" passes if a.jpgx or a.jpg is in dir.
				if (key.matches("image[123]?|bgImage|scaleImage|cutImage")) {
					String name = ((String) value).trim();
					if (!new File(dir, name + "x").exists() && !new File(dir, name).exists()) {
						return false;
					}
				} else if (!key.equals("catalog") && !allImagesIn(value, dir)) {
					return false;
				}
			}
		}
		return true;
	}
}
