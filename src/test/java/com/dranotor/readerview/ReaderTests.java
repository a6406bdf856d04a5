/*
 * Static helpers that open issues in PayMagazineActivity the way the program does and drive the
 * reader with timed touches and frames. issueIntent saves the package into the app's source folder
 * under the md5 of its URL and builds the intent's extras from a BookInfo, and freeIssueIntent
 * adds the free-access extras on top. The touch and frame helpers advance Robolectric's main
 * looper, which also moves SystemClock, so gestures carry real timings.
 */
package com.dranotor.readerview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dranotor.page.PageManager;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers for the reader: an issue package fetched from the server stand-in and handed to
 * PayMagazineActivity as the program does, touches with real timing, and frames drawn the way the
 * render loop draws them.
 */
public final class ReaderTests {
	/** Issue 1013 holds one screen of each of the twelve types; its preview is articles 0..1. */
	public static final String ISSUE = "1013";

	private ReaderTests() {
	}

	public static String sourceUrl(String id) {
		return "http://mpp.publisher.example/source/" + id + ".json";
	}

	/**
	 * Downloads the package to source/<id>/download/<md5(url)>, where the program's list screens
	 * put it, and builds the reader's intent from a BookInfo (magazineDetailModel) as they do.
	 */
	public static Intent issueIntent(String id, String beginNum, String endNum) throws Exception {
		String url = sourceUrl(id);
		File dir = new File(PathUtil.getAppDir(RuntimeEnvironment.getApplication(), "/source/") + id + "/download/");
		dir.mkdirs();
		InputStream in = new URL(url).openStream();
		FileOutputStream out = new FileOutputStream(new File(dir, ImageLoader.md5(url)));
		in.transferTo(out);
		out.close();
		in.close();

		// Each value goes through the setter shown, whatever its name: price holds the package
		// URL, pageCount the cover image URL, and category and publisher the begin and end
		// numbers.
		BookInfo info = new BookInfo();
		info.setNameEn(id);
		info.setPrice(url);
		info.setAuthor("风尚志 2025年第3期");
		info.setPageCount("http://mpp.publisher.example/images/cover_" + id + ".jpg");
		info.setCategory(beginNum);
		info.setPublisher(endNum);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMagazineActivity.class);
		// jsonStr carries the package text from loadResource, which the tests parse back with new
		// JSONObject.
		intent.putExtra("jsonStr", ResourceLoader.loadResource(info, RuntimeEnvironment.getApplication()));
		intent.putExtra("magazineDetailModel", info);
		intent.putExtra("magazineTitle", "风尚志");
		return intent;
	}

	/**
	 * The same issue opened through an outside link to a free issue (OTHERACCESS, Price "free"):
	 * no upper limit, starting at article page.
	 */
	public static Intent freeIssueIntent(String id, int page) throws Exception {
		Intent intent = issueIntent(id, "0", "1");
		intent.putExtra("OTHERACCESS", "otherAccess");
		// intentCurrentPage is passed as a string and holds the article index the reader opens at.
		intent.putExtra("intentCurrentPage", String.valueOf(page));
		intent.putExtra("Price", "free");
		return intent;
	}

	/** The reader inside the activity's content view. */
	public static ReaderView readerOf(Activity activity) {
		// Takes the content view's first child as the layout root and that root's first child as
		// the reader; any other layout order fails the cast.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (ReaderView) root.getChildAt(0);
	}

	public static int article(ReaderView view) {
		return view.flipper.currentIndex;
	}

	public static PageManager articleShown(ReaderView view) {
		return view.flipper.pages[view.flipper.currentIndex];
	}

	/** Lets time pass on the main looper (the clock the scrollers read). */
	public static void advance(long ms) {
		// idleFor moves the clock on by ms and runs every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws frames every 20 ms for ms, as the render loop does. */
	public static void frames(View view, long ms) {
		// One bitmap is drawn over for every frame. ms is stepped in twenties and rounded up, so
		// 1000 gives 50 frames and 30 gives 2.
		Bitmap bitmap = Bitmap.createBitmap((int) ReaderView.viewWidth, (int) ReaderView.viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (long t = 0; t < ms; t += 20) {
			advance(20);
			view.draw(canvas);
		}
	}

	/** A finger drag of (dx, dy) over 100 ms from around the middle, then the frames that follow. */
	public static void swipe(View view, float dx, float dy) {
		// Starts half the drag before the centre so the drag is centred: with viewHeight 800 and
		// dy -80, y goes from 440 to 360.
		float x = ReaderView.viewWidth / 2 - dx / 2;
		float y = ReaderView.viewHeight / 2 - dy / 2;
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 10 ms apart, each a tenth further along, make up the 100 ms drag.
		for (int i = 1; i <= 10; i++) {
			advance(10);
			touch(view, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		// The up comes at the end point with no further wait, then a second of frames follows.
		touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
		frames(view, 1000);
	}

	/** A tap at (x, y). */
	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		advance(50);
		touch(view, down, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, long down, int action, float x, float y) {
		// Every event of a gesture shares the down time and takes the current clock as its event
		// time; the event is recycled once dispatchTouchEvent returns.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
