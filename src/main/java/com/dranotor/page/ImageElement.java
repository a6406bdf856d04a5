/*
 * Places one image on a page at a JSON position and size, scaled from content units to view
 * pixels. Drawing and freeing are handed to an ImageLoader, which reads the file over several
 * frames.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dranotor.readerview.ReaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends CakeElement {

	static float scale;
	ImageLoader image;
	PageManager page;

	float left;
	float top;
	float width;
	float height;

	public ImageElement(JSONObject image, PageManager page) {

		try {

			// 0 marks the shared scale as unset, so it is worked out once for all image elements:
			// view width 1080 over content width 720 gives 1.5, so x 100 becomes left 150.
			if (scale == 0.0f) {
				scale = (1f * ReaderView.viewWidth) / ReaderView.contentWidth;
			}

			this.page = page;
			this.left = image.getInt("x") * scale;
			this.top = image.getInt("y") * scale;
			this.width = image.getInt("w") * scale;
			this.height = image.getInt("h") * scale;
			this.image = new ImageLoader(image.getString("image").trim(), page.host.view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recycle() {
		// image stays null when a JSON key was missing, because the exception is caught before the
		// loader is built.
		if (image != null) {
			image.recycle();
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float left, float top) {
		this.image.draw(canvas, left + this.left, top + this.top, width, height, paint);
	}

}
