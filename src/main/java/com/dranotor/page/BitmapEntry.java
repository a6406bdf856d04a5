/*
 * Holds one cache slot: a file-name key and its bitmap, null until decoded.
 */
package com.dranotor.page;

import android.graphics.Bitmap;

public class BitmapEntry {
	public String key;
	public Bitmap bitmap;
}
