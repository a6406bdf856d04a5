/*
 * Receives the disk-read result from BitmapLoadThread and renders it the same way
 * displayImageWithPlaceholder renders a memory hit: an optional top-left crop for ratio 2, hiding
 * the loading view, and a scale animation for most types. A null result means there was no usable
 * cached file. In that case the whole request goes to BitmapWorkerTask.loadImage with the original
 * arguments, but only when type is non-empty. Messages are handled on the Looper of the thread
 * that created the handler.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.task.BitmapWorkerTask;

class ImageSetHandler extends Handler {

	private final String url;
	private final ImageView imageView;
	private final int ratio;
	private final Context context;
	private final View view;
	private final String type;
	private final Bitmap placeHolderbitmap;

	ImageSetHandler(String url, ImageView imageView, int ratio,
			Context context, View view, String type, Bitmap placeHolderbitmap){
		this.url = url;
		this.imageView = imageView;
		this.ratio = ratio;
		this.context = context;
		this.view = view;
		this.type = type;
		this.placeHolderbitmap = placeHolderbitmap;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj is null when the disk file was missing or could not be decoded.
		if (null != msg.obj) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if (null != bitmap) {
				BitmapWorkerTask.cancelPotentialLoad(url, imageView);
				if (ratio == 2) {
					int bmpWidth = bitmap.getWidth();
					int bmpHeight = bitmap.getHeight();
					int mLinearWidth = context.getResources()
							.getDimensionPixelSize(R.dimen.mlw);
					int mLinearHeight = context.getResources()
							.getDimensionPixelSize(R.dimen.mlh);
					if (mLinearWidth >= bmpWidth)
						mLinearWidth = bmpWidth;
					if (mLinearHeight >= bmpHeight)
						mLinearHeight = bmpHeight;
					// Same clamp as in ImageLoader: both dimensions are capped at the bitmap's
					// size, and a zero dimension skips the crop.
					if (mLinearWidth > 0 && mLinearHeight > 0)
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, mLinearWidth,
								mLinearHeight);
				}
				imageView.setImageBitmap(bitmap);
				if (null != view) {
					view.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(type) && !type.equals("NewRecommendFragmentHead") && ImageLoader.isAnimationEnabled) {
					Animation animation = AnimationUtils.loadAnimation(
							context, R.anim.my_scale_action);
					imageView.setAnimation(animation);
				}
			}

		}else if(!TextUtils.isEmpty(type)){
			BitmapWorkerTask.loadImage(context, url, imageView, placeHolderbitmap, type, ratio, view);
		}
	}
}
