/*
 * Taps the settings-tab rows of MainActivity as a user would. Rows that open a screen are checked
 * through the next started intent, and that screen is then built with Robolectric. Switches are
 * checked through AppPreferences and their background drawables, the cache row through files
 * written under the app's folders, and exit through its popup and the DAOs it saves to. setUp
 * empties the application's in-memory cache so lists left by earlier tests cannot affect the order
 * and exit checks. Main supplies the opened tab, new users, server calls and the latest toast
 * text.
 */
package com.telterix.richmedia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.BrandDao;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.database.RecommendDao;
import com.telterix.richmedia.database.SubscribeDao;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.ItemInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.service.PushService;
import com.telterix.richmedia.ui.AboutActivity;
import com.telterix.richmedia.ui.FeedbackActivity;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.MyOrderActivity;
import com.telterix.richmedia.ui.QuestionActivity;
import com.telterix.richmedia.ui.UserMessageActivity;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab's rows run as a user taps them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
	BaseApplication app;

	@Before
	public void setUp() {
		app = Main.app();
		// The order and exit tests read and fill this cache, so each test starts from an empty
		// one.
		app.getCache().clear();
	}

	/** Taps the row of the settings tab and returns the screen it starts, created and shown. */
	private <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		// Asserts the started class before building it. setup() creates, starts and resumes the
		// screen, so its views and click handlers are ready.
		main.findViewById(row).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private boolean shows(View view, int drawable) {
		// getDrawable returns a new Drawable each time, so matching goes through ConstantState,
		// which is shared by drawables loaded from the same resource.
		return view.getBackground().getConstantState().equals(app.getResources().getDrawable(drawable).getConstantState());
	}

	@Test
	public void feedbackSendsTheTextAndShowsTheReply() {
		Main.newUser();
		FeedbackActivity feedback = open(Main.settings(), R.id.rl_feedback, FeedbackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.et_feedback);
		View submit = feedback.findViewById(R.id.btn_submit);

		// An empty field is rejected locally with a prompt.
		submit.performClick();
		assertEquals("请输入反馈内容", Main.toast());

		text.setText("希望多一些旅行杂志");
		submit.performClick();
		Screens.waitFor("the reply", 10000, () -> "提交成功".equals(Main.toast()));
		// A successful send clears the text box.
		assertEquals("", text.getText().toString());

		// the server refuses a blank message: the text stays for the user to correct
		text.setText("   ");
		submit.performClick();
		Screens.waitFor("the reply", 10000, () -> "提交失败".equals(Main.toast()));
		assertEquals("   ", text.getText().toString());
	}

	@Test
	public void myOrdersListsTheSubscriptionsOrSaysThereAreNone() throws Exception {
		// newUser returns the session id that the order call below passes as jessionID.
		String session = Main.newUser();
		MainActivity main = Main.settings();
		MyOrderActivity orders = open(main, R.id.rl_order, MyOrderActivity.class);
		// With no subscriptions, the only answer is a toast, so the test waits for any toast and
		// then reads its text.
		Screens.waitFor("the answer", 10000, () -> ShadowToast.getLatestToast() != null);
		assertEquals("您没有订阅任何杂志", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// Creates a six-month order for book source 1021 and reads its orderID from the first
		// entry of "data" in the first response object.
		String order = new JSONArray(Main.call("GET", "http://mpp.publisher.example/alipay/dogetOrder.action?jessionID="
				+ session + "&months=6&bookSourceIDS=1021")).getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("orderID");
		// Marks the order paid, so the next visit lists a subscription.
		Main.call("POST", "http://shop.example/__test/pay?orderID=" + order);
		// An empty brands list is put in the cache first; assertSame below proves that loading the
		// orders did not replace it.
		ArrayList<BrandsModel> brands = new ArrayList<BrandsModel>();
		app.getCache().put(CacheKeys.brandsCache, brands);
		orders = open(main, R.id.rl_order, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_myorder);
		Screens.waitFor("the subscription", 10000, () -> Screens.describe(list).contains("[旅行家]"));
		// The subscription's period is shown as two yyyy-MM-dd dates joined by 到.
		assertTrue(Screens.describe(list), Screens.describe(list).matches(".*\\[\\d{4}-\\d\\d-\\d\\d到\\d{4}-\\d\\d-\\d\\d\\].*"));
		// the loaded list joins the app's cache, whose other lists stay
		assertEquals(1, ((ArrayList) app.getCache().get(CacheKeys.myOrderCache)).size());
		assertSame(brands, app.getCache().get(CacheKeys.brandsCache));
	}

	@Test
	public void wifiAndPushSwitchesToggleTheirSetting() {
		AppPreferences prefs = new AppPreferences(app);
		// Preferences are set before the tab opens, so the initial drawables must reflect them:
		// WiFi off, push on.
		prefs.setWifiOpen(false);
		prefs.setPushService("yes");
		MainActivity main = Main.settings();
		View wifi = main.findViewById(R.id.iv_switch);
		View push = main.findViewById(R.id.iv_push);
		assertTrue(shows(wifi, R.drawable.wifi_off) && shows(push, R.drawable.btn_on));

		main.findViewById(R.id.rl_wifi).performClick();
		assertTrue(prefs.isWifiOpen() && shows(wifi, R.drawable.wifi_on));
		assertEquals("下载时仅WIFI可用", Main.toast());
		main.findViewById(R.id.rl_wifi).performClick();
		assertTrue(!prefs.isWifiOpen() && shows(wifi, R.drawable.wifi_off));
		assertEquals("下载限制解除", Main.toast());

		main.findViewById(R.id.rl_push).performClick();
		// Switching push off stops PushService, and switching it back on starts it again.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(prefs.getPushService().equals("no") && shows(push, R.drawable.btn_off));
		assertEquals("推送关闭", Main.toast());
		main.findViewById(R.id.rl_push).performClick();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getPushService().equals("yes") && shows(push, R.drawable.btn_on));
		assertEquals("推送打开", Main.toast());
	}

	@Test
	public void aboutLeadsToTheQuestionsAndUserRowToTheProfile() {
		MainActivity main = Main.settings();
		AboutActivity about = open(main, R.id.rl_about, AboutActivity.class);
		about.findViewById(R.id.btn_question).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), started.getComponent().getClassName());
		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, started).setup().get();
		question.findViewById(R.id.btn_back).performClick();
		assertTrue(question.isFinishing());
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		main.findViewById(R.id.rl_user).performClick();
		assertEquals(UserMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Creates missing parent folders and writes the given number of zero bytes, so the file's size
	 * is exactly that count.
	 */
	private static File write(String path, int bytes) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	@Test
	public void clearCacheShowsAndDeletesTheImageCacheAndUnusedIssueImages() throws Exception {
		// The stored row with thumbnail 9001 marks source folder 9001 as in use, while 9002
		// belongs to no stored issue.
		PublicationDetail mine = new PublicationDetail();
		mine.setThumbnail("9001");
		mine.setStatus("http://mpp.publisher.example/images/cover-1012.png");
		MagazineDao.getInstance(app).insert(mine);
		String source = PathUtil.getAppDir(app, "/source/");
		File cached = write(app.getExternalFilesDir(null) + "/image/cover", 1300 * 1024);
		File unused = write(source + "9002/image/page1", 1024 * 1024);
		File kept = write(source + "9001/image/page1", 1024 * 1024);

		MainActivity main = Main.settings();
		TextView size = (TextView) main.findViewById(R.id.tv_cache);
		// Only the image cache and the unused folder are counted: 1300 + 1024 = 2324 KiB, about
		// 2.3 Mb, shown as "2Mb". Adding the kept 1024 KiB would give over 3 Mb.
		assertEquals("2Mb", size.getText().toString());
		main.findViewById(R.id.rl_cache).performClick();
		assertEquals("已经为您清除了    2Mb缓存", Main.toast());
		assertEquals("0Mb", size.getText().toString());
		assertFalse(cached.exists() || unused.exists());
		assertTrue(kept.exists());
		// Removes the row so later tests do not find folder 9001 in use.
		MagazineDao.getInstance(app).deleteByBookSourceId("9001");
	}

	/** The cache size (in Mb, as the row shows it) counts images kept in a subfolder. */
	@Test
	public void cacheSizeCountsImagesInSubfolders() throws Exception {
		File images = new File(PathUtil.getAppDir(app, "/source/") + "9003/image");
		// 2 MiB placed in image/pages must still be counted in full, giving 2.
		write(images + "/pages/page1", 2 * 1024 * 1024);
		assertEquals(2, FileUtil.getDirSizeMb(images));
		// The folder is removed so later cache-size checks do not count it.
		FileUtil.deleteRecursive(images.getPath(), true);
	}

	@Test
	public void exitConfirmSavesTheCachedListsAndEndsTheApp() {
		MainActivity main = Main.settings();
		// MainActivity loads the recommend list in the background; the test waits for it so there
		// is a recommend entry to be saved on exit.
		Screens.waitFor("the recommend list", 10000, () -> app.getCache().get(CacheKeys.recommendCache) != null);
		RecommendModel recommended = (RecommendModel) ((ArrayList) app.getCache().get(CacheKeys.recommendCache)).get(0);
		BrandsModel brand = new BrandsModel();
		brand.setPublicationId("101");
		brand.setName("风尚志");
		ArrayList<BrandsModel> brands = new ArrayList<BrandsModel>();
		brands.add(brand);
		app.getCache().put(CacheKeys.brandsCache, brands);
		// The subscription keeps its publication id in desc and its title in imageUrl, the fields
		// SubscribeDao is queried by below.
		ItemInfo subscription = new ItemInfo();
		subscription.setDesc("102");
		subscription.setImageUrl("旅行家");
		ArrayList<ItemInfo> orders = new ArrayList<ItemInfo>();
		orders.add(subscription);
		app.getCache().put(CacheKeys.myOrderCache, orders);

		main.findViewById(R.id.btn_exit).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		// Cancel only hides the popup; the app stays and nothing is asserted saved yet.
		assertFalse(popup.isShowing());

		main.findViewById(R.id.btn_exit).performClick();
		try {
			// Confirming ends in System.exit, which reaches this test as a SecurityException
			// naming the call, so reaching fail means exit was never called.
			popup.getContentView().findViewById(R.id.btn_sure_exit).performClick();
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("System.exit(0)", exit.getMessage());
		}
		assertTrue(main.isFinishing());
		// Before exiting, the cached brands, subscriptions and recommendations are written to
		// their DAOs, each found again by its own id.
		assertEquals("风尚志", BrandDao.getInstance(app).getBrand("101").getName());
		assertEquals("旅行家", SubscribeDao.getInstance(app).findByPublicationId("102").getImageUrl());
		assertEquals(recommended.getName(), RecommendDao.getInstance(app).findByBookSourceId(recommended.getBookSourceId()).getName());
	}
}
