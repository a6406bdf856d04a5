/*
 * Draws round progress inside the square at the view's top-left whose side is the smaller of width
 * and height: a light grey ring, then a coloured arc or pie that runs clockwise from twelve
 * o'clock over progress/max of a full turn. Styled attributes give max, fill, stroke width, colour
 * and the gap between ring and pie, and setMainProgress stores the value and asks for a redraw.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalratec.styles.ResourceStyleable;

/**
 * A round progress view: a grey ring with an arc (or, with fill, a pie) that grows clockwise from
 * the top to progress/max of the circle.
 */
public class CircleProgressBar extends View {

	private int max;
	private boolean fill;
	private float paintWidth;
	private int paintColor;
	private float insideInterval;
	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceStyleable.CircleProgressBar);
		// Defaults when the layout leaves an attribute out: max 100, outline mode, a 10 px stroke
		// and no gap between ring and pie.
		max = a.getInteger(ResourceStyleable.CircleProgressBar_max, 100);
		fill = a.getBoolean(ResourceStyleable.CircleProgressBar_fill, false);
		paintWidth = a.getDimension(ResourceStyleable.CircleProgressBar_Paint_Width, 10.0F);
		paintColor = a.getColor(ResourceStyleable.CircleProgressBar_Paint_Color, 0xFF3399FF);
		insideInterval = a.getDimension(ResourceStyleable.CircleProgressBar_Inside_Interval, 0.0F);
		a.recycle();
	}

	public void setMainProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is centred on the oval's edge, so the oval is inset by half its width to keep
		// it inside the view: with paintWidth 10 and size 200 the oval spans 5 to 195.
		float half = paintWidth / 2;
		oval.set(half, half, size - half, size - half);

		// the ring
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);

		// the progress, either along the ring or as a pie inside it, insideInterval away
		float sweep = max > 0 ? 360.0F * progress / max : 0;
		// A max of 0 or less draws no arc instead of dividing by zero; progress 25 of max 100
		// gives a 90° sweep, from twelve to three o'clock.
		paint.setColor(paintColor);
		if (fill) {
			// The pie's oval starts at the ring's inner edge, paintWidth from the view edge, plus
			// insideInterval, which leaves that gap between ring and pie.
			float inset = paintWidth + insideInterval;
			oval.set(inset, inset, size - inset, size - inset);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}
}
