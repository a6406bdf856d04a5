/*
 * Launch screen that loads no magazine. On create it sets the image resolution, runs one-time
 * setup, schedules SplashWebInfoTimerTask for 1000 ms later, sets the channel id and records a
 * start-up behaviour event. Its loadCachedData fills only the brand, recommend and subscribe
 * caches. onPause and onResume add the visible time to the application's running total.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.BrandDao;
import com.telterix.richmedia.database.RecommendDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ExtraInfo;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.SetupHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 程序启动由主要做一下事情：
 * 判断是否安装应用快捷方式
 * 启动定时器，控制跳转
 * 发送用户行为
 */
public class SplashWebInfoActivity extends Activity {
	/* 启动页停留时间 */
	private Timer timer;
	/**
	 * Both are set only by startSplashTimer.
	 */
	private TimerTask timerTask;

	/*
	 * 启动SharedPreference
	 */
	AppPreferences prefs;
	/**
	 * Used only for the run-time totals kept by onPause and onResume.
	 */
	private BaseApplication app;
	/* 主线程与加载工具之间的交互 */
	Handler handler = new SplashWebInfoHandler(this);
	/**
	 * "不再提醒"选择框
	 */
	CheckBox noRemindBox;

	/**
	 * 无流量提示，安装后第一次启动是弹出框提示
	 */
	void showDataWarningDialog(Activity activity) {
		// The dialog cannot be cancelled, so only the exit or the confirm button closes it. The
		// checkbox is kept in a field so its state can still be read after the dialog is built.
		noRemindBox = new CheckBox(activity);
		noRemindBox.setText("不再提醒");
		AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("        欢迎使用“阅时尚”电子杂志客户端,在非Wi-Fi环境下使用过程中会产生流量费，流量费用请咨询当地运营商，是否允许应用建立连接？")
				.setIcon(activity.getResources().getDrawable(R.drawable.logo)).setView(noRemindBox)
				.setNegativeButton("退出", new SplashWebInfoFinishClickListener(this, activity))
				.setPositiveButton("确定", new SplashWebInfoConfirmClickListener(this)).setCancelable(false);
		alert.show();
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
		// Wi-Fi only this record is stored in the database.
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

	}

	private void ensureSetupDone() {
		// The prefs flag makes setup run once per install; it is set only after setup returns.
		if (!prefs.isShortcut()) {
			SetupHelper.setup(this);
			prefs.setShortcut(true);
		}
	}

	private void startSplashTimer() {
		// The task runs on the Timer's own thread after 1000 ms.
		int splash_Time = 1000;
		timerTask = new SplashWebInfoTimerTask(this);
		timer = new Timer();
		// 开启一个计时器，延时1秒执行
		timer.schedule(timerTask, splash_Time);
	}

	/* 加载分享缓存数据 */
	final void loadCachedData() {
		/*
		 * 品牌信息
		 */
		ArrayList brandsList = BrandDao.getInstance(this).getAllBrands();
		// A list that is null or empty is skipped, so any existing cache entry stays. Not called
		// within this class.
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

	}

	/*
	 * 设置渠道信息
	 */
	private void setChannel() {
		String staticChannel;
		String target = "1224";
		// Uses the resource value unless it equals "1224" and the model is known. "xl39h" is
		// tested before "l39h" because every "xl39h" model also contains "l39h"; a model
		// containing "e5" gets "1221" before either is tested.
		staticChannel = getResources().getString(R.string.channel_id);
		String model = DeviceInfo.getModel();

		if (model == null) {
			BaseApplication.setChannelId(staticChannel);
		} else {
			// Logs the resource value before any model-based replacement.
			Log.i("MSG", staticChannel);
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
	 * 选择图片保持标准
	 */
	public String selectImageSize() {
		// The first matching branch wins: 720x1280 fails the first test on height and matches the
		// second, where density decides between "720x1280" and "480x800"; 1080x1920 reaches the
		// third. Returns null on every path.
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
		// Requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		/* 启动SharedPreference */
		prefs = new AppPreferences(this);

		/* 图片尺寸保持原则 */
		selectImageSize();
		setContentView(R.layout.splash_activity);
		
		/* 无论那种启动方式，应该建立相应的快捷方式 */
		ensureSetupDone();
		// Here the timer starts before setChannel, but setChannel still runs before
		// sendUserBehave, which reads the channel id.
		startSplashTimer();
		/*
		 * 设置渠道号
		 */
		setChannel();
		/*
		 * 行为编码
		 */
		sendUserBehave("mpp_1001");

	}
	/* onCreate结束 */

	/*
	 * onResume() onPause() 相配合，统计app运行期间总的运行时间
	 */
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
		// Each resume starts the interval that onPause closes.
		app.setStartTime(onResumeTime);
	}
}
