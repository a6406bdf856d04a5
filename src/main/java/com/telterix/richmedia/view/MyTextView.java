/*
 * Shifts only what TextView.onDraw paints (text and compound drawables) by px, py pixels. The
 * background, which View.draw paints before onDraw, stays in place, and both offsets start at 0.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge TextView whose text is drawn shifted by px, py pixels, so it can sit where the badge
 * background needs it (BuyMagazineDialog sets the offsets per screen size).
 */
public class MyTextView extends TextView {

	private int px;
	private int py;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPx(int px) {
		this.px = px;
		invalidate();
	}

	public void setPy(int py) {
		this.py = py;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore bracket the translation so it does not carry into any drawing after
		// this view's text.
		canvas.save();
		canvas.translate(px, py);
		super.onDraw(canvas);
		canvas.restore();
	}
}
