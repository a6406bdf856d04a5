/*
 * Fetches promotion packages for PacketsDialog on a background thread, then loads them into its
 * gallery adapter on the UI thread.
 */
package com.telterix.richmedia.dialog;

import android.os.AsyncTask;
import android.widget.Toast;

import com.telterix.richmedia.account.PromotionApi;
import com.telterix.richmedia.util.AppPreferences;

import java.util.ArrayList;

class LoadPackagesTask extends AsyncTask<Void, Void, ArrayList>{
	final PacketsDialog dialog;

	LoadPackagesTask(PacketsDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 访问网络获取优惠包的数据
	 */
	protected ArrayList loadPackages(Void... params) {
		// Without a magazine description this returns the empty list that PacketsDialog created,
		// which leads to the no-promotions toast. The fetched list is written straight into
		// dialog.packages, which the selection listener and the dots read.
		if (dialog.magazine != null && dialog.magazine.getDescription() != null) {
			AppPreferences appPreferences = new AppPreferences(dialog.activity);
			PromotionApi promotionApi = new PromotionApi(dialog.activity, dialog.magazine.getDescription(), appPreferences.getJessionId());
			dialog.packages = promotionApi.getPromotions();
		}
		return dialog.packages;
	}
	
	/**
	 * 将返回的优惠包数据，初始化
	 */
	protected void showPackages(ArrayList packages) {
		super.onPostExecute(packages);
		// A null result shows nothing, and the adapter is attached to the gallery only once there
		// are items.
		if (packages != null) {
			if (!packages.isEmpty()) {
				dialog.adapter.setItems(packages);
				dialog.adapter.notifyDataSetChanged();
				dialog.gallery.setAdapter(dialog.adapter);
			} else {
				Toast.makeText(dialog.activity, "没有促销杂志", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		return loadPackages(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList result) {
		showPackages(result);
	}
}
