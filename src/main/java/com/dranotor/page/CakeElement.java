/*
 * A common element type with empty draw and recycle hooks, so callers can invoke them on any
 * element alike.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base for positioned page elements; both methods do nothing, and subclasses override what they
 * need.
 */
public class CakeElement {
	public void draw(Canvas canvas, Paint paint, float left, float top) {

	}

	public void recycle() {

	}
}
