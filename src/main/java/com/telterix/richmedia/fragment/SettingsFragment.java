/*
 * Provides the settings screen. onCreate stores the application context, the image cache
 * directory, the application and the preferences. onViewCreated, which reads all of these, binds
 * the rows and shows the wifi, update and push state. It also sums the image cache size plus the
 * unused source image folders and builds the exit popup. onClick routes every row and popup
 * button. Clearing the cache deletes those directories. Confirming exit writes the cached brand,
 * recommend and order lists into their DAOs before finishing and killing the process.
 */
package com.telterix.richmedia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.BrandDao;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.database.RecommendDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.task.UpdateCheckTask;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.ItemInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.service.PushService;
import com.telterix.richmedia.ui.AboutActivity;
import com.telterix.richmedia.ui.FeedbackActivity;
import com.telterix.richmedia.ui.MyOrderActivity;
import com.telterix.richmedia.ui.UserMessageActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * 设置模块
 * 
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout feedbackLayout; // 用户反馈
	private RelativeLayout appCheckLayout; // 在线升级
	private RelativeLayout cacheLayout; // 清除缓存
	private RelativeLayout orderLayout; // 我的订单
	private RelativeLayout pushLayout; // 消息推送
	private RelativeLayout userLayout; // 用户信息
	private RelativeLayout wifiLayout; // wifi开关
	private RelativeLayout aboutLayout; // 关于
	private Button exitButton; // 退出
	private ImageView pushImage; // push图标
	private ImageView wifiSwitchImage; // wifi状态
	private TextView cacheText; // 缓存的显示
	private TextView updateText; // 版本升级显示
	/**
	 * Mirrors the push preference so the push row knows whether to stop or start PushService.
	 */
	private boolean pushEnabled = true;
	/**
	 * Size in Mb shown in cacheText; the clear-cache row acts only while this is above zero.
	 */
	private long cacheSize;

	/** 注销popwindow **/
	private PopupWindow exitPopup;
	private Button confirmExitButton; // 确定退出
	private Button cancelButton; // 取消退出

	/** 获取配置选项 **/
	private AppPreferences userSettings;

	private BaseApplication app;

	private String cacheDir; // 图片缓存目录
	private Context appContext;
	/**
	 * Filled once in onViewCreated by findUnusedImageDirs and reused by the clear-cache row
	 * without being recomputed.
	 */
	private ArrayList<String> imageDirs;

	/**
	 * 删除源文件image过多的缓存,总是返回false
	 * 
	 * @param imageDirs
	 * @return isTrueDel
	 */
	private boolean deleteCacheFiles(ArrayList<String> imageDirs) {
		boolean isTrueDel = false;
		// A null or empty list deletes nothing; the result is false either way.
		if (imageDirs != null && imageDirs.size() > 0) {
			for (int i = 0; i < imageDirs.size(); i++) {
				String dirName = imageDirs.get(i);
				FileUtil.deleteRecursive(dirName, true);
				isTrueDel = false;
			}
		}
		return isTrueDel;
	}

	/**
	 * 计算缓存文件的大小
	 * 
	 * @param imageDirs
	 * @return totalSize
	 */
	private long calculateCacheSize(ArrayList<String> imageDirs) {
		long totalSize = 0L;
		if (imageDirs != null && imageDirs.size() > 0) {
			for (int i = 0; i < imageDirs.size(); i++) {
				// Each directory is converted by getDirSizeMb before adding, so the total is a sum
				// of per-directory Mb values: folders of 3 and 5 give 8.
				long singleSize = FileUtil.getDirSizeMb(new File(imageDirs
						.get(i)));
				totalSize += singleSize;
			}
		}
		return totalSize;
	}

	/**
	 * 初始化退出弹窗
	 */
	private void showExitPopup() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.popwindow_exit, null);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		confirmExitButton = (Button) view.findViewById(R.id.btn_sure_exit);
		cancelButton.setOnClickListener(this);
		confirmExitButton.setOnClickListener(this);

		// The popup spans the full width and wraps its content height. Both buttons use this
		// fragment as their click listener, so onClick handles them.
		exitPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		exitPopup.setAnimationStyle(R.style.ShareAnimationFade);
		exitPopup.setFocusable(true);
		exitPopup.setOutsideTouchable(true);
		exitPopup.update();
		// A background drawable is set because PopupWindow needs one to be dismissed by outside
		// touches and the back key.
		exitPopup.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Called by MainActivity before the app exits: closes the exit popup if it is open.
	 */
	public void onAppExit() {
		// The null check matters because the popup exists only after onViewCreated has run.
		if (exitPopup != null && exitPopup.isShowing()) {
			dismissExitPopup();
		}
	}

	/**
	 * 关闭退出对话框
	 */
	private void dismissExitPopup() {
		exitPopup.dismiss();
	}

	/**
	 * 将不用的源文件中的image文件夹区分开，返回在source中不和实体画报中的BookSourceId不匹配的文件路径
	 */
	private ArrayList<String> findUnusedImageDirs() {
		ArrayList<String> unusBookSrcDir = new ArrayList<String>();
		// Folder names under this source directory are compared against the ids collected from the
		// stored magazines.
		String bookSourcePath = PathUtil.basePath + "/source";
		ArrayList<PublicationDetail> pubDetaList;
		MagazineDao magazineDao = MagazineDao.getInstance(appContext);
		pubDetaList = magazineDao.getAll();
		ArrayList<String> bookSourceIdList = new ArrayList<String>();
		for (int pubDetaListIndex = 0; pubDetaListIndex < pubDetaList.size(); pubDetaListIndex++) {
			// The comparison key is each stored magazine's thumbnail value.
			String publicationID = pubDetaList.get(pubDetaListIndex)
					.getThumbnail();
			bookSourceIdList.add(publicationID);
		}

		File sourceFiles = new File(bookSourcePath); // 指定的source文件夹
		// 判断文件夹中图片文件的数量
		if (sourceFiles.isDirectory()) {
			File[] subDirectory = sourceFiles.listFiles();
			// With fewer subfolders than stored magazines, nothing is checked and an empty list is
			// returned: 2 folders and 3 magazines give an empty list. A missing source directory
			// also gives an empty list.
			if (subDirectory.length >= pubDetaList.size()) {
				for (int sub_i = 0; sub_i < subDirectory.length; sub_i++) {
					String s = subDirectory[sub_i].getName().toString();
					if (!bookSourceIdList.contains(s)) {
						// 此文件夹不在实体画报的bookSourceId中
						File imageSubFile = new File(bookSourcePath + "/" + s
								+ "/image"); // 该目录下的image文件夹
						if (imageSubFile.isDirectory()) {
							int imageSubFileLength = imageSubFile.list().length;
							// Only non-empty image folders are collected, and the image folder's
							// path is added, not its parent book folder.
							if (imageSubFileLength > 0) {
								// 此文件夹名称的下image文件夹中有图片文件，属于不用的大图文件
								unusBookSrcDir.add(imageSubFile
										.getAbsolutePath());
							}
						}
					}
				}
			} else {
				return unusBookSrcDir;
			}
		}
		// 返回不用的大图缓存的list
		return unusBookSrcDir;
	}

	/**
	 * 存储数据库数据
	 */
	private void persistDownloadedItems() {
		// Reads three lists from the application cache by key. Each list is stored by upsert:
		// update when a stored record with the same id exists, insert otherwise.
		HashMap<String, ArrayList<?>> cache = BaseApplication.getInstance()
				.getCache();
		// 1.store brands item
		ArrayList<BrandsModel> result = (ArrayList<BrandsModel>) cache
				.get(CacheKeys.brandsCache);
		if (result != null && result.size() != 0) {
			BrandsModel brand;
			for (int i = 0; i < result.size(); i++) {
				brand = result.get(i);
				String id = brand.getPublicationId();
				if (id != null) {
					// The lookup result is dereferenced directly, so the DAO is expected to return
					// an object with a null id when nothing is stored. A non-null id selects
					// update.
					BrandsModel item = BrandDao.getInstance(getActivity()).getBrand(id);
					String storedId = item.getPublicationId();
					if (storedId != null) {
						BrandDao.getInstance(getActivity()).updateBrand(brand);
					} else {
						BrandDao.getInstance(getActivity()).saveBrand(brand);
					}
				}
			}
		}

		// 2.store recommend item
		ArrayList<RecommendModel> recommendResult = (ArrayList<RecommendModel>) cache
				.get(CacheKeys.recommendCache);
		if (recommendResult != null && recommendResult.size() != 0) {
			RecommendModel recommend;
			for (int i = 0; i < recommendResult.size(); i++) {
				recommend = recommendResult.get(i);
				String id = recommend.getBookSourceId();
				if (id != null) {
					RecommendModel item = RecommendDao
							.getInstance(getActivity()).findByBookSourceId(id);
					String storedId = item.getBookSourceId();
					if (storedId != null) {
						RecommendDao.getInstance(getActivity()).update(recommend);
					} else {
						RecommendDao.getInstance(getActivity()).insert(recommend);
					}
				}
			}
		}

		// 3.store order item
		ArrayList<ItemInfo> orderResult = (ArrayList<ItemInfo>) cache
				.get(CacheKeys.myOrderCache);
		if (orderResult != null && orderResult.size() != 0) {
			ItemInfo order;
			for (int i = 0; i < orderResult.size(); i++) {
				order = orderResult.get(i);
				// Orders are keyed by their desc value, which is looked up as a publication id.
				String id = order.getDesc();
				if (id != null) {
					ItemInfo item = SubscribeDao.getInstance(getActivity())
							.findByPublicationId(id);
					String storedId = item.getDesc();
					if (storedId != null) {
						SubscribeDao.getInstance(getActivity()).update(order);
					} else {
						SubscribeDao.getInstance(getActivity()).insert(order);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settingfragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View sv = view.findViewById(R.id.sv_layout);
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		appCheckLayout = (RelativeLayout) view.findViewById(R.id.rl_appcheck);
		cacheLayout = (RelativeLayout) view.findViewById(R.id.rl_cache);
		orderLayout = (RelativeLayout) view.findViewById(R.id.rl_order);
		pushLayout = (RelativeLayout) view.findViewById(R.id.rl_push);
		wifiLayout = (RelativeLayout) view.findViewById(R.id.rl_wifi);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
		userLayout = (RelativeLayout) view.findViewById(R.id.rl_user);

		exitButton = (Button) view.findViewById(R.id.btn_exit);

		pushImage = (ImageView) view.findViewById(R.id.iv_push);
		wifiSwitchImage = (ImageView) view.findViewById(R.id.iv_switch);
		cacheText = (TextView) view.findViewById(R.id.tv_cache);
		updateText = (TextView) view.findViewById(R.id.tv_update);

		feedbackLayout.setOnClickListener(this);
		appCheckLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		pushLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// 初始化wifi状态
		if (userSettings.isWifiOpen()) {
			wifiSwitchImage.setBackgroundResource(R.drawable.wifi_on);
		} else {
			wifiSwitchImage.setBackgroundResource(R.drawable.wifi_off);
		}

		// 初始化升级
		if (app.getMobileType().equals("update")) {
			updateText.setText(getActivity().getResources().getString(
					R.string.setting_newapp));
		} else {
			updateText.setText("");
		}

		// 初始化推送
		if (userSettings.getPushService().equals("yes")) {
			pushImage.setBackgroundResource(R.drawable.btn_on);
			pushEnabled = true;
		} else {
			pushImage.setBackgroundResource(R.drawable.btn_off);
			pushEnabled = false;
		}

		// 显示快刷新区分的所有源文件大文件缓存的数量
		imageDirs = new ArrayList<String>();
		imageDirs = findUnusedImageDirs();
		// Displayed size is the image cache directory plus the unused source image folders: 12 and
		// 8 show "20Mb".
		cacheSize = FileUtil.getDirSizeMb(new File(cacheDir));
		cacheSize += calculateCacheSize(imageDirs);
		cacheText.setText(cacheSize + "Mb");

		// 初始化退出弹窗
		showExitPopup();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		// The image cache is the "image/" folder under the app's external files directory.
		cacheDir = getActivity().getExternalFilesDir(null) + "/image/";
		app = (BaseApplication) getActivity().getApplication();
		// 获取推送配置选项(用户)
		userSettings = new AppPreferences(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback: // 用户反馈
			Intent feedIntent = new Intent(appContext, FeedbackActivity.class);
			// The activity is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			feedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(feedIntent);
			break;
		case R.id.rl_cache: // 清除缓存
			if (cacheSize > 0) {
				// 记下清除前显示的缓存大小，用来显示提示数据
				String cacheTextMb = cacheText.getText().toString();

				FileUtil.deleteRecursive(cacheDir, true);
				cacheSize = FileUtil.getDirSizeMb(new File(cacheDir));

				// 加入删除新刷新方式区分的文件
				deleteCacheFiles(imageDirs);
				// The same imageDirs list is measured again after deletion, so the new label shows
				// what remains in those paths plus the cache directory.
				long totalSize = calculateCacheSize(imageDirs);

				cacheText.setText((cacheSize + totalSize) + "Mb");
				Toast.makeText(getActivity(), "已经为您清除了    " + cacheTextMb + "缓存",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_order: // 我的订单
			Intent orderIntent = new Intent(appContext, MyOrderActivity.class);
			orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(orderIntent);
			break;
		case R.id.rl_wifi:// Wi-Fi下固定下载
			if (userSettings.isWifiOpen()) { // 已开启
				userSettings.setWifiOpen(false);
				wifiSwitchImage.setBackgroundResource(R.drawable.wifi_off);
				Toast.makeText(appContext, "下载限制解除", Toast.LENGTH_SHORT).show();
			} else {
				userSettings.setWifiOpen(true);
				wifiSwitchImage.setBackgroundResource(R.drawable.wifi_on);
				Toast.makeText(appContext, "下载时仅WIFI可用", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.rl_push: // 消息推送
			// Stops or starts PushService by the current flag, then flips the icon, the flag and
			// the stored "yes"/"no" preference together so they stay in step.
			if (pushEnabled) {
				Intent pushIntent = new Intent(getActivity(),
						PushService.class);
				getActivity().stopService(pushIntent);
				pushImage.setBackgroundResource(R.drawable.btn_off);
				pushEnabled = false;
				userSettings.setPushService("no");
				Toast.makeText(appContext, "推送关闭", Toast.LENGTH_SHORT).show();
			} else {
				Intent pushIntent = new Intent(getActivity(),
						PushService.class);
				getActivity().startService(pushIntent);
				pushImage.setBackgroundResource(R.drawable.btn_on);
				pushEnabled = true;
				userSettings.setPushService("yes");
				Toast.makeText(appContext, "推送打开", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_appcheck: // 在线升级
			UpdateCheckTask updateTask = new UpdateCheckTask(getActivity());
			updateTask.setTag("tag");
			updateTask.execute();
			break;
		case R.id.rl_about: // 关于我们
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(aboutIntent);
			break;
		case R.id.rl_user: // 用户信息
			Intent userIntent = new Intent();
			userIntent.setClass(getActivity(), UserMessageActivity.class);
			getActivity().startActivity(userIntent);
			break;
		case R.id.btn_exit: // 退出

			// The exit button toggles the popup, which is shown anchored at the bottom of the
			// sv_layout view.
			if (exitPopup.isShowing()) {
				dismissExitPopup();
			} else {
				exitPopup.showAtLocation(
						(View) getActivity().findViewById(R.id.sv_layout),
						Gravity.BOTTOM, 0, 0);
			}

			break;
		case R.id.btn_cancel: // 取消
			dismissExitPopup();
			break;
		case R.id.btn_sure_exit: // 确定退出
			// Cached data is written to the database first, because System.exit ends the process
			// and the in-memory cache would otherwise be lost.
			persistDownloadedItems();
			getActivity().finish();
			System.exit(0);
			break;
		default:
			break;
		}

	}
}
