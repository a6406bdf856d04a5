/*
 * loadImage is the entry point and runs on the UI thread. It checks who owns the view now,
 * installs a placeholder drawable that points at the new task, registers the task and starts it on
 * the thread pool. doInBackground fills the disk and memory caches. onPostExecute and onCancelled
 * both unregister the task. The result is shown only if the view still names this task as its
 * owner.
 */
package com.telterix.richmedia.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.WeakBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads one image for one ImageView when neither memory nor disk has it. While it runs, the
 * ImageView holds a WeakBitmapDrawable that names this task, so a newer load for the same view
 * cancels it. Tasks are registered under their type (the page key), and cancelLoadsFor(type)
 * cancels every load of a page that is going away. The download reads only while the type is a
 * key of ImageLoader.activePages (ImageLoader.downloadBytes).
 */
public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

	/** Running tasks by type; touched on the UI thread only. */
	private static HashMap<String, ArrayList<BitmapWorkerTask>> tasksByType = new HashMap<String, ArrayList<BitmapWorkerTask>>();

	private final Context context;
	private final String url;
	/**
	 * Weak so that a running download does not keep a discarded view alive; onPostExecute then
	 * finds null and shows nothing.
	 */
	private final WeakReference<ImageView> imageViewRef;
	private final Bitmap placeholder;
	private final String type;
	private final int ratio;
	private final View progressView;

	private BitmapWorkerTask(Context context, String url, ImageView imageView,
			Bitmap placeholder, String type, int ratio, View progressView) {
		this.context = context;
		this.url = url;
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.placeholder = placeholder;
		this.type = type;
		this.ratio = ratio;
		this.progressView = progressView;
	}

	public static void loadImage(Context context, String url, ImageView imageView,
			Bitmap placeholder, String type, int ratio, View progressView) {
		// False means this view is already loading the same url, so no second task starts and the
		// current placeholder stays.
		if (cancelPotentialLoad(url, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(context, url, imageView,
					placeholder, type, ratio, progressView);
			// The drawable is set before the task runs, so ownerOf sees the new task at once and
			// any later loadImage for this view can cancel it.
			imageView.setImageDrawable(new WeakBitmapDrawable(context.getResources(),
					placeholder, task));
			ArrayList<BitmapWorkerTask> tasks = tasksByType.get(type);
			if (tasks == null) {
				tasks = new ArrayList<BitmapWorkerTask>();
				tasksByType.put(type, tasks);
			}
			tasks.add(task);
			// not the serial executor, which would hold back the other AsyncTasks (downloads)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Cancels the load running for imageView unless it loads the same url. Returns false when that
	 * load is kept, true when a new load is needed.
	 */
	public static boolean cancelPotentialLoad(String url, ImageView imageView) {
		BitmapWorkerTask task = ownerOf(imageView);
		if (task != null) {
			// Example: a recycled row that asks for b.jpg while a.jpg is loading cancels the a.jpg
			// task; asking for a.jpg again keeps the running task.
			if (task.url.equals(url))
				return false;
			// The cancelled task's onCancelled then removes it from tasksByType.
			task.cancel(true);
		}
		return true;
	}

	public static void cancelLoadsFor(String type) {
		// The whole list is removed at once, so the tasks' later unregister calls find nothing and
		// do nothing.
		ArrayList<BitmapWorkerTask> tasks = tasksByType.remove(type);
		if (tasks != null) {
			for (BitmapWorkerTask task : tasks) {
				task.cancel(true);
			}
		}
	}

	private static BitmapWorkerTask ownerOf(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Any other drawable, such as an already shown bitmap, means no load owns the view.
			if (drawable instanceof WeakBitmapDrawable)
				return ((WeakBitmapDrawable) drawable).getOwner();
		}
		return null;
	}

	private void unregister() {
		ArrayList<BitmapWorkerTask> tasks = tasksByType.get(type);
		if (tasks != null)
			tasks.remove(this);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] data = ImageLoader.downloadBytes(url, type);
		// An empty array means nothing was read, and the task also stops here if it was cancelled
		// during the download.
		if (isCancelled() || data.length == 0)
			return null;
		// decodeByteArray gives null for bytes that are not an image; then nothing is cached and
		// null reaches onPostExecute.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			// The disk file is named by the md5 of the url, so each url has one fixed file in the
			// cache folder.
			ImageLoader.saveBitmap(ImageLoader.getImageCacheDir(context).concat(ImageLoader.md5(url)), bitmap);
			ImageLoader.putMemoryCache(url, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		unregister();
		ImageView imageView = imageViewRef.get();
		// The owner check keeps a finished load from painting a recycled view that a newer load
		// now owns.
		if (bitmap != null && imageView != null && ownerOf(imageView) == this) {
			// The bitmap is in the memory cache now, so this shows it at once, with the crop and
			// animation of the type.
			ImageLoader.displayImageWithPlaceholder(url, context, imageView, placeholder, type,
					ratio, progressView);
		}
	}

	@Override
	protected void onCancelled(Bitmap bitmap) {
		// After cancel, onCancelled runs instead of onPostExecute, so the task is unregistered
		// here as well, or tasksByType would keep it.
		unregister();
	}
}
