/*
 * Completes the download path of ImageLoader.displayImage on the thread that created the handler.
 */
package com.telterix.richmedia.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Shows a downloaded bitmap and stores it in the memory and disk caches.
 */
class ImageViewHandler extends Handler{

	private final ImageView imageView;
	private final String url;
	private final String cacheKey;

	ImageViewHandler(ImageView imageView, String url, String cacheKey){
		this.imageView = imageView;
		this.url = url;
		this.cacheKey = cacheKey;
	}

	@Override
	public void handleMessage(Message msg){
		// A failed decode posts null, which is ignored here, so nothing is shown or saved.
		if (null != msg.obj){
			Bitmap bitmap = (Bitmap)msg.obj;
			if (null != bitmap){
				imageView.setImageBitmap(bitmap);
				ImageLoader.putMemoryCache(url, bitmap);
			}
			// cacheKey is the full file path, and saveBitmap skips a file that already exists.
			ImageLoader.saveBitmap(cacheKey, bitmap);
		}
	}
}
