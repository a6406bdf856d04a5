package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dranotor.readerview.ReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one page image in stages over repeated draw calls: placeholder first, then a thumbnail
 * drawn at double size, then the full bitmap read in fixed-size chunks so each frame does only a
 * bounded amount of file reading.
 */
public class ImageLoader {

	ReaderView readerView;
	public String fileName;

	int fileLength = 0;
	/**
	 * Bytes read per draw call: 20 KB by default, raised to 100 KB in the constructor when
	 * ReaderView.enabled is set.
	 */
	int chunkSize = 1024 * 20;
	int bytesRead = 0;
	InputStream inputStream;
	byte[] readBuffer;
	public Bitmap bitmap;
	public Bitmap thumbBitmap;

	static BitmapFactory.Options decodeOptions;
	public static Bitmap placeholder;

	public ImageLoader(String fileName, ReaderView readerView) {
		this.fileName = fileName;
		this.readerView = readerView;
		if (ReaderView.enabled) {
			chunkSize = 1024 * 100;
		}
		// The decode options are static and shared by every loader; only the first constructor
		// creates them.
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPurgeable = true;
		}
	}

	/**
	 * Frees both bitmaps and drops any partial read, so the next draw starts again from the
	 * thumbnail or placeholder stage.
	 */
	public void recycle() {

		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		reset();
		readBuffer = null;
	}

	/**
	 * Each call advances loading by at most one step and posts another invalidate while
	 * incomplete, so loading continues across frames. Exceptions are printed and the frame is
	 * skipped.
	 */
	public void draw(Canvas canvas, float left, float top, float contentWidth, float contentheight, Paint bitmapPaint) {

		try {
			// if there is a bitmap, then all is good
			if (bitmap != null) {

				recycleThumb();
				drawCentered(canvas, left, top, contentWidth, contentheight, bitmapPaint, bitmap);

				// if there is a thumb, then we will build up the full bitmap
			} else if (thumbBitmap != null) {
				loadChunked();
				if (bitmap != null) {
					recycleThumb();
					drawCentered(canvas, left, top, contentWidth, contentheight, bitmapPaint, bitmap);
				} else {
					drawDoubled(canvas, left, top, contentWidth, contentheight, bitmapPaint, thumbBitmap);
				}
				// Requests another frame so the next chunk gets read.
				readerView.postInvalidate();

				// if there is no thumb, and there is a placeholder,
				// then we will build up the thumb, then run this code again, to
				// build fullbitmap
			} else if (placeholder != null) {
				// The thumbnail is decoded in one go, not in chunks.
				loadThumb();
				if (thumbBitmap != null) {
					drawDoubled(canvas, left, top, contentWidth, contentheight, bitmapPaint, thumbBitmap);
				} else {
					drawFit(canvas, left, top, contentWidth, contentheight, bitmapPaint, placeholder);
				}
				readerView.postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method will draw the image centered at the specified location
	 */
	public void drawCentered(Canvas canvas, float left, float top, float width, float height, Paint bitmapPaint, Bitmap bitmap) {

		// Offsets go negative when the bitmap is larger than the area, which then overflows
		// equally on both sides; e.g. area 300 wide, bitmap 400 gives x = -50.
		float x = (width - bitmap.getWidth()) / 2;
		float y = (height - bitmap.getHeight()) / 2;
		RectF dest = new RectF(left + x, top + y, left + x + bitmap.getWidth(), top + y + bitmap.getHeight());
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dest, bitmapPaint);
	}

	/**
	 * release the space used up thumb's slot
	 */
	public void recycleThumb() {
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
	}

	/**
	 * draw the bitmap doubled in size
	 */
	public void drawDoubled(Canvas canvas, float left, float top, float contentWidth, float contentheight, Paint bitmapPaint, Bitmap bitmap) {
		// The thumbnail is drawn at twice its size, centered; e.g. a 100 px wide thumb in a 300 px
		// area gives x = (300 - 200) / 2 = 50.
		float x = (contentWidth - bitmap.getWidth() * 2) / 2;
		float y = (contentheight - bitmap.getHeight() * 2) / 2;
		RectF dest = new RectF(left + x, top + y, left + x + bitmap.getWidth() * 2, top + y + bitmap.getHeight() * 2);
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dest, bitmapPaint);
	}

	/**
	 * read and set the thumbnail
	 */
	public void loadThumb() {

		// read the thumb bitmap file
		File file = null;
		// When ReaderView.enabled is false the file name takes an extra "x" suffix, the same rule
		// loadChunked uses.
		if (!ReaderView.enabled) {
			file = new File(ReaderView.imageFolder + "/" + "f_" + fileName + "x");
		} else {
			file = new File(ReaderView.imageFolder + "/" + "f_" + fileName);
		}

		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				thumbBitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A thumbnail that does not decode is passed over: the full image, written before it,
			// is read instead.
			if (thumbBitmap == null) {
				loadChunked();
			}
		}
	}

	/**
	 * draw a placeholder image filling up available space but keeping it
	 * proportion
	 */
	public void drawFit(Canvas canvas, float left, float top, float contentWidth, float contentheight, Paint bitmapPaint, Bitmap bitmap) {

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		// An oversized placeholder is drawn as a square whose side is the smaller content
		// dimension; e.g. a 400x300 area gives 300x300.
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

	/**
	 * load the image in chunks
	 */
	public void loadChunked() {

		// check if source file exists
		File file = null;
		if (!ReaderView.enabled) {
			file = new File(ReaderView.imageFolder + "/" + fileName + "x");
		} else {
			file = new File(ReaderView.imageFolder + "/" + fileName);
		}
		if (file.exists()) {

			try {

				// The buffer is sized from the file length on the first call only and reused until
				// reset() drops it after a decode or a failure.
				fileLength = (int) file.length();
				if (readBuffer == null) {
					readBuffer = new byte[fileLength];
				}

				if (inputStream == null) {
					inputStream = new FileInputStream(file);
				}

				// read one chunk and place it on the array
				if (fileLength - bytesRead >= chunkSize) {
					inputStream.read(readBuffer, bytesRead, chunkSize);
					bytesRead += chunkSize;
				} else {
					inputStream.read(readBuffer, bytesRead, (fileLength - bytesRead));
					bytesRead += (fileLength - bytesRead);
				}

				// if we have reached the end, then try and read the
				// bitmap
				if (bytesRead == fileLength) {
					bitmap = BitmapFactory.decodeByteArray(readBuffer, 0, fileLength, decodeOptions);
					reset();
				}
			} catch (Exception e) {
				// A failure discards the partial read, so the next call starts again from byte
				// zero.
				reset();
				e.printStackTrace();
			}
		}
	}

	/**
	 * reset all partial fields
	 */
	public void reset() {

		// With the stream closed and the buffer dropped, the next loadChunked reopens the file
		// from the start.
		fileLength = 0;
		bytesRead = 0;

		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		readBuffer = null;
	}
}
