package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dranotor.readerview.ReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds at most capacity entries in insertion order; get queues misses and a background thread
 * decodes pending entries every 50 ms.
 */
public class BitmapCache implements Runnable {

	int capacity = 8;
	Vector entries = new Vector();
	Thread loader;
	boolean running = true;

	public BitmapCache() {
		loader = new Thread(this);
		loader.start();
	}

	public Bitmap get(String fileName) {
		for (int i = 0; i < entries.size(); i++) {
			if (((BitmapEntry) entries.get(i)).key.equals(fileName)) {
				return ((BitmapEntry) entries.get(i)).bitmap;
			}
		}

		// queue the file so the loader thread decodes it
		BitmapEntry entry = new BitmapEntry();
		entry.key = fileName;
		entries.add(entry);

		// Past capacity the oldest entry is evicted and its bitmap recycled, so a bitmap returned
		// by get must not be kept across calls.
		if (entries.size() > capacity) {
			BitmapEntry oldentry = (BitmapEntry) entries.remove(0);
			if (oldentry.bitmap != null && !oldentry.bitmap.isRecycled()) {
				oldentry.bitmap.recycle();
				oldentry.bitmap = null;
				oldentry.key = null;
			}
		}

		return null;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		// Runs until stop() is called; entries are shared with the drawing thread through the
		// Vector, and each pass goes over a copy, as get may evict meanwhile.
		while (running) {
			Object[] pending = entries.toArray();
			for (int i = 0; i < pending.length; i++) {
				BitmapEntry entry = (BitmapEntry) pending[i];
				if (entry.bitmap == null) {
					// The loader always appends "x" to the key, whatever ReaderView.enabled says.
					File file = new File(ReaderView.imageFolder + "/" + entry.key + "x");
					try (FileInputStream in = new FileInputStream(file)) {
						entry.bitmap = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// sleep to allow for minimum responsiveness
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Object[] all = entries.toArray();
		for (int i = 0; i < all.length; i++) {
			if (((BitmapEntry) all[i]).bitmap != null && !((BitmapEntry) all[i]).bitmap.isRecycled()) {
				((BitmapEntry) all[i]).bitmap.recycle();
			}
		}
	}

}
