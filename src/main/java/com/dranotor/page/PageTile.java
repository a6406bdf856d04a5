/*
 * Draws one image tile, scaled, onto a Canvas, and loads its bitmap from ReaderView.cacheDir on
 * the first draw after the file exists. Until the file appears, each draw asks the view to redraw,
 * so drawing keeps polling until the download lands. recycle() frees the bitmap, and the next draw
 * decodes the file again.
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dranotor.readerview.ReaderView;

import java.io.File;

public class PageTile
{
	public Bitmap bitmap;
	public int width;
	public int height;
	public float scaledWidth;
	public float scaledHeight;
	public Rect srcRect;
	public RectF dstRect;
	public String fileName;
	File file;
	public boolean loaded;
	
	ReaderView view;
	
	public PageTile(ReaderView view, String fileName, int width, int height, float scaleX, float scaleY)
	{
		this.view = view;
		this.fileName = fileName;
		this.width = width;
		this.height = height;
		
		// The scaled size is fixed at construction; e.g. width 512 at scaleX 1.5 is drawn 768 px
		// wide.
		scaledWidth = this.width * scaleX;
		scaledHeight = this.height * scaleY;
		srcRect = new Rect(0, 0, this.width, this.height);
		dstRect = new RectF(0, 0, 0, 0);
	}
	
	public void recycle() 
	{
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void draw(Canvas canvas, Paint paint, float x, float y)
	{
		dstRect.left = x;
		dstRect.top = y;
		dstRect.right = scaledWidth + x;
		// Only the bottom is rounded up; e.g. y 100 and scaledHeight 49.2 give a bottom of 150.
		dstRect.bottom = (float)Math.ceil(scaledHeight + y); 
		
		if (file == null) {
			file = new File(ReaderView.cacheDir + "/" + fileName);
		}

		if (file.exists()) {
			if (bitmap == null) {
				// A file that fails to decode leaves bitmap null, so decoding is tried again on
				// every draw, while loaded is still set to true.
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		
			if (!loaded) {
				loaded = true;		
			}
		} else {
			view.postInvalidate();
		}
	}
}
