/*
 * Keeps the reader's sizes and folders in static fields that setContent and setImageDownloadFolder
 * fill, and drives the PageFlipper and ResourceDownloader that load() builds. The expected order
 * is setContent, then load, then setDefaultBitmaps, setImageDownloadFolder and the listener
 * setters, since those use flipper or downloader directly. Frames come from render(), either on
 * the surface through redraw or through onDraw. render, setPageRange, getScreenshot, release and
 * touch handling all hold the view's lock, and invalidate and postInvalidate bump dirtyCount to
 * ask for a frame.
 */
package com.dranotor.readerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranotor.listener.ArticleBackSpringListener;
import com.dranotor.listener.ReaderListener;
import com.dranotor.listener.TouchHotRectListener;
import com.dranotor.page.ImageLoader;
import com.dranotor.page.PageFlipper;
import com.dranotor.page.ResourceDownloader;
import com.dranotor.page.ScrollLoop;

import java.io.File;

import org.json.JSONObject;

/**
 * Shows an issue package: articles side by side (horizontal swipes), each a column of screens
 * (vertical swipes). While the surface is up, a ScrollLoop thread redraws it whenever the page
 * engine has marked it dirty; without a surface the view draws through onDraw. The sizes and
 * folders that the engine reads are static, so one reader is open at a time.
 */
public class ReaderView extends SurfaceView implements SurfaceHolder.Callback
{
	public static float viewWidth;
	public static float viewHeight;
	public static float screenWidth;
	/** The design canvas of the package: cake coordinates are given in it. */
	public static float contentWidth;
	public static float contentHeight;
	/** The width that the package's "video" images are made for. */
	public static float baseWidth;
	public static String imageFolder;
	public static String cacheDir;
	/** False: image files carry the "x" suffix that ResourceDownloader gives them. */
	public static boolean enabled = false;
	/** True while a screenshot is drawn: page numbers and arrows are left out. */
	public static boolean capturing = false;

	/**
	 * True from surfaceCreated until surfaceDestroyed or release; while it is true, postInvalidate
	 * skips the view's own invalidate path.
	 */
	public volatile boolean surfaceReady;
	/**
	 * Only ever incremented here; each increment asks for another frame.
	 */
	public volatile int dirtyCount;
	/**
	 * Set by load() and cleared by release(); while it is false, render draws nothing and touches
	 * are refused.
	 */
	public volatile boolean contentLoaded;
	public PageIndicator pageIndicator;

	/**
	 * The package JSON stored by setContent and read by load().
	 */
	JSONObject book;
	PageFlipper flipper;
	ResourceDownloader downloader;
	Thread loop;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * The range stored by setPageRange, so that it survives until load() builds the flipper; a
	 * last of -1 is passed on unchanged.
	 */
	int firstIndex = 0;
	int lastIndex = -1;
	int currentIndex = 0;

	public ReaderView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
		pageIndicator = new PageIndicator(this);
	}

	/**
	 * Draws one frame on the surface; ScrollLoop calls it on its own thread.
	 */
	public static void redraw(ReaderView view)
	{
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null when the surface cannot be drawn, and that frame is then
		// skipped.
		if (canvas == null)
			return;
		try
		{
			view.render(canvas);
		}
		finally
		{
			// Posting in finally unlocks the surface even if rendering throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Advances the running swipe animations by one step and draws the frame.
	 */
	synchronized void render(Canvas canvas)
	{
		if (!contentLoaded)
			return;
		// The flipper advances its animations before drawing, so each frame shows the new
		// positions.
		flipper.computeScroll();
		canvas.drawColor(Color.WHITE);
		flipper.drawPages(canvas, paint);
		// The indicator is drawn last, over the pages.
		pageIndicator.draw(canvas, flipper.pages.length);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		render(canvas);
	}

	/**
	 * Sets the reader's size (the screen's) and the issue package to show on load(). The package
	 * may give its design canvas; 640 x 960 otherwise.
	 */
	public void setContent(int width, int height, JSONObject book)
	{
		viewWidth = width;
		viewHeight = height;
		screenWidth = width;
		// With no keys in the package, contentWidth is 640 and baseWidth follows it; a 1080 wide
		// screen then scales design units by 1.6875.
		contentWidth = (float) book.optDouble("contentWidth", 640);
		contentHeight = (float) book.optDouble("contentHeight", 960);
		baseWidth = (float) book.optDouble("baseWidth", contentWidth);
		this.book = book;
	}

	/**
	 * Builds the articles and screens of the package. Must run on the UI thread (web screens make
	 * their handler here).
	 */
	public synchronized void load()
	{
		flipper = new PageFlipper(this);
		flipper.loadArticles(book);
		downloader = new ResourceDownloader();
		downloader.setBook(book);
		downloader.setViewSize(viewWidth, viewHeight);
		contentLoaded = true;
		// Applies any range stored by setPageRange calls made before load to the new flipper and
		// downloader.
		setPageRange(firstIndex, lastIndex, currentIndex);
		dirtyCount++;
	}

	/**
	 * Lets the reader reach only the articles first..last (last -1: up to the end) and opens
	 * article current at its first screen unless it is already shown. Before load() the values
	 * are kept for it. Any thread may call it.
	 */
	public synchronized void setPageRange(int first, int last, int current)
	{
		firstIndex = first;
		lastIndex = last;
		currentIndex = current;
		if (flipper == null)
			return;
		flipper.firstIndex = first;
		flipper.lastIndex = last;
		// Only a change of article resets the page and shows the indicator; repeating the current
		// index just updates the range and the download target.
		if (flipper.currentIndex != current)
		{
			flipper.currentIndex = current;
			flipper.resetCurrentPage();
			pageIndicator.setCurrentPage(current);
		}
		downloader.setTarget(current);
	}

	/**
	 * The placeholder shown until an image is loaded, the tile behind the edges of the issue and
	 * the logo drawn on it.
	 */
	public void setDefaultBitmaps(Bitmap placeholder, Bitmap tile, Bitmap edge)
	{
		// placeholder is static and shared by every page that draws it; LongImagePage shows it
		// until its image file exists. flipper must already exist, so call this after load().
		ImageLoader.placeholder = placeholder;
		flipper.tileBitmap = tile;
		flipper.edgeBitmap = edge;
		postInvalidate();
	}

	/**
	 * The folder that the package's images are downloaded to and read from; the download starts
	 * here.
	 */
	public void setImageDownloadFolder(String dir)
	{
		// imageFolder and cacheDir both point at dir, and downloader must already exist, so this
		// runs after load().
		new File(dir).mkdirs();
		imageFolder = dir;
		cacheDir = dir;
		downloader.setCacheDir(dir);
		// Starting last means the downloader already has the book, the view size, the target and
		// the folder.
		downloader.start();
	}

	public void setListener(ReaderListener listener)
	{
		flipper.listener = listener;
	}

	public void setArticleBackSpringListenerListener(ArticleBackSpringListener listener)
	{
		flipper.pageListener = listener;
	}

	public void setTouchHotRectListener(TouchHotRectListener listener)
	{
		flipper.linkListener = listener;
	}

	/**
	 * The page as shown, without page numbers and arrows.
	 */
	public synchronized Bitmap getScreenshot()
	{
		// The size is truncated to whole pixels. No computeScroll step runs, so the screenshot
		// shows the current positions without advancing any animation.
		Bitmap bitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		capturing = true;
		try
		{
			flipper.drawPages(canvas, paint);
		}
		finally
		{
			capturing = false;
		}
		return bitmap;
	}

	/**
	 * Stops drawing and downloading and frees the pages' images.
	 */
	public synchronized void release()
	{
		// Clearing contentLoaded first, under the same lock as render, makes rendering and touch
		// handling stop before the images are recycled.
		contentLoaded = false;
		surfaceReady = false;
		if (downloader != null)
			downloader.stop();
		if (flipper != null)
			flipper.recycleAll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Checked before taking the lock, so touches before load or after release are refused
		// without waiting for a frame to finish.
		if (!contentLoaded)
			return false;
		synchronized (this)
		{
			return flipper.onTouchEvent(event);
		}
	}

	/**
	 * Marks the reader for another frame; ScrollLoop picks the mark up.
	 */
	@Override
	public void invalidate()
	{
		dirtyCount++;
		super.invalidate();
	}

	/**
	 * Marks the reader for another frame from any thread. Without a surface the view's own
	 * invalidate path draws it.
	 */
	@Override
	public void postInvalidate()
	{
		dirtyCount++;
		if (!surfaceReady)
			super.postInvalidate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		dirtyCount++;
		// Each surface gets a new loop thread, and surfaceReady is set before it starts.
		loop = new Thread(new ScrollLoop(this));
		loop.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// A size change only asks for a redraw; the static sizes keep the values setContent gave.
		dirtyCount++;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The loop ends on its own; its last frame must be done before the surface goes.
		surfaceReady = false;
		try
		{
			// This callback blocks its thread until the loop thread has ended.
			loop.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
