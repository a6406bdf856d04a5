/*
 * Walks the launch path end to end. The launcher intent resolves to SplashActivity, the data
 * warning is accepted, and MainActivity is built from the very intent the splash sent.
 * Screens.show saves the decor view at each step, and Screens.waitFor polls background work such
 * as the session and the cached home lists. Screens.describe turns the pager into text so its
 * content can be matched with a pattern. The fixed 360x640 dp xhdpi configuration keeps pager
 * widths and saved images the same on every run.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bookshelf.ui.R;
import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The start as a user runs it: the launcher activity, the data-warning dialog on a mobile network,
 * then the main screen whose tabs show what the server stand-in lists. Prints each screen and saves
 * it under target/screens (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void launcherWarnsThenMainScreenShowsServerContent() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Screens.show("1-splash", splash.getWindow().getDecorView());
		// The dialog appears after setup, so it is polled for up to five seconds.
		Screens.waitFor("the data-warning dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Screens.show("2-data-warning", dialog.getWindow().getDecorView());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("非Wi-Fi"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Screens.waitFor("MainActivity", 5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// the anonymous account is created once and its session kept
		Screens.waitFor("the session", 10000, () -> !new AppPreferences(app).getJessionId().isEmpty());
		Screens.waitFor("the home lists", 10000, () -> app.getCache().get(CacheKeys.newRecommendCache) != null);
		HomeModel home = (HomeModel) app.getCache().get(CacheKeys.newRecommendCache);
		assertTrue(home.getRecommendList().size() > 0);
		Screens.waitFor("the publication names and covers", 10000,
				() -> Screens.describe(main.viewPager).matches(".*\\[image\\].*\\[image\\].*\\[风尚志\\].*"));
		Screens.show("3-home", main.getWindow().getDecorView());

		// The three arrays are parallel: tab i leads to pager page i + 1, must show drawable
		// pressed[i], and is saved under names[i].
		int[] tabs = { R.id.img_menu_recommend, R.id.img_menu_my, R.id.img_menu_setting };
		int[] pressed = { R.drawable.menu_tj_press, R.drawable.menu_me_press, R.drawable.menu_setup_press };
		String[] names = { "4-recommend", "5-my-magazines", "6-settings" };
		for (int i = 0; i < tabs.length; i++) {
			int page = i + 1;
			main.findViewById(tabs[i]).performClick();
			// the pager scrolls on each drawn frame; Robolectric draws none, so the test runs them
			Screens.waitFor(names[i], 5000, () -> {
				// Each computeScroll call advances the scroll a step. The page is reached when
				// scrollX equals the page number times the pager width; for example, page 2 on a
				// 720 px wide pager is 1440.
				main.viewPager.computeScroll();
				return main.viewPager.getScrollX() == page * main.viewPager.getWidth()
						&& (page != 1 || Screens.describe(main.viewPager).split("image").length > 3);
			});
			Screens.show(names[i], main.getWindow().getDecorView());
			assertEquals(pressed[i], shadowOf(main.findViewById(tabs[i]).getBackground()).getCreatedFromResId());
		}
		// a swipe back to the first page lights its tab again and darkens the last one
		main.viewPager.setCurrentItem(0, false);
		assertEquals(R.drawable.menu_home_press, shadowOf(main.menuHome.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.menu_setup, shadowOf(main.menuSetting.getBackground()).getCreatedFromResId());
		Screens.waitFor("the recommend list", 10000,
				() -> app.getCache().get(CacheKeys.recommendCache) != null);
		assertEquals(5, ((ArrayList) app.getCache().get(CacheKeys.recommendCache)).size());
	}
}
