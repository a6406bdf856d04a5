/*
 * Draws a filled, optionally translucent rectangle on a page. Its position and size come from JSON
 * content units scaled to view pixels, and its colour and alpha also come from the JSON.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dranotor.readerview.ReaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class RectElement extends CakeElement {

	static float scale;
	PageManager page;

	float left;
	float top;
	float width;
	float height;

	int color;
	int alpha;

	public RectElement(JSONObject rect) {

		try {

			// The scale is kept separately from ImageElement's but is computed the same way, once,
			// on first construction.
			if (scale == 0.0f) {
				scale = (1f * ReaderView.viewWidth) / ReaderView.contentWidth;
			}

			this.page = this.page;
			this.left = rect.getInt("x") * scale;
			this.top = rect.getInt("y") * scale;
			this.width = rect.getInt("w") * scale;
			this.height = rect.getInt("h") * scale;

			// color is an int colour value and alpha is 0–255; for example 128 gives half
			// transparency.
			this.color = rect.getInt("color");
			this.alpha = rect.getInt("alpha");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float left, float top) {
		paint.setColor(color);
		// setAlpha comes after setColor so the JSON alpha replaces the alpha in color.
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(left + this.left, top + this.top, left + this.left + width, top + this.top + height, paint);

		// The caller's paint is shared, so its alpha is put back to opaque, though its colour and
		// fill style stay as set here.
		paint.setAlpha(255);
	}
}
