/*
 * Hosts the app's main screen: a four-page ViewPager with tab buttons, plus a full-screen splash
 * image that slides in over it and is dismissed by an upward drag. onCreate wires the views, shows
 * the splash, starts a background config fetch and may start a push service. onResume and onPause
 * bracket foreground time using the application's start and end times. A first Back press only
 * shows a toast; a second one writes cached lists to the database, records usage time, clears
 * cache files and web view databases, and ends the process.
 */
package com.telterix.richmedia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.FragmentListAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.AppStrings;
import com.telterix.richmedia.database.BrandDao;
import com.telterix.richmedia.database.HomeDao;
import com.telterix.richmedia.database.RecommendDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.database.UpdateNumDao;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.fragment.NewRecommendFragment;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.model.ContentItem;
import com.telterix.richmedia.model.ExtraInfo;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.ItemInfo;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.model.UpdateNum;
import com.telterix.richmedia.service.PushService;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnTouchListener {
    int pageIndex = 0;
    ViewPager viewPager;
    ImageView menuHome;
    ImageView menuRecommend;
    ImageView menuMy;
    ImageView menuSetting;
    /**
     * Display height in pixels, set in initViews; the drag thresholds and the splash slide
     * distances are fractions or multiples of it.
     */
    private int screenHeight;
    private int screenWidth;
    private int touchDownY;
    private int touchMoveY;
    private ImageView splashImage;
    private com.telterix.richmedia.fragment.HomeFragment homeFragment;
    private com.telterix.richmedia.fragment.NewRecommendFragment newRecommendFragment;
    private com.telterix.richmedia.fragment.RecommendFragment recommendFragment;
    private com.telterix.richmedia.fragment.MyFragment myFragment;
    private com.telterix.richmedia.fragment.SettingsFragment settingFragment;

    private ArrayList fragmentList;
    private Timer exitTimer = new Timer();
    private BaseApplication app;
    /**
     * Cleared by hideSplash so later touches on the splash layout fall through (onTouch returns
     * false); no code in this class sets it back to true.
     */
    private boolean touchEnabled = true;
    AppPreferences prefs;

    Animation dismissAnimation;
    Animation pullAnimation;
    TimerTask exitTask = new ResetFlagTimerTask(this);
    Thread syncThread = new ConfigPollThread(this);
    private ContentItem splashInfo = null;
    RelativeLayout splashLayout;
    Animation slideInAnimation;
    Bitmap splashBitmap;
    Animation snapBackAnimation;
    /**
     * Pixels dragged upward in the current splash gesture; animateSplashBack also uses it as the
     * snap-back duration in milliseconds.
     */
    int dragOffset;
    SlideAnimationListener splashListener;
    Thread loadThread;
    String imageCacheDir;
    /**
     * Static, so the first-Back-press state is shared by every instance; onKeyDown sets it and
     * schedules ResetFlagTimerTask two seconds later.
     */
    static Boolean exitPrompted = false;
    boolean active = true;
    /**
     * When true, onKeyDown schedules no timer after the first Back press.
     */
    static Boolean exitTimerDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        setContentView(R.layout.activity_main);

        // Logged only when a channel id is already set, with the device brand and model appended.
        String channelId = BaseApplication.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            Log.i(AppKeys.developerMsgKey, channelId + "displayBrand="
                    + android.os.Build.BRAND + "displayModel"
                    + android.os.Build.MODEL + "(MainActivity.onCreate)");
        }

        ImageLoader.launchChecksDue = true;
        // initViews creates prefs and looks up splashLayout and splashImage, so it must run before
        // setupSplash and the prefs checks below. imageCacheDir must also be set before setupSplash,
        // which passes it to the fetch runnable.
        initViews();
        imageCacheDir = ImageLoader.getImageCacheDir(this);
        setupSplash();
        initViewPager();
        // The sync thread starts only when the stored session id exists but is an empty string; a
        // null or non-empty id skips it.
        if (prefs.getJessionId() != null && prefs.getJessionId().isEmpty()) {
            syncThread.start();
        }
        // A channel id saved by onSaveInstanceState before recreation is restored into
        // BaseApplication; an empty saved value is ignored.
        if (savedInstanceState != null) {
            String savedChannelID = savedInstanceState.getString("channelID");
            if (!TextUtils.isEmpty(savedChannelID)) {
                BaseApplication.setChannelId(savedChannelID);
            }
        }
        /*
         * 检查是否启用推送功能
         */
        if (prefs.getPushService().equals("yes")) {
            // Reached only when the stored push preference is exactly "yes".
            Intent intent = new Intent(this, PushService.class);
            startService(intent);
        }
    }

    // 删除失效的缓存文件;
    private int deleteExpiredFiles(File folder, long time) {

        // Walks the folder depth-first, deleting each file or directory last modified before time,
        // and returns how many deletions succeeded. Subdirectories are emptied first, because
        // File.delete fails on a non-empty directory. A null or non-directory folder returns 0. An
        // exception, such as listFiles returning null, ends that level's loop, and the count so
        // far is returned.
        int count = 0;
        if (folder != null && folder.isDirectory()) {
            try {
                for (File child : folder.listFiles()) {
                    if (child.isDirectory()) {
                        count += deleteExpiredFiles(child, time);
                    }
                    if (child.lastModified() < time) {
                        if (child.delete()) {
                            count++;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Builds one BehaviorRecord describing the device: channel, device id, model, OS release,
     * network operator and product id. An ExtraInfo holding a seconds timestamp, the event id and
     * the duration is attached. The record is appended to the shared BaseApplication.behaviorList
     * and inserted through UserServiceDao. The setter names do not match the values: setUrl, for
     * example, receives the channel id.
     */
    private void uploadStatistics(String eventId, String duration) {
        UserServiceDao userServiceDao = new UserServiceDao(this);
        BehaviorRecord ipStatInfos = new BehaviorRecord();
        ExtraInfo details = new ExtraInfo();
        // 获取设备 id
        String deviceID = DeviceInfo.getDeviceId(this);
        String channelId = BaseApplication.getChannelId();
        String uniqueId = DeviceInfo.getDeviceId(this);
        String providerId = PathUtil.getNetworkOperator(this);
        String productId = AppStrings.productId;
        // The millisecond clock has thirteen digits, so its first ten digits are the whole seconds
        // since the epoch.
        String contime = String.valueOf(System.currentTimeMillis()).substring(
                0, 10);

        ipStatInfos.setUrl(channelId);
        ipStatInfos.setTitle(uniqueId);
        ipStatInfos.setCategory(Build.MODEL);
        ipStatInfos.setLanguage(AppKeys.androidPrefix + Build.VERSION.RELEASE);

        ipStatInfos.setRegion(providerId);
        ipStatInfos.setAuthor(deviceID);
        ipStatInfos.setSummary(productId);

        details.setAuthor(contime);
        details.setName(eventId);
        details.setLanguage(duration);
        ipStatInfos.setInfo(details);
        BaseApplication.behaviorList.add(ipStatInfos);
        BaseApplication
                .setBehaviorList(BaseApplication.behaviorList);
        userServiceDao.insert(ipStatInfos);
    }

    /**
     * The channel is chosen by device model only when the channel_id resource is "1224".
     * Otherwise, or when the model is null, the resource value is used unchanged. This runs in
     * onResume, so it overrides any channel id restored in onCreate.
     */
    private void updateChannelId() {
        String defaultChannelId = getResources().getString(R.string.channel_id);
        String model = DeviceInfo.getModel();
        if (model == null) {
            BaseApplication.setChannelId(defaultChannelId);
        } else {
            model = model.toLowerCase();
            if (defaultChannelId.equals("1224")) {
                if (model.contains("e5")) {
                    BaseApplication.setChannelId("1221");
                } else if (model.contains("xl39h")) {
                    BaseApplication.setChannelId("1222");
                } else if (model.contains("l39h")) {
                    BaseApplication.setChannelId("1223");
                } else {
                    BaseApplication.setChannelId(defaultChannelId);
                }
            } else {
                BaseApplication.setChannelId(defaultChannelId);
            }
        }
    }

    /**
     * Needs prefs, splashLayout, splashImage and imageCacheDir already set, and getPicInfo must
     * return a non-null item. The stored splash image is loaded synchronously. The layout is shown
     * and slid in only when a URL is stored and a bitmap comes back; otherwise it is hidden. The
     * config fetch thread starts either way.
     */
    private void setupSplash() {
        splashInfo = prefs.getPicInfo();
        String imageUrl = splashInfo.getImageUrl();
        if (imageUrl != null && !imageUrl.equals("")) {
            splashBitmap = ImageLoader.loadImage(imageUrl, this);
            if (splashBitmap != null) {
                splashLayout.setVisibility(View.VISIBLE);
                splashImage.setImageBitmap(splashBitmap);
                animateSplashIn();
            } else {
                splashLayout.setVisibility(View.GONE);
            }
        } else {
            splashLayout.setVisibility(View.GONE);
        }
        if (loadThread == null) {
            loadThread = new Thread(new ConfigFetchRunnable(this, imageCacheDir));
        }
        loadThread.start();
    }

    /**
     * Tab listeners get indices 0 to 3, matching the fragmentList order in initViewPager, and the
     * Home tab starts with its pressed background because page 0 is shown first. The screen size
     * read here feeds the splash drag thresholds and slide distances.
     */
    private void initViews() {
        prefs = new AppPreferences(this);
        menuHome = (ImageView) findViewById(R.id.img_menu_home);
        menuRecommend = (ImageView) findViewById(R.id.img_menu_recommend);
        menuMy = (ImageView) findViewById(R.id.img_menu_my);
        menuSetting = (ImageView) findViewById(R.id.img_menu_setting);
        splashImage = (ImageView) findViewById(R.id.img_view);
        splashLayout = (RelativeLayout) findViewById(R.id.rl_animal);

        menuHome.setBackgroundResource(R.drawable.menu_home_press);
        menuHome.setOnClickListener(new TabClickListener(this, 0));
        menuRecommend.setOnClickListener(new TabClickListener(this, 1));
        menuMy.setOnClickListener(new TabClickListener(this, 2));
        menuSetting.setOnClickListener(new TabClickListener(this, 3));
        splashLayout.setOnTouchListener(this);

        WindowManager wm = getWindowManager();
        Display defaultDisplay = wm.getDefaultDisplay();
        screenHeight = defaultDisplay.getHeight();
        screenWidth = defaultDisplay.getWidth();
        selectResolution();
    }

    /**
     * Insertion order fixes the pages: 0 is newRecommendFragment, 1 recommendFragment, 2
     * myFragment and 3 settingFragment. homeFragment is created but not added as a page, yet it
     * still receives onAppExit. An offscreen limit of 1 keeps one neighbouring page on each side
     * alive.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        viewPager.setOffscreenPageLimit(1);
        fragmentList = new ArrayList();
        homeFragment = new com.telterix.richmedia.fragment.HomeFragment();
        newRecommendFragment = new NewRecommendFragment();
        recommendFragment = new com.telterix.richmedia.fragment.RecommendFragment();
        myFragment = new com.telterix.richmedia.fragment.MyFragment();
        settingFragment = new com.telterix.richmedia.fragment.SettingsFragment();
        fragmentList.add(newRecommendFragment);
        fragmentList.add(recommendFragment);
        fragmentList.add(myFragment);
        fragmentList.add(settingFragment);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Total foreground seconds are the current stretch since startTime plus the milliseconds that
     * onPause accumulated in endTime. Example: startTime 10,000, now 70,000 and endTime 30,000
     * give (60,000 + 30,000) / 1000 = 90, reported as event "mpp_1000". Totals of zero or less are
     * not reported.
     */
    private void reportUsageDuration() {
        long startTime = app.getStartTime();
        long now = System.currentTimeMillis();
        long duration = (now - startTime + app.getEndTime()) / 1000;
        if (duration > 0) {
            uploadStatistics("mpp_1000", duration + "");
        }
    }

    /**
     * Copies each in-memory list from the application cache into its database table. A table is
     * cleared first, rows are written only if the clear returns true, and null elements are
     * skipped. A missing or empty list leaves its table untouched, because && short-circuits
     * before the clear. Update counts come from the static BaseApplication.updateNums map instead
     * of the cache.
     */
    private void uploadCachedData() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> exitCacheMap = BaseApplication.getInstance()
                .getCache();
        // save brands data
        @SuppressWarnings("unchecked")
        ArrayList<BrandsModel> cachedBrands = (ArrayList<BrandsModel>) exitCacheMap
                .get(CacheKeys.brandsCache);
        if (cachedBrands != null && cachedBrands.size() != 0
                && BrandDao.getInstance(this).clearBrands()) {
            for (BrandsModel brand : cachedBrands) {
                if (brand != null) {
                    BrandDao.getInstance(this).saveBrand(brand);
                }
            }
        }

        // save recommend items
        @SuppressWarnings("unchecked")
        ArrayList<RecommendModel> recommendedItems = (ArrayList<com.telterix.richmedia.model.RecommendModel>) exitCacheMap
                .get(CacheKeys.recommendCache);
        if (recommendedItems != null && recommendedItems.size() != 0
                && RecommendDao.getInstance(this).deleteAll()) {
            for (com.telterix.richmedia.model.RecommendModel item : recommendedItems) {
                if (item != null) {
                    RecommendDao.getInstance(this).insert(item);
                }
            }
        }

        // save subscriptions
        @SuppressWarnings("unchecked")
        ArrayList<ItemInfo> mySubscriptions = (ArrayList<ItemInfo>) exitCacheMap
                .get(CacheKeys.myOrderCache);
        if (mySubscriptions != null && mySubscriptions.size() != 0
                && SubscribeDao.getInstance(this).deleteAll()) {
            for (ItemInfo item : mySubscriptions) {
                if (item != null) {
                    SubscribeDao.getInstance(this).insert(item);
                }
            }
        }

        // save newarrival data
        HomeModel homeModel = (HomeModel) exitCacheMap
                .get(CacheKeys.newRecommendCache);
        if (homeModel != null && HomeDao.getInstance(this).clearHome()) {
            HomeDao.getInstance(this).saveHome(homeModel);
        }
        // save the update counts to db
        HashMap<String, UpdateNum> updateNums = BaseApplication.updateNums;
        if (updateNums != null && updateNums.size() > 0) {
            if (UpdateNumDao.getInstance(this).clearUpdateNums()) {
                for (Map.Entry<String, UpdateNum> entry : updateNums
                        .entrySet()) {
                    UpdateNum subscription = entry.getValue();
                    if (subscription != null) {
                        UpdateNumDao.getInstance(this).saveUpdateNum(subscription);
                    }
                }
            }

        }

    }

    /**
     * Slides the splash from dragOffset pixels above its place back down; a 100-pixel drag
     * animates for 100 ms. onTouch has already scrolled the view back to 0, so this animation
     * supplies the visible return motion.
     */
    private void animateSplashBack() {

        snapBackAnimation = new TranslateAnimation(0, 0, -dragOffset, 0);
        snapBackAnimation.setDuration(dragOffset);
        snapBackAnimation.setAnimationListener(splashListener);
        splashLayout.startAnimation(snapBackAnimation);

    }

    /**
     * Touch is disabled first so the splash ignores input while leaving. The layout is set GONE
     * right after the 500 ms upward slide starts, and RecycleAnimationListener is attached to that
     * animation.
     */
    private void hideSplash() {
        touchEnabled = false;
        TranslateAnimation dismissAnimation = new TranslateAnimation(0, 0, 0, -screenHeight);
        dismissAnimation.setDuration(500);
        splashLayout.startAnimation(dismissAnimation);
        splashLayout.setVisibility(View.GONE);
        dismissAnimation.setAnimationListener(new RecycleAnimationListener(
                this));
    }

    /**
     * Slides the splash down from one screen height above over one second; splashListener is kept
     * in a field so animateSplashBack can reuse it.
     */
    private void animateSplashIn() {
        splashListener = new SlideAnimationListener(this);
        slideInAnimation = new TranslateAnimation(0, 0, -screenHeight, 0);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setAnimationListener(splashListener);
        splashLayout.startAnimation(slideInAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is acted on, and every key, Back included, returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!exitPrompted) {
                    exitPrompted = true;
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    if (!exitTimerDisabled) {
                        // a TimerTask runs once, so each prompt gets a new one
                        exitTask = new ResetFlagTimerTask(this);
                        exitTimer.schedule(exitTask, 2000);
                    }

                } else {

                    // Fragments are told about the exit before their cached data is written. The
                    // cache directory is emptied only after uploadCachedData and
                    // reportUsageDuration have run.
                    if (homeFragment != null) {
                        homeFragment.onAppExit();
                    }
                    if (recommendFragment != null) {
                        recommendFragment.onAppExit();
                    }
                    if (myFragment != null) {
                        myFragment.onAppExit();
                    }
                    if (settingFragment != null) {
                        settingFragment.onAppExit();
                    }
                    uploadCachedData();
                    reportUsageDuration();
                    // 清除缓存目录中的文件;
                    File cacheDir = getCacheDir();
                    if (cacheDir != null && cacheDir.exists()) {
                        // Passing the current time as the cutoff makes every file modified before
                        // now expire.
                        deleteExpiredFiles(
                                cacheDir,
                                System.currentTimeMillis());
                    }
                    deleteDatabase("webview.db");
                    deleteDatabase("webviewCache.db");
                    finish();
                    // System.exit ends the whole process right after finish, so later lifecycle
                    // callbacks cannot be relied on.
                    System.exit(0);

                }

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the last onResume to the running total in endTime. Example:
        // startTime 1,000, now 4,000 and endTime 2,000 give a new endTime of 5,000 ms.
        long current = System.currentTimeMillis();
        long start = app.getStartTime();
        long duration = (current - start) + app.getEndTime();
        app.setEndTime(duration);

    }

    @Override
    protected void onResume() {
        // Channel id, resolution and product id are refreshed on each resume, and startTime is
        // reset so that onPause measures only this foreground stretch.
        updateChannelId();
        selectResolution();// 更新资源版本
        String productId = getResources().getString(R.string.product_id);
        BaseApplication.setProductId(productId);
        app.setStartTime(System.currentTimeMillis());
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channelID", BaseApplication.getChannelId());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // Returning true for each action while touch is enabled keeps the move and up events of
        // the gesture coming to this listener.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = (int) event.getY();
                // Only upward drags scroll the content; a downward move leaves dragOffset
                // unchanged.
                if (touchDownY > touchMoveY) {
                    dragOffset = touchDownY - touchMoveY;
                    v.scrollTo(0, dragOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
                // On a 1280-pixel screen the limits are 64 and 256. A 30-pixel drag counts as a
                // tap and opens the splash target, a 100-pixel drag snaps back, and a 300-pixel
                // drag dismisses the splash.
                if (dragOffset < screenHeight / 20) {
                    v.scrollTo(0, 0);
                    String targetUrlString = splashInfo.getId();
                    // The splash item's id is used as the target URL, and the literal text "null"
                    // is treated like an empty value.
                    if (!TextUtils.isEmpty(targetUrlString)
                            && !targetUrlString.equals("null")) {
                        Intent intent = new Intent(MainActivity.this,
                                StartPicWebViewActivity.class);
                        intent.putExtra("URL", targetUrlString.trim());
                        startActivity(intent);
                        overridePendingTransition(R.anim.my_scale_action,
                                R.anim.my_alpha_action);
                    }

                } else if (dragOffset < screenHeight / 5) {
                    v.scrollTo(0, 0);
                    animateSplashBack();
                } else {
                    hideSplash();
                }

                break;
        }

        return true;
    }

    /**
     * Branches are tried in order and the first match wins. A 480x800 screen matches the first
     * branch. A 1080x1920 screen fails the first (height over 854) and the second (height over
     * 1280), then matches the third and sets "1080x1920". Both density cases in the second branch
     * set the same value.
     */
    public String selectResolution() {
        if (PathUtil.getScreenWidth(this) >= 480
                && PathUtil.getScreenHeight(this) <= 854) {
            BaseApplication.setResolution("480x800");
        } else if (PathUtil.getScreenWidth(this) >= 720
                && PathUtil.getScreenHeight(this) <= 1280) {
            if (PathUtil.getDensity(this) <= 1.5) {
                BaseApplication.setResolution("720x1280");
            } else {
                BaseApplication
                        .setResolution("720x1280");

            }
        } else if (PathUtil.getScreenWidth(this) >= 1080
                && PathUtil.getScreenHeight(this) <= 1920) {
            BaseApplication
                    .setResolution("1080x1920");
        } else if (PathUtil.getScreenWidth(this) >= 540
                && PathUtil.getScreenHeight(this) <= 960) {
            BaseApplication.setResolution("480x800");
        } else if (PathUtil.getScreenWidth(this) >= 1080
                && PathUtil.getScreenHeight(this) <= 1824) {
            BaseApplication.setResolution("480x800");
        } else {
            BaseApplication
                    .setResolution("720x1280");
        }
        return null;
    }

}
