/*
 * setCurrentPage stores the article and a hide time SHOW_TIME milliseconds ahead on the uptime
 * clock, then asks for a frame. draw() paints a translucent box with "n / total" centred near the
 * bottom and keeps requesting frames itself until that time passes.
 */
package com.dranotor.readerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * The article number ("3 / 12") shown at the foot of the reader for a moment after the article
 * changes.
 */
public class PageIndicator
{
	/**
	 * Milliseconds the number stays visible after each article change.
	 */
	static final long SHOW_TIME = 1500;

	final ReaderView view;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int currentPage;
	long hideAt;

	PageIndicator(ReaderView view)
	{
		this.view = view;
	}

	public void setCurrentPage(int page)
	{
		currentPage = page;
		hideAt = SystemClock.uptimeMillis() + SHOW_TIME;
		view.postInvalidate();
	}

	void draw(Canvas canvas, int pageCount)
	{
		if (ReaderView.capturing || SystemClock.uptimeMillis() >= hideAt)
			return;

		// currentPage is zero-based and is shown one-based: index 2 of 12 reads "3 / 12".
		String text = (currentPage + 1) + " / " + pageCount;
		// Text size scales with the view: a 1080 wide view gives about 49, and the box and
		// baseline are placed in multiples of it.
		paint.setTextSize(ReaderView.viewWidth / 22);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = ReaderView.viewWidth / 2;
		float y = ReaderView.viewHeight - paint.getTextSize() * 2;
		float half = paint.measureText(text) / 2 + paint.getTextSize() / 2;
		paint.setColor(0x99000000);
		canvas.drawRect(x - half, y - paint.getTextSize() * 1.2f, x + half, y + paint.getTextSize() * 0.5f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);

		// Keeps frames coming until the number is hidden again.
		view.postInvalidate();
	}
}
