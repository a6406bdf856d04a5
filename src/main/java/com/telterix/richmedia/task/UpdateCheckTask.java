/*
 * doInBackground asks UpgradeApi. onPostExecute, on the UI thread, handles three cases: no answer,
 * no newer version, or an offer dialog. setTag must be called before execute, or the manual-check
 * toasts never show. Before the dialog appears, the update is recorded as BaseApplication's mobile
 * type and the package URL is stored in UpdateConfig.downUpdateUrl, so both are set before the
 * service starts.
 */
package com.telterix.richmedia.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UpgradeApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.UpdateConfig;
import com.telterix.richmedia.model.UpdateInfo;
import com.telterix.richmedia.service.AppVersionUpdateService;
import com.telterix.richmedia.util.PathUtil;

/**
 * Asks the server for the newest version. A newer one is remembered (Settings shows it) and
 * offered in a dialog whose confirm starts AppVersionUpdateService; a forced one (isMust 1) can't
 * be declined. The check from Settings (tag "tag") also says when the app is up to date.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {

	private final Activity activity;
	private String tag;

	public UpdateCheckTask(Activity activity) {
		this.activity = activity;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Compares dotted versions number by number: "1.10" is newer than "1.9".
	 */
	static boolean isNewer(String version, String current) {
		// Example: "1.2" against "1.2.0" pads the missing part with 0, so they are equal and the
		// result is false. A part that is not a number, including an empty current version, makes
		// parseInt throw.
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				// The first part that differs decides: for "1.10" against "1.9", 10 > 9 gives
				// true.
				return x > y;
			}
		}
		return false;
	}

	@Override
	protected UpdateInfo doInBackground(Void... params) {
		return new UpgradeApi(activity).fetchUpgradeInfo();
	}

	@Override
	protected void onPostExecute(UpdateInfo info) {
		boolean manual = "tag".equals(tag);
		if (info == null) {
			if (manual) {
				Toast.makeText(activity, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Index 200 from the server ends the check in the same way as a version that is not newer.
		if (info.getIndex() == 200 || !isNewer(info.getVersion(), PathUtil.getAppVersion(activity))) {
			if (manual) {
				Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		BaseApplication.getInstance().setMobileType("update");
		UpdateConfig.downUpdateUrl = info.getUrl();
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.logo)
				.setTitle("发现新版本 " + info.getVersion())
				.setMessage(info.getDescription())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startService(new Intent(activity, AppVersionUpdateService.class));
					}
				});
		// A forced update gets no decline button and cannot be cancelled, so only confirming
		// closes the dialog.
		if (info.getIsMust() == 1) {
			dialog.setCancelable(false);
		} else {
			dialog.setNegativeButton("以后再说", null);
		}
		// Skipped while the activity is finishing, because its window may already be gone.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
}
