/*
 * Shows the guide page, a pull-to-refresh list of recommend items read from the application cache
 * under recommendCache. onViewCreated shows cached items at once, or hides the list behind a
 * loading dialog when there are none. onStart calls loadRemoteData, which starts
 * RecommendRefreshRunnable on a new thread while the shared canLoadRecommend flag allows it.
 * RecommendHandler reacts to the results. The page key in ImageLoader.activePages, added in
 * onViewCreated and onResume and removed in onPause, decides whether results and retries still
 * apply.
 */
package com.telterix.richmedia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.RecommendAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

//导览页面
public class RecommendFragment extends Fragment {

	MyListView listView;
	ArrayList items;
	RecommendAdapter listAdapter;
	String sourceDir;
	FileDownloadTask downloadTask;
	private RecommendLoadTask refreshTask;
	RecommendModel currentItem;
	Context context;
	/**
	 * Shown only when no cache exists; the handler's message 2 dismisses it and makes the list
	 * visible again.
	 */
	Dialog loadingDialog;
	
	Handler handler = new RecommendHandler(this);
	private AppPreferences preferences;
	/**
	 * 0 for automatic loads and 1 after a pull-to-refresh; the handler counts failures upward only
	 * from a non-zero value.
	 */
	int retryCount = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.recommendfragment, container, false);
	}

	public void showLoadingDialog(Context context, int layoutResId) {
		SuppressKeyListener keyListener = new SuppressKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.show();
        // setContentView comes after show() because an AlertDialog installs its own layout when
        // first shown, and that would replace an earlier content view.
        loadingDialog.setContentView(layoutResId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.preferences = new AppPreferences(getActivity());
		listView = (MyListView) view.findViewById(R.id.lv_recommend);
		ImageLoader.isCacheEnabled = true;
		// The page is registered before loading so a fetch result can be applied to it.
		ImageLoader.activePages.put("RecommendFragment", true);
		items = new ArrayList();
		/**先缓存，再绑定数据显示*/
		this.loadCachedItems();
		listAdapter = new RecommendAdapter(getActivity(), items);
		listView.setAdapter(listAdapter);

		String brand = DeviceInfo.getBrand();
		if(!TextUtils.isEmpty(brand)) {
			if(!brand.toLowerCase().contains("meizu")){
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}else{
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		listView.setOnRefreshListener(new RecommendRefreshListener(this));
		listView.setOnItemClickListener(new RecommendItemClickListener(this));
	}
	
	private void loadCachedItems() {
		// 读取上次更新的Json数据
		HashMap cache = BaseApplication.getInstance().getCache();
		if (cache != null && cache.get(CacheKeys.recommendCache) != null) {
			items = (ArrayList) cache.get(CacheKeys.recommendCache);
		}else{
			listView.setVisibility(View.GONE);
			showLoadingDialog(getActivity(), R.layout.loading_process_dialog_anim);
		}
	}
	
	/**
	 * Cancels the download and refresh tasks only while they are running, then cancels bitmap
	 * loads tagged for this page; onPause, onDestroyView and onAppExit all call it.
	 */
	private void cancelTasks() {
		if((this.downloadTask != null && this.downloadTask.getStatus() == FileDownloadTask.Status.RUNNING))
			this.downloadTask.cancel(true);
		if(this.refreshTask != null && this.refreshTask.getStatus() == RecommendLoadTask.Status.RUNNING)
			this.refreshTask.cancel(true);
		
		 BitmapWorkerTask.cancelLoadsFor("RecommendFragment");
	}

	private void markVisible() {
		ImageLoader.isCacheEnabled = true;
		ImageLoader.activePages.put("RecommendFragment", true);
	}

	/**
	 * Same test as on the home page: the web flag is exactly "1" and the web URL is neither empty
	 * nor the literal "null".
	 */
	final boolean isDirectRead() {
		String webFlag=currentItem.getWebFlag();
		if(!TextUtils.isEmpty(webFlag)&&webFlag.equals("1")) {
			String webUrl = currentItem.getWebUrl();
			if(!TextUtils.isEmpty(webUrl)&& !webUrl.equals("null"))
			return true;
		}
		return false;
	}

	final void loadRemoteData(){
		// canLoadRecommend gates fetching, and the handler's message 3 sets it true again.
		if(ImageLoader.canLoadRecommend)
		{
			ImageLoader.canLoadRecommend = false;
            new Thread(new RecommendRefreshRunnable(this)).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		sourceDir = PathUtil.getAppDir(getActivity(), "/source/");
	}

	/**
	 * Called by MainActivity before the app exits: stops a running download and image loads.
	 */
	public void onAppExit() {
		cancelTasks();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadRemoteData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the page key that onPause removes.
		this.markVisible();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(ImageLoader.activePages.containsKey("RecommendFragment"))
			ImageLoader.activePages.remove("RecommendFragment");
		
		// A non-zero count means a pull-to-refresh may still be animating, so the animation is
		// ended and the count reset before leaving.
		if(retryCount != 0){
			listView.onRefreshComplete();
			retryCount = 0;
		}
		this.cancelTasks();
	}
	
	@Override
	public void onDestroyView() {
		this.cancelTasks();
		super.onDestroyView();
	}

	/**
	 * Allowed when the wifi-only preference is off, or when wifi is connected.
	 */
	final boolean isNetworkAllowed(){
		return (!preferences.isWifiOpen()
				|| NetworkUtils.isWifiConnected(getActivity()));		
	}
	
}
