/*
 * Draws an inline page image from the shared BitmapCache. Until the cache holds the bitmap, a
 * placeholder is fitted into the box and another frame is requested. Once the bitmap is loaded, it
 * is stretched to the view width less 30 pixels on each side, and its recorded size feeds
 * scaledHeight.
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dranotor.readerview.ReaderView;

public class ImageItem {

	public String fileName;
	ReaderView reader;
	public static BitmapCache cache;
	static BitmapFactory.Options decodeOptions;
	public int bitmapWidth, bitmapHeight;

	public ImageItem(String fileName, ReaderView reader) {
		this.fileName = fileName;
		this.reader = reader;
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPurgeable = true;
		}

		// The first ImageItem creates the cache, which starts its loader thread; every later item
		// shares it.
		if (cache == null) {
			cache = new BitmapCache();
		}
	}

	public int scaledHeight() {
		// With view width 1080 and a 400×300 bitmap, this gives 1020 / 400 × 300 = 765. Before a
		// loaded draw both sizes are 0, the float result is NaN, and the int cast yields 0.
		return (int) ((((ReaderView.viewWidth - (30 * 2)) / (1f * bitmapWidth)) * 1f) * bitmapHeight);
	}

	public void draw(Canvas canvas, float left, float top, float contentWidth, float contentheight, Paint bitmapPaint) {
		try {
			Bitmap bitmap = cache.get(fileName);
			if (bitmap == null) {
				// get returns null while the file is only queued, so a redraw is requested to pick
				// up the bitmap once the loader thread has decoded it.
				reader.postInvalidate();
				drawFitted(canvas, left, top, contentWidth, contentheight, bitmapPaint, ImageLoader.placeholder);
			} else {
				bitmapHeight = bitmap.getHeight();
				bitmapWidth = bitmap.getWidth();
				drawScaled(canvas, left, top, bitmapPaint, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * draw a placeholder image filling up available space but keeping it
	 * proportion
	 */
	public void drawFitted(Canvas canvas, float left, float top, float contentWidth, float contentheight, Paint bitmapPaint, Bitmap bitmap) {

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		// An oversize placeholder becomes a square as big as the shorter box side: in a 150×300
		// box it is drawn 150×150, centred 75 down.
		if (width > contentWidth || height > contentheight) {
			if (contentWidth > contentheight) {
				height = contentheight;
			} else {
				height = contentWidth;
			}
			width = height;
		}

		float x = (contentWidth - width) / 2;
		float y = (contentheight - height) / 2;
		RectF dest = new RectF(left + x, top + y, left + x + width, top + y + height);
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dest, bitmapPaint);
	}

	public void drawScaled(Canvas canvas, float x, float y, Paint bitmapPaint, Bitmap bitmap) {
		RectF dest = new RectF(30 + x, y, (30 + x) + scaledWidth(), y + scaledHeight());
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dest, bitmapPaint);
	}

	public int scaledWidth() {
		// The bitmap width cancels out, so the result is about viewWidth - 60 for any bitmap.
		return (int) ((((ReaderView.viewWidth - (30 * 2)) / (1f * bitmapWidth)) * 1f) * bitmapWidth);
	}
}
