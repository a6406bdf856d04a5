/*
 * Pairs a bitmap with the task loading it, which is held only weakly so the drawable does not keep
 * the task alive. getOwner returns null once the task has been garbage-collected.
 */
package com.telterix.richmedia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.telterix.richmedia.task.BitmapWorkerTask;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that keeps a weak reference to the task loading its bitmap.
 * 
 */
public class WeakBitmapDrawable extends BitmapDrawable {

  private final WeakReference<BitmapWorkerTask> ownerRef;

  public WeakBitmapDrawable(final Resources res, final Bitmap bitmap,
      final BitmapWorkerTask bitmapWorkerTask) {
    super(res, bitmap);
    ownerRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
  }

  public BitmapWorkerTask getOwner() {
    return ownerRef.get();
  }
}
