/*
 * onPreExecute builds and shows the dialog on the UI thread. doInBackground streams the body to
 * the file and leaves the percentage in percent for DownloadProgressHandler, which is given the
 * task when it is built. onPostExecute or onCancelled closes the dialog. percent and cancelled are
 * shared between the worker thread and the UI thread. The task must be executed from the UI
 * thread, because onPreExecute creates a Dialog.
 */
package com.telterix.richmedia.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.view.CircleProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an issue package from url into destDir + md5(url), the file that
 * FileUtil.isResourceReady and ResourceLoader look for, under a cancellable progress dialog.
 * Then it sends the caller's handler 0 when the file is complete or 1 on an error, each with the
 * task as obj. When the user cancels the dialog the download stops, the partial file is deleted,
 * the caller hears nothing and a toast says so (DownloadProgressHandler message 1).
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {

	Context context;
	CircleProgressBar progressView;
	TextView percentText;
	/**
	 * The last whole percentage, 0 to 100; a progress message goes out only when it changes.
	 */
	int percent = 0;
	Dialog progressDialog;
	/** Set by DownloadCancelListener when the user cancels the dialog. */
	volatile boolean cancelled = false;

	private final String url;
	private final String destDir;
	private final Handler callerHandler;
	private final Handler progressHandler;

	public FileDownloadTask(Context context, String url, String destDir, Handler callerHandler) {
		this.context = context;
		this.url = url;
		this.destDir = destDir;
		this.callerHandler = callerHandler;
		this.progressHandler = new DownloadProgressHandler(this);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new Dialog(context, R.style.dialog);
		progressDialog.setContentView(R.layout.file_download_dialog);
		progressView = (CircleProgressBar) progressDialog.findViewById(R.id.file_download_progress);
		percentText = (TextView) progressDialog.findViewById(R.id.file_download_percent);
		percentText.setText("0%");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DownloadCancelListener(this));
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// destDir is joined to the hash without a separator, so it must end with one.
		File file = new File(destDir + ImageLoader.md5(url));
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The result of mkdirs is not checked; if the folder is missing, FileOutputStream
			// throws and done stays false.
			new File(destDir).mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any other status skips the copy and leaves done false, so the caller gets 1.
			if (conn.getResponseCode() == 200) {
				// getContentLength gives -1 when the server sends no length; the loop then never
				// updates percent.
				int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8 * 1024];
				long read = 0;
				int num;
				// Both stop flags are checked after each read: cancelled comes from the dialog and
				// isCancelled from cancel() on the task. A chunk that was just read is dropped
				// when either flag is set.
				while ((num = in.read(buf)) != -1 && !cancelled && !isCancelled()) {
					out.write(buf, 0, num);
					read += num;
					// Example: with total 2,000,000 and read 819,200, 81,920,000 / 2,000,000 gives
					// 40. read is a long, so read * 100 does not overflow for files over about 21
					// MB.
					if (total > 0 && read * 100 / total != percent) {
						percent = (int) (read * 100 / total);
						progressHandler.sendEmptyMessage(0);
					}
				}
				// A loop that ended by cancellation is not done, even though the stream was not at
				// its end.
				done = !cancelled && !isCancelled();
				// without a length the dialog only learns here that the download is complete
				if (done && total <= 0) {
					percent = 100;
					progressHandler.sendEmptyMessage(0);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		// an incomplete file must not count as a ready resource
		if (!done)
			file.delete();
		return done;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// The dialog may already be gone after the user cancels it, hence the isShowing check.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		if (cancelled) {
			// Message 1 goes to the task's own progress handler, not to the caller's handler.
			progressHandler.sendEmptyMessage(1);
		} else {
			// the task as obj tells a download's 1 from a list handler's own 1
			callerHandler.obtainMessage(done ? 0 : 1, this).sendToTarget();
		}
	}

	@Override
	protected void onCancelled(Boolean done) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
