/*
 * Runs each account job through the profile screen UserMessageActivity against the test server.
 * Outcomes are read from toasts, from preferences and from a fresh fetch from the server. Every
 * test first makes a new anonymous account, with or without a password, so tests never share one;
 * the seeded account is used only to log in. open() and giveResult() work in pairs. open checks
 * which child screen and request code the profile started and keeps the intent in started.
 * giveResult hands the child's OK result back with that intent.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.account.AccountApi;
import com.telterix.richmedia.account.UserApi;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.UserInfo;
import com.telterix.richmedia.util.AppPreferences;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs run from the profile screen as a user would, against the server stand-in
 * (stubs/server, seeded user in data/content.json).
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	/**
	 * Credentials of the account the server is seeded with; the login tests depend on them
	 * matching its data.
	 */
	static final String SEED_EMAIL = "reader@example.com";
	static final String SEED_PASSWORD = "123456";

	BaseApplication app;
	AppPreferences prefs;
	Intent started;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		// Reset for every test so a toast left by a previous test cannot satisfy the first
		// expectToast.
		ShadowToast.reset();
	}

	@Test
	public void profileShowsPrefsPicksCityAndSexAndSaves() {
		newUserWithPassword("first1");
		// Written to preferences before the screen opens, so the asserts below show the profile
		// reads them when it starts.
		prefs.setUserSex("女");
		prefs.setUserPhone("13800000000");
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		assertEquals(prefs.getUserEmail(), text(profile, R.id.tv_user_account));
		assertEquals("女", text(profile, R.id.tv_user_sex));
		assertEquals("13800000000", text(profile, R.id.et_user_phone));

		// no region yet: 未设置 is only shown, and the saved region stays empty
		TextView region = (TextView) profile.findViewById(R.id.tv_user_region);
		assertEquals("", region.getText().toString());
		assertEquals("未设置", region.getHint().toString());
		// Seven digits are refused with error_phone; the eleven-digit number below is accepted.
		type(profile, R.id.et_user_phone, "1380000");
		click(profile, R.id.btn_save);
		expectToast(R.string.error_phone);
		type(profile, R.id.et_user_phone, "13912345678");
		click(profile, R.id.btn_save);
		expectToast(R.string.save_success);
		assertEquals("", prefs.getUserRegion());
		// The server returns the user's region in the url field, so an empty url shows nothing was
		// saved from the hint.
		assertEquals("", new UserApi(app).fetchUserInfo(prefs.getUserEmail(), "first1").getUrl());
		assertEquals("13912345678", prefs.getUserPhone());

		click(profile, R.id.rl_user_region);
		SelectCityActivity cities = open(profile, SelectCityActivity.class, 0);
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		String city = (String) list.getAdapter().getItem(2);
		// No view is passed; the click is identified by position 2, the same entry whose text was
		// read above.
		list.performItemClick(null, 2, 2);
		giveResult(cities, profile);
		assertEquals(city, text(profile, R.id.tv_user_region));

		click(profile, R.id.rl_user_sex);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Picking btn_gay and then confirming sets the sex to 男, replacing the 女 set at the start.
		popup.getContentView().findViewById(R.id.btn_gay).performClick();
		popup.getContentView().findViewById(R.id.btn_sure).performClick();
		assertEquals("男", text(profile, R.id.tv_user_sex));

		click(profile, R.id.btn_save);
		expectToast(R.string.save_success);
		assertEquals(city, prefs.getUserRegion());
		assertEquals(city, new UserApi(app).fetchUserInfo(prefs.getUserEmail(), "first1").getUrl());
		assertEquals("男", prefs.getUserSex());
		// the stored region is shown when the profile opens again
		profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		assertEquals(city, text(profile, R.id.tv_user_region));
	}

	@Test
	public void loginStoresProfileClearsOrdersAndKeepsSexOnSave() {
		newDefaultUser();
		PublicationDetail bought = new PublicationDetail();
		bought.setThumbnail("1");
		MagazineDao.getInstance(app).insert(bought);
		// Sets up state to see what login clears: the bought magazine and the order cache must go,
		// while newRecommendCache must stay.
		BaseApplication.getInstance().getCache().put(CacheKeys.myOrderCache, new ArrayList<Object>());
		BaseApplication.getInstance().getCache().put(CacheKeys.newRecommendCache, "kept");
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();

		click(profile, R.id.btn_change_user);
		UserLoginActivity login = open(profile, UserLoginActivity.class, 3);
		click(login, R.id.btn_save);
		// The checks run in order: empty email, then empty password, then a wrong password refused
		// by the server, and only then success.
		expectToast(R.string.null_email);
		type(login, R.id.ed_user_account, SEED_EMAIL);
		click(login, R.id.btn_save);
		expectToast(R.string.null_password);
		type(login, R.id.ed_user_password, "wrong");
		click(login, R.id.btn_save);
		expectToast(R.string.login_pwd_error);
		type(login, R.id.ed_user_password, SEED_PASSWORD);
		click(login, R.id.btn_save);
		expectToast(R.string.login_success);
		giveResult(login, profile);

		UserInfo seed = new UserApi(app).fetchUserInfo(SEED_EMAIL, SEED_PASSWORD);
		assertEquals(SEED_EMAIL, text(profile, R.id.tv_user_account));
		assertEquals(SEED_PASSWORD, text(profile, R.id.tv_user_password));
		// The profile fills from the fetched user: region from url, phone from imageUrl, and sex
		// from label, where "1" gives 男 and anything else gives 女.
		assertEquals(seed.getUrl(), text(profile, R.id.tv_user_region));
		assertEquals(seed.getImageUrl(), text(profile, R.id.et_user_phone));
		assertEquals("1".equals(seed.getLabel()) ? "男" : "女", text(profile, R.id.tv_user_sex));
		assertEquals(SEED_EMAIL, prefs.getUserEmail());
		assertTrue(prefs.getJessionId().length() > 0);
		assertEquals(0, MagazineDao.getInstance(app).getAll().size());
		assertNull(BaseApplication.getInstance().getCache().get(CacheKeys.myOrderCache));
		assertEquals("kept", BaseApplication.getInstance().getCache().get(CacheKeys.newRecommendCache));

		// saving the phone alone leaves the logged-in sex as it was
		click(profile, R.id.btn_save);
		expectToast(R.string.save_success);
		// The label the server holds must be unchanged after a save that only touched the phone.
		assertEquals(seed.getLabel(), new UserApi(app).fetchUserInfo(SEED_EMAIL, SEED_PASSWORD).getLabel());
	}

	@Test
	public void loginSendsAPasswordWithSignsAsTyped() {
		// The password mixes &, space, +, # and %, which change meaning in URL and form encoding;
		// login succeeds only if they reach the server unaltered.
		newUserWithPassword("a&b c+d#e%f");
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		click(profile, R.id.btn_change_user);
		UserLoginActivity login = open(profile, UserLoginActivity.class, 3);
		type(login, R.id.ed_user_account, prefs.getUserEmail());
		type(login, R.id.ed_user_password, "a&b c+d#e%f");
		click(login, R.id.btn_save);
		expectToast(R.string.login_success);
	}

	@Test
	public void forgotPasswordChecksTheEmailAndShowsTheReply() {
		newDefaultUser();
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		click(profile, R.id.btn_change_user);
		UserLoginActivity login = open(profile, UserLoginActivity.class, 3);
		// A value without @ fails the format check with error_email. An unknown address then gets
		// the server's reply as the toast.
		type(login, R.id.ed_user_account, "reader.example");
		click(login, R.id.tv_find_pass);
		expectToast(R.string.error_email);
		type(login, R.id.ed_user_account, "nobody@nowhere.example");
		click(login, R.id.tv_find_pass);
		expectToast("账户不存在");
		type(login, R.id.ed_user_account, SEED_EMAIL);
		click(login, R.id.tv_find_pass);
		expectToast("您的密码已找回，请前往邮件查看");
	}

	@Test
	public void changeEmailChecksFieldsAndBindsTheNewOne() {
		newUserWithPassword("first1");
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		click(profile, R.id.rl_account);
		UserCorrectActivity correct = open(profile, UserCorrectActivity.class, 2);
		assertEquals(prefs.getUserEmail(), text(correct, R.id.ed_user_name_old));
		// nanoTime makes the address new on every run, so the server never has it bound already.
		String email = "u" + System.nanoTime() + "@mail.example";
		type(correct, R.id.ed_user_name, email);
		click(correct, R.id.btn_baocun);
		// With a valid new email but no password, the password check fires first; the email format
		// check is reached only once a password is filled in.
		expectToast(R.string.null_password);
		type(correct, R.id.ed_user_name, "u.mail.example");
		type(correct, R.id.ed_user_password, "first1");
		click(correct, R.id.btn_baocun);
		expectToast(R.string.error_email);
		type(correct, R.id.ed_user_name, email);
		type(correct, R.id.ed_user_password, "wrong");
		click(correct, R.id.btn_baocun);
		expectToast(R.string.correct_erro_password);
		type(correct, R.id.ed_user_password, "first1");
		click(correct, R.id.btn_baocun);
		expectToast(R.string.correct_success);
		giveResult(correct, profile);
		assertEquals(email, text(profile, R.id.tv_user_account));
		assertEquals(email, prefs.getUserEmail());
		// A getCount of 200 from a fetch is what these tests take as the credentials working.
		assertEquals(200, new UserApi(app).fetchUserInfo(email, "first1").getCount());
	}

	@Test
	public void userWithoutPasswordSetsOne() {
		newDefaultUser();
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		click(profile, R.id.rl_account);
		// An account without a password is sent to the set-password screen, with request code 1,
		// instead of the email screen.
		expectToast("您还没有设置密码，请先设置密码");
		UserSetPassActivity set = open(profile, UserSetPassActivity.class, 1);
		click(set, R.id.btn_finish);
		expectToast(R.string.null_password);
		type(set, R.id.ed_user_pass, "secret1");
		type(set, R.id.ed_user_password, "secret2");
		click(set, R.id.btn_finish);
		expectToast(R.string.error_password);
		type(set, R.id.ed_user_password, "secret1");
		click(set, R.id.btn_finish);
		// The test waits up to 15 seconds for the screen to finish, since the new password has to
		// reach the server, as the fetch below confirms.
		Screens.waitFor("password set", 15000, set::isFinishing);
		giveResult(set, profile);
		assertEquals("secret1", text(profile, R.id.tv_user_password));
		assertEquals("secret1", prefs.getUserPassword());
		assertEquals(200, new UserApi(app).fetchUserInfo(prefs.getUserEmail(), "secret1").getCount());
	}

	@Test
	public void changePasswordChecksFieldsAndTheOldPassword() {
		newUserWithPassword("first1");
		UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		click(profile, R.id.rl_password);
		UserCorrectPassActivity change = open(profile, UserCorrectPassActivity.class, 1);
		type(change, R.id.ed_user_old, "first1");
		click(change, R.id.btn_finish);
		expectToast(R.string.null_password);
		type(change, R.id.ed_user_pass, "second2");
		type(change, R.id.ed_user_password, "second3");
		click(change, R.id.btn_finish);
		expectToast(R.string.error_password);
		type(change, R.id.ed_user_old, "wrong");
		type(change, R.id.ed_user_password, "second2");
		click(change, R.id.btn_finish);
		// A matching new pair with a wrong old password passes the local checks and is then
		// refused with correct_error.
		expectToast(R.string.correct_error);
		type(change, R.id.ed_user_old, "first1");
		click(change, R.id.btn_finish);
		Screens.waitFor("password changed", 15000, change::isFinishing);
		giveResult(change, profile);
		assertEquals("second2", text(profile, R.id.tv_user_password));
		assertEquals(200, new UserApi(app).fetchUserInfo(prefs.getUserEmail(), "second2").getCount());
	}

	/** A fresh anonymous account, stored as the app stores it at start-up. */
	void newDefaultUser() {
		UserInfo user = new UserApi(app).getUserInfo();
		// The anonymous user's name is stored as the session id and its id as the email.
		prefs.setJessionId(user.getName());
		prefs.setUserEmail(user.getId());
	}

	void newUserWithPassword(String password) {
		newDefaultUser();
		// The third argument is passed empty. Requiring 200 makes a failed setup stop the test
		// here rather than later.
		assertEquals(200, new AccountApi(app).changePassword(prefs.getJessionId(), password, ""));
		prefs.setUserPassword(password);
	}

	<T extends Activity> T open(Activity from, Class<T> screen, int requestCode) {
		// Checks both the target class and the request code, then keeps the intent in started for
		// the giveResult call that follows.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		started = next.intent;
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	void giveResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// The result goes back with the intent kept by the last open, so giveResult must follow
		// the open for the same child.
		shadowOf(parent).receiveResult(started, Activity.RESULT_OK, shadowOf(child).getResultIntent());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	void expectToast(int id) {
		expectToast(app.getString(id));
	}

	static void expectToast(String text) {
		// Waits up to 15 seconds for the latest toast to match, then resets, so the next call
		// cannot match a stale toast with the same text.
		Screens.waitFor("toast " + text, 15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
