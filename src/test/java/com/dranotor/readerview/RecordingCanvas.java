/*
 * Wraps a bitmap-backed Canvas so that each text draw appends exactly the drawn range to text and
 * each bitmap draw adds its bitmap to bitmaps, then passes the call to Canvas so the pixels are
 * still drawn. Both records only grow, so tests draw each frame on a fresh canvas to see just that
 * frame.
 */
package com.dranotor.readerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that also notes the text and the bitmaps drawn on it.
 */
public class RecordingCanvas extends Canvas {
	/**
	 * Draws are appended without separators, so a contains check can match across two adjacent
	 * pieces of text.
	 */
	public final StringBuilder text = new StringBuilder();
	/**
	 * A bitmap is added once per draw, duplicates included. Tests compare the entries by identity.
	 */
	public final List<Bitmap> bitmaps = new ArrayList<>();

	public RecordingCanvas(Bitmap bitmap) {
		super(bitmap);
	}

	@Override
	public void drawText(String s, float x, float y, Paint paint) {
		text.append(s);
		super.drawText(s, x, y, paint);
	}

	@Override
	public void drawText(String s, int start, int end, float x, float y, Paint paint) {
		// StringBuilder.append(CharSequence, start, end) takes an end index, which matches this
		// overload. For "abcd" with start 1 and end 3, it notes "bc".
		text.append(s, start, end);
		super.drawText(s, start, end, x, y, paint);
	}

	@Override
	public void drawText(CharSequence s, int start, int end, float x, float y, Paint paint) {
		text.append(s, start, end);
		super.drawText(s, start, end, x, y, paint);
	}

	@Override
	public void drawText(char[] s, int index, int count, float x, float y, Paint paint) {
		// append(char[], offset, len) takes a count, which matches index and count here. Index 1
		// and count 2 of "abcd" give "bc".
		text.append(s, index, count);
		super.drawText(s, index, count, x, y, paint);
	}

	@Override
	public void drawTextRun(char[] s, int index, int count, int contextIndex, int contextCount, float x, float y,
			boolean isRtl, Paint paint) {
		// Only the run itself is noted; the context range that shapes it is not.
		text.append(s, index, count);
		super.drawTextRun(s, index, count, contextIndex, contextCount, x, y, isRtl, paint);
	}

	@Override
	public void drawTextRun(CharSequence s, int start, int end, int contextStart, int contextEnd, float x, float y,
			boolean isRtl, Paint paint) {
		text.append(s, start, end);
		super.drawTextRun(s, start, end, contextStart, contextEnd, x, y, isRtl, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		bitmaps.add(bitmap);
		super.drawBitmap(bitmap, left, top, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		bitmaps.add(bitmap);
		super.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		bitmaps.add(bitmap);
		super.drawBitmap(bitmap, src, dst, paint);
	}
}
