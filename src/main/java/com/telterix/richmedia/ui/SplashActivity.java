/*
 * Launch screen that records a start-up behaviour event, sets the image resolution and channel id
 * in BaseApplication, and schedules SplashTimerTask to run after 1000 ms. When startLoad gets
 * numeric magazine, content and page ids, it reads the cached magazine JSON and content list
 * through MagazinePurchaseHelper and asks the loader for categories, the item list and magazine
 * detail; the loader is given SplashHandler to report back. The "SplashActivity" key in
 * ImageLoader.activePages is shared state: startLoad puts it, onStop removes it, and
 * loadLocalContent asks for detail only while it is present. onStop writes the cached home model
 * and the content list back to their DAOs.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.BrandDao;
import com.telterix.richmedia.database.HomeDao;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.database.RecommendDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.database.UpdateNumDao;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.MagazinePurchaseHelper;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.SetupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用程序启动类
 */
/*
 * 程序启动由主要做一下事情：
 * 判断是否安装应用快捷方式
 * 启动定时器，控制跳转
 * 发送用户行为
 */
public class SplashActivity extends Activity {
	/* 启动页停留时间 */
	private Timer timer;
	/**
	 * Both are set in startSplashTimer; onStop cancels the timer so the task does not fire once
	 * the screen has stopped.
	 */
	private TimerTask timerTask;
	/*
	 * 杂志的编号，期刊的编号，浏览期刊的页码
	 * 
	 * 需要对这些数据的来源进行初步检验，同时对来源于深度链接的做出相应的保存
	 */
	String magazineId;
	/**
	 * All three are set together in startLoad, and only after each has passed isNumeric. contentId
	 * is matched against BookInfo.getNameEn in findContentById, and pageNumber is clamped by
	 * checkPage.
	 */
	String contentId;
	String pageNumber;
	/*
	 * 杂志的基本信息，期刊的详情，以及对应杂志期刊的列表
	 */
	String magazineInfo;
	/**
	 * The entry of contentList whose getNameEn equals contentId, or null if none matched. The
	 * internal branch of checkPage reads its category and publisher as the page range, so this
	 * must be set before that branch runs.
	 */
	BookInfo currentContent;
	PublicationDetail contentHolder;
	String extraData;
	/**
	 * Replaced as a whole by hasLocalContentList with whatever the DAO returns, which may be null;
	 * onStop saves its non-null entries back under magazineId.
	 */
	ArrayList contentList = new ArrayList();

	/*
	 * 启动SharedPreference
	 */
	AppPreferences prefs;
	/**
	 * Used only for the run-time totals kept by onPause and onResume.
	 */
	private BaseApplication app;
	/* 主线程与加载工具之间的交互 */
	Handler handler = new SplashHandler(this);
	/*
	 * 杂志加载工具
	 */
	MagazinePurchaseHelper loader;
	/* 提示加载的进度条和文本框 */
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * "不再提醒"选择框
	 */
	CheckBox noRemindBox;

	/**
	 * 综合判断应该显示的杂志期次
	 *
	 * @param isOther
	 *            如果是通过深度链接的方式进入
	 * @return 不合法的页码统一0处理
	 */
	String checkPage(Boolean isOther) {
		// A deep-link start only parses pageNumber, and any parse failure gives "0". An internal
		// start clamps the page into [min, max]: min is the category value, with blank or "null"
		// meaning 0, and max is the publisher value, with blank or "null" meaning -1, which is no
		// upper bound. Example: category "1", publisher "20" and page "25" give "20"; page "0"
		// gives "1". A bad min, max or page gives "0".
		int page = 0;
		/*
		 * 外部链接启动，进行初步检验，更多的检验，需要获得对应期刊的详情之后，明确当前期刊的页码之间才能够完成
		 */
		if (isOther) {
			try {
				page = Integer.parseInt(pageNumber);
			} catch (Exception e) {
				e.printStackTrace();
				return String.valueOf(0);
			}
		} else {
			int min = -1, max = -1;
			/* 如果是内部启动，那么只要该杂志有期刊，进入之后，应该是当期的内容 */
			String minStr = currentContent.getCategory().trim();
			String maxStr = currentContent.getPublisher().trim();
			if (TextUtils.isEmpty(minStr) || minStr.equals("null"))
				min = 0;
			else
				try {
					min = Integer.parseInt(minStr);
				} catch (Exception e) {
					e.printStackTrace();
					return String.valueOf(0);
				}
			if (TextUtils.isEmpty(maxStr) || maxStr.equals("null"))
				max = -1;
			else
				try {
					max = Integer.parseInt(maxStr);
				} catch (Exception e) {
					e.printStackTrace();
					return String.valueOf(0);
				}
			try {
				page = Integer.parseInt(pageNumber);
			} catch (Exception e) {
				e.printStackTrace();
				return String.valueOf(page);
			}
			if (page < min)
				page = min;
			else if (page > max && max != -1)
				page = max;
		}
		return String.valueOf(page);
	}

	/**
	 * 无流量提示，安装后第一次启动是弹出框提示
	 */
	void showDataWarningDialog(Activity activity) {
		// The dialog cannot be cancelled, so it closes only through the exit or the confirm
		// button. The checkbox is kept in a field so its checked state can still be read after the
		// dialog is built.
		noRemindBox = new CheckBox(activity);
		noRemindBox.setText("不再提醒");
		AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("        欢迎使用“阅时尚”电子杂志客户端,在非Wi-Fi环境下使用过程中会产生流量费，流量费用请咨询当地运营商，是否允许应用建立连接？")
				.setIcon(activity.getResources().getDrawable(R.drawable.logo)).setView(noRemindBox)
				.setNegativeButton("退出", new SplashFinishClickListener(this, activity))
				.setPositiveButton("确定", new SplashConfirmClickListener(this)).setCancelable(false);
		alert.show();
	}

	final void startLoad(String pageNumber, String magazineId, String contentId) {
		// All three ids must be digits only; any other value shows a toast and closes the screen.
		// progressBar is assigned only in onCreate, so this must run after it. If
		// ensureConfigLoaded returns false, no local loading starts here.
		if (isNumeric(pageNumber) && isNumeric(magazineId) && isNumeric(contentId)) {
			loader = new MagazinePurchaseHelper(this, this, handler);
			this.magazineId = magazineId;
			this.pageNumber = pageNumber;
			this.contentId = contentId;
			// loadLocalContent requests magazine detail only while this key is present, and onStop
			// removes it.
			ImageLoader.activePages.put("SplashActivity", true);
			showProgress();
			Log.i(AppKeys.developerMsgKey, "The Load is Start(SplashActivity.otherAccessDealMethod)");
			if (loader.ensureConfigLoaded()) {
				loadLocalPublication();
			}
		} else {
			Toast.makeText(this, "参数传递有误", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	public static boolean isNumeric(String str) {
		// Scans from the last character back to the first. An empty string passes, because the
		// loop body never runs.
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private void ensureSetupDone() {
		// The prefs flag makes SetupHelper.setup run once per install; the flag is set only after
		// setup returns.
		if (!prefs.isShortcut()) {
			SetupHelper.setup(this);
			prefs.setShortcut(true);
		}
	}

	/*
	 * 发送行为数据的方法
	 */
	private void sendUserBehave(String actionID) {
		UserServiceDao statisticsDao = new UserServiceDao(this);
		BehaviorRecord model = new BehaviorRecord();
		ExtraInfo extraInfo = new ExtraInfo();
		String bundle = PathUtil.getAppId(this);// 启动信息
		String deviceID = DeviceInfo.getDeviceId(this);// 设备号
		String connect = PathUtil.getNetworkName(this);// 链接方式
		String packageInfo = DeviceInfo.getLocalIp(this);// 包和类名信息
		// 时间戳
		long currentTime = System.currentTimeMillis();
		// A 13-digit millisecond value keeps its first 10 digits, which is the time in whole
		// seconds.
		String time = String.valueOf(currentTime).substring(0, 10);
		model.setUrl(BaseApplication.getChannelId());// 渠道号
		model.setDate(connect);// 链接方式
		model.setRegion(packageInfo);// 包和类名信息
		model.setAuthor(deviceID);// 设备号
		model.setCategory(Build.MODEL);
		model.setLanguage(AppKeys.androidPrefix + Build.VERSION.RELEASE);// 系统版本号
		model.setSummary(bundle);// 启动分析信息

		extraInfo.setAuthor(time);// 当前时间戳
		extraInfo.setName(actionID);// 行为编码
		model.setInfo(extraInfo);

		// The record joins the application-wide list, and on Wi-Fi that whole list is sent. Off
		// Wi-Fi only this one record is stored in the database, to be sent on a later Wi-Fi
		// launch.
		BaseApplication.behaviorList.add(model);
		BaseApplication.setBehaviorList(BaseApplication.behaviorList);
		/*
		 * wifi情况下发送数据 否则保存数据 同时发送之前保存的所有数据
		 */
		if (NetworkUtils.isWifiConnected(this)) {
			UserBehaviorReporter.sendBehaviors(BaseApplication.getBehaviorList(), this);
			/*
			 * 发送之前保存的行为数据
			 */
			ArrayList list = statisticsDao.getAll();
			if (list != null && list.size() != 0) {
				UserBehaviorReporter.sendBehaviors(list, this);
				statisticsDao.deleteAll();
			}
		} else {
			statisticsDao.insert(model);
		}

		Log.i(AppKeys.developerMsgKey, "SplashActivity OVER(SplashActivity.sendUserBehave)");
	}

	private void startSplashTimer() {
		// The task runs on the Timer's own thread after 1000 ms, not on the main thread.
		int splash_Time = 1000;
		timerTask = new SplashTimerTask(this);
		timer = new Timer();
		// 开启一个计时器，延时1秒执行
		timer.schedule(timerTask, splash_Time);
	}

	/*
	 * 加载分享缓存数据
	 */
	final void loadCachedData() {
		// Copies database rows into the application cache. A list that is null or empty is
		// skipped, so any existing cache entry stays in place. The home model is cached only when
		// both its publication type list and its recommend list are non-empty. Not called within
		// this class.
		HomeModel homes;
		/*
		 * 品牌信息
		 */
		ArrayList brandsList = BrandDao.getInstance(this).getAllBrands();
		if (brandsList != null && brandsList.size() != 0)
			BaseApplication.getInstance().getCache().put(CacheKeys.brandsCache, brandsList);
		/*
		 * 推荐信息
		 */
		ArrayList recommendList = RecommendDao.getInstance(this).getAll();
		if (recommendList != null && recommendList.size() != 0)
			BaseApplication.getInstance().getCache().put(CacheKeys.recommendCache, recommendList);
		/*
		 * 订阅信息
		 */
		ArrayList orderList = SubscribeDao.getInstance(this).getAll();
		if (orderList != null && orderList.size() != 0)
			BaseApplication.getInstance().getCache().put(CacheKeys.myOrderCache, orderList);
		/*
		 * 首页信息
		 */
		homes = HomeDao.getInstance(this).getHome();
		if (homes != null)
			if (homes.getPublicationTypeList() != null && !homes.getPublicationTypeList().isEmpty())
				if (homes.getRecommendList() != null && !homes.getRecommendList().isEmpty())
					BaseApplication.getInstance().getCache().put(CacheKeys.newRecommendCache, homes);
		/*
		 * 推荐状态表table
		 */
		HashMap updates = UpdateNumDao.getInstance(this).getAllUpdateNums();
		/* 存储所有需要刷新的已购杂志 */
		if (brandsList != null) {
			// updateNums is replaced whenever the brand query returned a list, even an empty one.
			BaseApplication.updateNums = updates;
		}
	}

	/*
	 * 设置渠道信息
	 */
	private void setChannel() {
		// Uses the channel_id resource unless it equals "1224" and the device model is known; in
		// that case the lowercased model picks the channel id. "xl39h" is tested before "l39h"
		// because any model containing "xl39h" also contains "l39h": "XL39h" gives "1222" and
		// "L39h" gives "1223". A model containing "e5" gets "1221" before either of those is
		// tested.
		String staticChannel;
		String target = "1224";
		staticChannel = getResources().getString(R.string.channel_id);
		String model = DeviceInfo.getModel();
		if (model == null) {
			BaseApplication.setChannelId(staticChannel);
		} else {
			model = model.toLowerCase();
			if (staticChannel.equals(target)) {
				if (model.contains("e5")) {
					BaseApplication.setChannelId("1221");
				} else if (model.contains("xl39h")) {
					BaseApplication.setChannelId("1222");
				} else if (model.contains("l39h")) {
					BaseApplication.setChannelId("1223");
				} else {
					BaseApplication.setChannelId(staticChannel);
				}
			} else {
				BaseApplication.setChannelId(staticChannel);
			}
		}
	}

	/*
	 * 加载本地配置(检验当前杂志是否能够进入）/目录信息/本地期刊的信息
	 */
	final void loadLocalPublication() {
		/* 每次加载简单的失败统计 */
		ImageLoader.publicationFromNet = true;
		// publicationFromNet starts true and is cleared only when the loader returns cached JSON
		// for magazineId that is neither empty nor the text "null".
		String jsonStr = loader.getItemValue(magazineId);
		/* 本地成功加载 */
		if (!(TextUtils.isEmpty(jsonStr) || jsonStr.equals("null"))) {
			ImageLoader.publicationFromNet = false;

			magazineInfo = jsonStr;

			Log.i(AppKeys.developerMsgKey, "Load magazine information by local(SplashActivity.doLoadPublication)");

			// On a local hit the content list is read as well, which asks the loader for the item
			// list before categories. loadCategories runs whether or not local data was found.
			loadLocalContent();

		}
		/*
		 * 加载目录
		 */
		loader.loadCategories();
	}

	/* 加载杂志内容 */
	final void loadLocalContent() {
		/* 没有占位图片显示失败情况 */
		ImageLoader.contentFromNet = true;
		/*
		 * 从本地获取杂志的期刊列表，如有则显示，没有可以设置占位图或者不进行处理
		 */
		if (hasLocalContentList()) {
			// Whether or not an entry matches, the loader is asked for the item list after this
			// block.
			ImageLoader.contentFromNet = false;

			currentContent = findContentById();

			if (currentContent != null) {
				/* 刚开始加载杂志信息，才能进一步展现加载杂志期刊信息 */
				if (ImageLoader.activePages.containsKey("SplashActivity")) {

					Log.i(AppKeys.developerMsgKey, "Load magazine content by local(SplashActivity.doLoadPublication)");

					// Skipped once onStop has removed the key, so a stopped screen requests no
					// detail.
					loader.loadMagazineDetail(handler, currentContent);
				}
			} else {
				/* 写占位图片,显示失败情况 */
				ImageLoader.contentFromNet = true;
			}
		}
		/* 从服务器加载 */
		loader.loadItemList(magazineId);
	}

	final BookInfo findContentById() {
		// Linear scan that returns the first entry whose getNameEn equals contentId, or null when
		// none does.
		for (int i = 0; i < contentList.size(); i++) {
			BookInfo book = (BookInfo) contentList.get(i);
			if (book.getNameEn().equals(contentId)) {
				return book;
			}
		}
		return null;
	}

	private boolean hasLocalContentList() {
		// If the DAO returns null, this returns false and the field stays null.
		contentList = MagazineDetailDao.getInstance(this).getMagazineDetails(magazineId);
		if (contentList != null && !contentList.isEmpty()) {
			return true;
		}
		return false;
	}

	/* 显示加载数据时的进度条，可以自定义 */
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		// INVISIBLE keeps the views' space in the layout. Not called within this class.
		progressBar.setVisibility(View.INVISIBLE);
		progressText.setVisibility(View.INVISIBLE);
	}

	/*
	 * 选择图片保持标准
	 */
	public String selectImageSize() {
		// Branches are tried in order and the first match sets the resolution, so the first test
		// takes every screen at least 480 wide and at most 854 high. Example: 720x1280 fails the
		// first test on height and matches the second, giving "720x1280" above density 1.5 and
		// "480x800" otherwise. 1080x1920 reaches the third branch and 540x960 the fourth. Returns
		// null on every path.
		if (PathUtil.getScreenWidth(this) >= 480 && PathUtil.getScreenHeight(this) <= 854) {
			BaseApplication.setResolution("480x800");
			return null;
		} else if (PathUtil.getScreenWidth(this) >= 720 && PathUtil.getScreenHeight(this) <= 1280) {
			if (PathUtil.getDensity(this) <= 1.5) {
				BaseApplication.setResolution("480x800");
			} else {
				BaseApplication.setResolution("720x1280");
			}
			return null;
		} else if (PathUtil.getScreenWidth(this) >= 1080 && PathUtil.getScreenHeight(this) <= 1920) {
			BaseApplication.setResolution("1080x1920");
			return null;
		} else if (PathUtil.getScreenWidth(this) >= 540 && PathUtil.getScreenHeight(this) <= 960) {
			BaseApplication.setResolution("480x800");
			return null;
		} else if (PathUtil.getScreenWidth(this) >= 1080 && PathUtil.getScreenHeight(this) <= 1824) {
			BaseApplication.setResolution("480x800");
			return null;
		} else {
			BaseApplication.setResolution("720x1280");
			return null;
		}
	}

	/* onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		/* 启动SharedPreference */
		prefs = new AppPreferences(this);

		/* 图片尺寸保持原则 */
		selectImageSize();
		setContentView(R.layout.splash_activity);
		/*
		 * 加载数据时的进度条
		 */
		progressBar = (ProgressBar) findViewById(R.id.intent_progressBar);
		// Both views must exist before startLoad calls showProgress.
		progressText = (TextView) findViewById(R.id.intent_textView);
		/* 无论那种启动方式，应该建立相应的快捷方式 */
		ensureSetupDone();
		/*
		 * 设置渠道号
		 */
		setChannel();
		// setChannel has already set the channel id that sendUserBehave reads for the behaviour
		// record.
		startSplashTimer();
		/*
		 * 行为编码
		 */
		sendUserBehave("mpp_1001");

	}
	/* onCreate结束 */

	@Override
	protected void onDestroy() {
		Log.i(AppKeys.developerMsgKey, "destory(SplashActivity)");
		super.onDestroy();
	}

	// 所有Activity均按此代码加入统计
	@Override
	protected void onPause() {
		super.onPause();
		// Adds the time since the last onResume to the running total. For example, startTime 10000
		// and a pause at 13000 move endTime from 5000 to 8000.
		long onPauseTime = System.currentTimeMillis();
		long totalRunTime = onPauseTime - app.getStartTime();
		app.setEndTime(totalRunTime + app.getEndTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		long onResumeTime = System.currentTimeMillis();
		app.setStartTime(onResumeTime);
	}

	/* 异常退出 或者 需要保留的信息 保存于该方法 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(AppKeys.developerMsgKey, "stop");
		// Cancelling stops the 1000 ms task if it has not fired yet.
		if (timer != null) {
			timer.cancel();
		}
		if (ImageLoader.activePages.containsKey("SplashActivity"))
			ImageLoader.activePages.remove("SplashActivity");
		try {
			/*
			 * 先保存home
			 */
			HomeModel homes = (HomeModel) BaseApplication.getInstance().getCache().get(CacheKeys.newRecommendCache);
			if (homes != null)
				if (HomeDao.getInstance(this).clearHome())
					HomeDao.getInstance(this).saveHome(homes);
			/*
			 * 存储目录
			 */
			if (contentList != null && !contentList.isEmpty() && magazineId != null)
				if (MagazineDetailDao.getInstance(this).deleteMagazineDetails(magazineId))
					for (Iterator<BookInfo> iterator = contentList.iterator(); iterator.hasNext();) {
						// Reached only after deleteMagazineDetails has succeeded for magazineId;
						// each non-null entry is saved back under that id.
						BookInfo detail = iterator.next();
						if (detail != null)
							MagazineDetailDao.getInstance(this).saveMagazineDetail(detail, magazineId);
					}

		} catch (Exception e) {
			// Any failure while saving is logged and swallowed, so onStop always completes.
			e.printStackTrace();
		}
	}

}
