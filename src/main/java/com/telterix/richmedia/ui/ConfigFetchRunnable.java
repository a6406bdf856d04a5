/*
 * Background job that fetches the advertisement requested with the argument "1", downloads its
 * image at a width matching the screen, and saves the item in MainActivity's prefs. The image URL
 * and id are trimmed, and blank values are stored as empty strings. When the fetch returns null,
 * nothing is downloaded or saved.
 */
package com.telterix.richmedia.ui;

import android.text.TextUtils;

import com.telterix.richmedia.account.AdvertisementApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.ContentItem;
import com.telterix.richmedia.util.ImageLoader;

	/**
	 * Fetches the share content, downloads its image into imageDir, and stores the item in prefs.
	 */
	public class ConfigFetchRunnable implements Runnable{
		 public ConfigFetchRunnable(MainActivity mainActivity,String imageDir){
			activity = mainActivity;
		 	this.imageDir = imageDir;
		 }
		final MainActivity activity;
		String imageDir;

		@Override
		public void run() {		
			
			ContentItem link = null;
			
			AdvertisementApi api = new AdvertisementApi();
			link = api.getAdvertisement(activity,"1");
			if(link!=null){
				// trim is called directly on the image URL and id, so both must be non-null in a
				// returned item.
				String imgSrc = link.getImageUrl().trim();
				String shareId = link.getId().trim();
				
				// Only a non-blank URL is downloaded. Example: on a 480x800 screen the URL gets
				// "?width=480" appended. Resolutions other than the three listed keep the plain
				// URL.
				if (!TextUtils.isEmpty(imgSrc)) {
					// request the image width matching the screen resolution
					if (BaseApplication.getResolution().equals("480x800")) {
						imgSrc = imgSrc.trim() + "?width=480";
					} else if (BaseApplication.getResolution().equals(
							"720x1280")) {
						imgSrc = imgSrc.trim() + "?width=720";
					} else if (BaseApplication.getResolution().equals(
							"1080x1920")) {
						imgSrc = imgSrc.trim() + "?width=1080";
					}
					
					ImageLoader.downloadToFile(imgSrc, imageDir);
				}else {
					imgSrc = "";
				}
				if (TextUtils.isEmpty(shareId)) {
					shareId = "";
				}
				
				// The stored URL includes any width query that was added.
				link.setImageUrl(imgSrc);
				link.setId(shareId);
				activity.prefs.setPicInfo(link);						
			}
									
		}
	}
