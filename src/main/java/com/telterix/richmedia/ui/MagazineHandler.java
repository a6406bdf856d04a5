/*
 * Runs MagazineActivity's UI updates for background loads. MagazineLoadRunnable sends message 1
 * after caching the list and message 2 to retry. Messages 1 and 2 act only while
 * ImageLoader.activePages holds the key "MagazineActivity" plus the publication id.
 */
package com.telterix.richmedia.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;

/**
 * UI-thread handler. Message 0 opens the pay screen, 1 shows cached detail data (or, from a
 * download, its error), and 2 retries loading.
 */
class MagazineHandler extends Handler{
	MagazineHandler(MagazineActivity activ){
		activity = activ;
	}
	final MagazineActivity activity;
	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg){
		switch(msg.what){
		case 0:
			// With no loaded list, the pay screen is not opened.
			if (activity.magazineList == null || activity.magazineList.isEmpty()) {
				break;
			} else {
				Intent data = new Intent(activity, PayMagazineActivity.class);

				String jsonStr = ResourceLoader.loadResource(activity.magazine, activity);

				// A null resource string also skips opening the screen.
				if (jsonStr != null) {
					data.putExtra("jsonStr", jsonStr);
					data.putExtra("magazineDetailModel", activity.magazine);
					
					data.putExtra("magazineTitle", activity.magazineTitle);
					
					activity.startActivity(data);
				}
			}
			break;
		case 1:
			// A FileDownloadTask as the message object marks a download error. The toast replaces
			// the cache refresh.
			if (msg.obj instanceof FileDownloadTask) {
				Toast.makeText(activity, "下载资源文件错误", Toast.LENGTH_SHORT).show();
				break;
			}
			ArrayList<BookInfo> tempData = (ArrayList<BookInfo>) BaseApplication.getInstance().getCache().get(CacheKeys.magazineDetailCache);
			
			if (tempData == null || tempData.isEmpty()) {
				
			} else {
				// Acts only while the page of this publication is active. Otherwise the
				// message is dropped.
				if (ImageLoader.activePages.containsKey("MagazineActivity" + activity.publicationId)) {
					// Both sizes are read before magazineList is replaced. cacheSize counts the
					// activity's cachedMagazines.
					int dataSize = tempData.size();
					int cacheSize = activity.cachedMagazines.size();

					activity.magazineList = tempData;
					// The first entry is shown as the featured magazine and the rest fill the
					// grid. Example: five cached entries show entry 0 and give the grid four.
					activity.showMagazine(tempData.get(0));
					ArrayList<BookInfo> cacheData = new ArrayList<BookInfo>();
					for (int i = 1; i < tempData.size(); ++i ) {
						cacheData.add(tempData.get(i));
					}
					activity.gridAdapter.setItems(cacheData);

					// A changed count reattaches the adapter so the grid rebuilds. An equal count
					// only refreshes the existing rows.
					if(dataSize!=cacheSize){
						activity.gridView.setAdapter(activity.gridAdapter);
					}else
						activity.gridAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 2:
			if (ImageLoader.activePages.containsKey("MagazineActivity" + activity.publicationId)) {
				// Asks the activity to load the list again for the same publication.
				activity.refreshMagazines();
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
