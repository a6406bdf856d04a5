/*
 * Turns one content value into a page item: bold serif text, plain text, or an image. Text is laid
 * out once with StaticLayout, 60 pixels narrower than the view, matching ImageItem's 30-pixel
 * margins. getHeight reports the vertical space the item takes.
 */
package com.dranotor.page;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dranotor.readerview.ReaderView;

public class PageItem {

	public StaticLayout layout;
	// 2: bold serif text, 0: plain text, 1: image
	public int type = 0;
	public ImageItem imageItem;
	ReaderView reader;

	/**
	 * containerType selects the kind of item; value is the text for types 2 and 0, or the image
	 * file name for type 1.
	 */
	public PageItem(int containerType, String value, ReaderView reader, int textSize, float lineSpacing) {
		this.reader = reader;
		if (containerType == 2) {
			type = 2;
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(Typeface.create("serif", Typeface.BOLD));
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			// Line spacing is applied as a multiplier with no extra pixels added, and no padding
			// is included.
			layout = new StaticLayout(value, textPaint, (int) (ReaderView.viewWidth - 60.0f),
					Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0.0f, false);
		} else if (containerType == 0) {
			type = 0;
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(Typeface.create("", Typeface.NORMAL));
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			layout = new StaticLayout(value, textPaint, (int) (ReaderView.viewWidth - 60.0f),
					Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0.0f, false);
		} else if (containerType == 1) {
			type = 1;
			imageItem = new ImageItem(value, reader);
		}
	}

	/**
	 * Gives the space the item takes, measured in pixels.
	 */
	public int getHeight() {
		if (type == 2 || type == 0) {
			return layout.getHeight();
		} else if (type == 1) {
			// An image item reports 0 until its bitmap has been drawn once, because scaledHeight
			// depends on the size recorded then.
			return imageItem.scaledHeight();
		}
		return 0;
	}
}
