/*
 * Coordinates the splash and purchase flow. It owns the context, the handler, the preferences and
 * the retry counters that the worker runnables and MagazineDetailTask read and write directly.
 * loadCategories, loadItemList and ensureConfigLoaded each start a new thread whose outcome comes
 * back only as handler messages. loadMagazineDetail answers from MagazineDao when it can,
 * otherwise through MagazineDetailTask. openMagazine either downloads missing resources or
 * launches PayMagazineActivity with the magazine's JSON.
 */
package com.telterix.richmedia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.view.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;

public class MagazinePurchaseHelper {
	private FileDownloadTask downloadTask;
	Context context;
	Handler handler;
	/**
	 * These counters are bumped and reset by SplashConfigRunnable, MagazineDetailTask and
	 * CategoryLoadRunnable respectively. They persist across attempts for the life of this helper.
	 */
	int configRetries = 0;
	int detailRetries = 0;
	private String sourceDir;
	private Activity activity;
	/**
	 * Holds the session id read for price and order requests and written by SplashConfigRunnable.
	 */
	AppPreferences userPrefs;
	MagazineDetailTask detailTask;
	int categoryRetries = 0;

	public MagazinePurchaseHelper(Context context, Activity activity,
			Handler handler) {

		this.context = context;
		// Downloads go under this directory, in sourceDir + nameEn + "/download/".
		sourceDir = PathUtil.getAppDir(context, "/source/");
        userPrefs = new AppPreferences(context);
		this.activity = activity;
		this.handler = handler;
		detailRetries = 0;
		configRetries = 0;

	}

	/**
	 * The only caller is openMagazine when magazine is null, so in practice this shows the network
	 * toast and finishes the activity. The activity is finished on every path here.
	 */
	private void openMagazineDetail(BookInfo magazine, String magazineTitle, String currentPage, String price) 
	{
		if (magazine != null) {
			
			BaseApplication.setSessionId("2");
				
				if (!FileUtil.isResourceReady(magazine.getNameEn(), magazine.getPrice(), context)) 
				{
					
					downloadTask = new FileDownloadTask(context,
							magazine.getPrice(), sourceDir
									+ magazine.getNameEn() + "/download/", handler);
					downloadTask.execute(new Void[0]);
				} 
				else 
				{
					Intent intent = new Intent(context,
							PayMagazineActivity.class);
					
					String jsonStr =  ResourceLoader.loadResource(magazine, context);
					// If loadResource returns null, nothing is launched, though the activity below
					// still finishes.
					if (jsonStr != null ) {
						intent.putExtra("jsonStr", jsonStr);
						intent.putExtra("magazineDetailModel", magazine);
						intent.putExtra("magazineTitle", magazineTitle);
						intent.putExtra("OTHERACCESS", "otherAccess");
						intent.putExtra("intentCurrentPage", currentPage);
						intent.putExtra("Price", price);
					
						context.startActivity(intent);
					} 
				}
			
		} 
		else 
		{
			 MessageToast.makeText(this.activity, "网络状态不给力", 1).show();	
		}       
		this.activity.finish();
	}

	 private void startConfigLoad() {
			new Thread (new SplashConfigRunnable(this)).start();
		}
	 /**
	  * Returns false only when the Wi-Fi-only preference is on and Wi-Fi is not connected.
	  * Example: the preference is on and the device is on mobile data, so it returns false. The
	  * preference is off, so it returns true.
	  */
	 private boolean isAccessAllowed() {
			if (userPrefs.isWifiOpen()) {
				if (NetworkUtils.isWifiConnected(context)) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}

	/**
	 * Walks the cached recommendation model's type list and each type's publications, returning
	 * the name of the first publication whose id equals value. It returns null when the cache, the
	 * model or the lists are missing, or when nothing matches.
	 */
	public String getItemValue(String value) {
		HashMap hashMap = BaseApplication.getInstance()
				.getCache();
		if (hashMap != null) {
			if (null != hashMap.get(CacheKeys.newRecommendCache)) {
				HomeModel model = (HomeModel) hashMap
						.get(CacheKeys.newRecommendCache);
				ArrayList<HomeListModel> list = model.getPublicationTypeList();
				if (list != null && !list.isEmpty()) {
					for (HomeListModel homeListModel : list) {
						ArrayList<BrandsModel> brandsModels = homeListModel
								.getPublications();
						if (brandsModels != null && !brandsModels.isEmpty()) {
							for (BrandsModel brandsModel : brandsModels) {
								if (brandsModel.getPublicationId().equals(value)) {
									return brandsModel.getName();
								}
							}
						}
					}
				}

			}
		}
		return null;

	}

	/**
	 * A null nameEn sends nothing. A stored detail with a thumbnail answers 100 at once without a
	 * network request.
	 */
	public void loadMagazineDetail(Handler handler, BookInfo magazine) {
		if (magazine.getNameEn() != null) {
			PublicationDetail detail = MagazineDao
					.getInstance(context).findByBookSourceId(
							magazine.getNameEn());
			if(detail!=null&&detail.getThumbnail()!=null){
				handler.sendEmptyMessage(100);
			}else{
				System.out.println("----------------------10-----------------------");
				detailTask = new MagazineDetailTask(this, handler, magazine);
				detailTask.execute(new Void[0]);
			}
		}
	}

	public void openMagazine(BookInfo magazine, String magazineTitle,
			String currentPage, String price) {

		// When access is denied, nothing happens: no message, no toast, and the activity stays
		// open.
		boolean allow = isAccessAllowed();
		try {
			if (allow) {
				if (magazine != null) {
					
					BaseApplication.setSessionId("2");	
					 if (!FileUtil.isResourceReady(magazine.getNameEn(), magazine.getPrice(), context)) 
					{
						downloadTask = new FileDownloadTask(context,
								magazine.getPrice(), sourceDir
										+ magazine.getNameEn() + "/download/",
								handler);
						// On the download path the activity is not finished, unlike
						// openMagazineDetail.
						downloadTask.execute(new Void[0]);
					} 
					else 
						{
						Intent intent = new Intent(context,
								PayMagazineActivity.class);
						
						String jsonStr =  ResourceLoader.loadResource(magazine, context);
						if (jsonStr != null ) {
						
							intent.putExtra("jsonStr", jsonStr);
							intent.putExtra("magazineDetailModel", magazine);
							intent.putExtra("magazineTitle", magazineTitle);
							intent.putExtra("OTHERACCESS", "otherAccess");
							intent.putExtra("intentCurrentPage", currentPage);
							intent.putExtra("Price", price);
						
							context.startActivity(intent);
						} 
						activity.finish();
					}
				} 
				else 
				{
					openMagazineDetail( magazine, magazineTitle, currentPage,
							price);
				}
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Loading starts only when the session id is non-null and empty, and then the method returns
	 * false. A null id returns true without loading anything.
	 */
	public boolean ensureConfigLoaded() {
		boolean configLoaded = true;
		if (userPrefs.getJessionId() != null&& userPrefs.getJessionId().isEmpty()) {
			configLoaded = false;
			startConfigLoad();
		} 
		return configLoaded;
	}
	 public void loadCategories() {
		 // Each call starts a fresh thread, so repeated calls can run loads concurrently against
		 // the same counter and handler.
		 new Thread(new CategoryLoadRunnable(this)).start();
	    }
	 public void loadItemList(String categoryId) {
	        new Thread(new ItemListLoadRunnable(this, categoryId)).start();
	    }
}
