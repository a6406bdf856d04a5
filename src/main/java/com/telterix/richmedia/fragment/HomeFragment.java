/*
 * Home tab that shows the publication list in a pull-to-refresh grid and opens MagazineActivity
 * for a tapped item. On view creation it shows cached data or, with no cache, hides the grid
 * behind a loading dialog. onStart then runs HomeDataLoader on a worker thread, and its result
 * comes back through HomeHandler. Static flags in ImageLoader tie the parts together: canLoadHome
 * lets one load run at a time, activePages tells the loader and handler whether this page is
 * showing, and launchChecksDue limits the update check to one run.
 */
package com.telterix.richmedia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.HomeAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.task.UpdateCheckTask;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.ui.MagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.view.PullToRefreshGridview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一级Tab，首页
 * 
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Application context set in onCreate and used for the adapter and for starting
	 * MagazineActivity. Starting an activity from a non-activity context needs
	 * FLAG_ACTIVITY_NEW_TASK, which onItemClick adds.
	 */
	private Context appContext;

	private LinearLayout headLayout;
	
	PullToRefreshGridview gridView;

	HomeAdapter magazineAdapter;

	/**
	 * List shown by the adapter; HomeHandler replaces it with the cached list after each
	 * successful, visible load.
	 */
	ArrayList magazines;

	private ArrayList pendingMagazines;

	private static UserServiceDao userServiceDao;

	/**
	 * 0 means no pull-to-refresh is pending. HomeRefreshListener sets it to 1, and each failed
	 * load (message 2) adds one. Starting from 1, the fourth failure makes it 5, which closes the
	 * spinner and resets it to 0.
	 */
	int refreshCount = 0;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment; HomeDataLoader
	 * posts to it from its worker thread.
	 */
	Handler handler = new HomeHandler(this);

	/**
	 * Created only when the cache is empty at view creation; HomeHandler dismisses it on message
	 * 1.
	 */
	Dialog loadingDialog;

	/**
	 * Runs the update check at most once while ImageLoader.launchChecksDue stays false; clearing the
	 * flag stops later successful loads from starting another UpdateCheckTask.
	 */
	final void checkVersionOnce() {
		if (ImageLoader.launchChecksDue) {
			// 检查版本是否跟新
			startVersionCheck();
			ImageLoader.launchChecksDue = false;
		}
	}
	
	private void startVersionCheck() {
		String soft = BaseApplication.getChannelId();
		// Channel id "1260" skips the update check; any other channel runs UpdateCheckTask.
		if (!soft.equals("1260")) {
			new UpdateCheckTask(getActivity()).execute();
		}
	}
	
	/**
	 * With cached data the grid can show it at once; without it, the grid stays invisible under
	 * the loading dialog until message 1 makes it visible.
	 */
	private void loadCachedMagazines(){
		HashMap cache = BaseApplication.getInstance().getCache();
		if (cache != null
				&& cache.get(CacheKeys.brandsCache) != null) {
			magazines = (ArrayList) cache
					.get(CacheKeys.brandsCache);
		} else {
			gridView.setVisibility(View.INVISIBLE);
			showLoadingDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
		} 
	}

	/**
	 * canLoadHome allows only one load at a time. It is cleared here before the thread
	 * starts, so later calls do nothing until the load ends or message 2 sets it again.
	 */
	final void reloadIfNeeded(){
		if (ImageLoader.canLoadHome) {
			ImageLoader.canLoadHome = false;
			// 尝试下载新的home信息
			new Thread(new HomeDataLoader(this)).start();
		}
	}
	
	/**
	 * The "HomeFragment" key in ImageLoader.activePages marks this page as active. The loader and
	 * the handler apply results only while the key is present.
	 */
	private void markVisible() {
		ImageLoader.isCacheEnabled = true;
		ImageLoader.activePages.put(
				"HomeFragment", true);
	}
	private void cancelImageLoads() {
		BitmapWorkerTask.cancelLoadsFor("HomeFragment");
	}
	
	@Override
	public View onCreateView(
			final LayoutInflater inflater, 
			final ViewGroup container, 
			final Bundle savedInstanceState
			) {
		return inflater.inflate(
				R.layout.homefragment,
				container,
				false
				);
	}

	/**
	 * 显示加载框
	 *
	 * @param context
	 */
	public void showLoadingDialog(Context context, int layoutId) {
		// The key listener consumes Home and Search while the dialog is up; setContentView
		// replaces the dialog's default content with the given layout.
		DialogInterface.OnKeyListener keyListener = new LoadingKeyListener(this);
		//加载后dialog
		loadingDialog = new AlertDialog.Builder(context)
				.create();
		loadingDialog.setOnKeyListener(keyListener);
		loadingDialog.show();
		loadingDialog.setContentView(layoutId);
	}

	@Override
	public void onViewCreated(
			final View v,
			final Bundle savedInstanceState
			) {
		super.onViewCreated(v, savedInstanceState);

		// 标记页面初始化完成
		markVisible();

		// 刷新的当前grid
		this.gridView = (PullToRefreshGridview) v
				.findViewById(R.id.gv_home);

		// 初始化数据
		magazines = new ArrayList();

		// 尝试对页面初始化的操作
		loadCachedMagazines();

		// Built after loadCachedMagazines, so the adapter receives the cached list rather than the
		// empty one created just before.
		magazineAdapter = new HomeAdapter(appContext, magazines);
		headLayout = (LinearLayout) v.findViewById(R.id.head);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// The pull-to-refresh grid supplies its own view, which is added to the head layout at
		// full width and centred.
		headLayout.addView(this.gridView.getView(), lp);
		// remove glow when scroll or fling
		this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.gridView.setAdapter(magazineAdapter);
		this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.gridView.setCacheColorHint(Color.TRANSPARENT);
		this.gridView.setOnItemClickListener(this);
		this.gridView.setOnRefreshListener(new HomeRefreshListener(this));
		this.gridView.setOnScrollListener(new HomeScrollListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this.getActivity().getApplicationContext();
		userServiceDao = new UserServiceDao(appContext);
	}

	/**
	 * Called by MainActivity before the app exits: stops this page's image loads.
	 */
	public void onAppExit() {
		cancelImageLoads();
	}

	@Override
	public void onStart() {
		super.onStart();

		// 尝试重新加载首页数据
		reloadIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the page active again after onPause removed it, so a load that finishes after this
		// point is applied.
		markVisible();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Without the key, the loader and handler drop later results. A pending pull-to-refresh is
		// closed here so its spinner is not left running.
		if (ImageLoader.activePages.containsKey("HomeFragment")) {
			ImageLoader.activePages.remove("HomeFragment");
		}

		if (this.refreshCount != 0) {
			// 刷新完成
			this.gridView.onRefreshComplete();
			this.refreshCount = 0;
		}
		// 停止下载图片
		cancelImageLoads();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(appContext, MagazineActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A non-empty pendingMagazines takes priority. Otherwise the shown list is used, and a
		// null or empty list makes the tap do nothing.
		if (pendingMagazines == null || pendingMagazines.isEmpty()) {
			if (magazines == null || magazines.isEmpty()) {
				return;
			}
			// The tapped position's publication id and name travel as "publication_id" and
			// "title".
			intent.putExtra("publication_id", 
					((BrandsModel) magazines.get(position)).getPublicationId());
			intent.putExtra("title", 
					((BrandsModel) magazines.get(position)).getName());
			appContext.startActivity(intent);
		} else {
			intent.putExtra("publication_id", 
					((BrandsModel) pendingMagazines.get(position)).getPublicationId());
			intent.putExtra("title", 
					((BrandsModel) pendingMagazines.get(position)).getName());
			appContext.startActivity(intent);
		}
	}
}
