/*
 * Handles a tap on a recommend list row. It first rejects double taps, a disallowed network and an
 * empty list. It then stores the tapped model in the fragment's currentItem and does one of three
 * things: opens its web URL in ActionZoneActivity, starts a FileDownloadTask that reports to the
 * fragment's handler, or, when the resource is already on disk, loads its JSON and opens
 * PayMagazineActivity. Afterwards the click URL is tracked and the action is reported. Exceptions
 * inside the main block are only printed.
 */
package com.telterix.richmedia.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.ui.ActionZoneActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ClickTracker;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.ResourceLoader;
import com.telterix.richmedia.view.MessageToast;

/**
 * 推荐标签的ListView OnItemClick事件
 */
class RecommendItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Holds the fragment and reads and writes its fields directly: items, currentItem,
	 * downloadTask and handler.
	 */
	RecommendItemClickListener(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	final RecommendFragment fragment;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A repeated tap returns here before any network check, navigation or reporting.
		if (ImageLoader.isDoubleClick()) {
			return;
		}
		if (!fragment.isNetworkAllowed()) {
			NetworkUtils.showWifiWarning(fragment.getActivity());
			return;
		}
		// 列表数据为空
		if ((fragment.items == null)
				|| (fragment.items.isEmpty())) {
			MessageToast.makeText(fragment.getActivity(), "数据加载不成功，请使用下拉刷新",
					Toast.LENGTH_LONG).show();
			return;
		}

		// 选中的数据项
		try {
			// The row position is shifted down by one before indexing, so position 3 reads
			// items.get(2). Position 0 throws, the throw is caught below, and currentItem keeps
			// its previous value.
			fragment.currentItem = (RecommendModel) fragment.items.get(position - 1);
			BaseApplication.setSessionId("1");
			// 阅读方式为直接打开网页
			if (fragment.isDirectRead()) {
				// 打开网页
				Intent readIntent = new Intent(fragment.getActivity(),
						ActionZoneActivity.class);
				readIntent.putExtra("URL", fragment.currentItem.getWebUrl()
						.trim());
				readIntent.putExtra("NAME", fragment.currentItem.getName());
				fragment.startActivity(readIntent);
				fragment.getActivity().overridePendingTransition(
						R.anim.push_right_out, R.anim.push_right_in);
			} else {
				// 检查资源文件是否已经下载到本地
				boolean isExist = FileUtil.isResourceReady(
						fragment.currentItem.getBookSourceId(),
						fragment.currentItem.getSourceUrl(),
						fragment.getActivity());
				if (!isExist) { // 如果不存在，则下载资源文件
					// Files go to sourceDir plus the book source id plus "/download/", so id "123"
					// downloads into sourceDir + "123/download/". Nothing is opened here;
					// completion reaches the fragment through its handler.
					fragment.downloadTask = new FileDownloadTask(
							fragment.getActivity(),
							fragment.currentItem.getSourceUrl(),
							fragment.sourceDir
									+ fragment.currentItem.getBookSourceId()
									+ "/download/", fragment.handler);
					fragment.downloadTask.execute();
				} else {
					// 已存在则直接阅读
					Intent readIntent = new Intent(fragment.getActivity(),
							PayMagazineActivity.class);
					readIntent.putExtra("BOOKSOURCEID",
							fragment.currentItem.getBookSourceId());
					readIntent.putExtra("NAME", fragment.currentItem.getName());
					readIntent.putExtra("DOWNLOADURL",
							fragment.currentItem.getSourceUrl());
					readIntent.putExtra("COVERURL",
							fragment.currentItem.getPagePic()); // 封面路径
					readIntent.putExtra("BEGINNUM",
							fragment.currentItem.getBeginNum());
					readIntent.putExtra("ENDNUM",
							fragment.currentItem.getEndNum());

					// 去本地读取内容
					String jsonStr = null;
					BookInfo bookInfo = new BookInfo();
					// The source URL and book source id reach ResourceLoader through BookInfo's
					// price and nameEn setters.
					bookInfo.setPrice(fragment.currentItem.getSourceUrl());
					bookInfo.setNameEn(fragment.currentItem.getBookSourceId());
					jsonStr = ResourceLoader.loadResource(bookInfo,
							fragment.getActivity());
					// When loading yields null, no reader is opened, but the click is still
					// tracked and reported below.
					if (jsonStr != null) {
						readIntent.putExtra("jsonStr", jsonStr);
						readIntent.putExtra("magazineTitle",
								fragment.currentItem.getPublicationName());
						fragment.getActivity().startActivity(readIntent);
					}
				}
			}

			// 自定义点击监控
			String url = fragment.currentItem.getClickUrl();
			// The literal string "null" counts as a missing click URL, the same as an empty one.
			if (!TextUtils.isEmpty(url) && !url.equals("null")) {
				ClickTracker.track(url);
			} else {
				Log.i(AppKeys.developerMsgKey,
						"m_click_url is NULL(RecommendFragment.ItemClick)");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try, so the report also runs when a step above threw. It uses whatever
		// currentItem then holds.
		UserBehaviorReporter.reportAction(fragment.getActivity(), "mpp_4002",
				"0", fragment.currentItem.getBookSourceId(), "");
	}
}
