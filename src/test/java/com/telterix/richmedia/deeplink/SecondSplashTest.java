/*
 * Checks that SplashWebInfoActivity is exported so another app can start it, then runs it twice
 * through next. Started with only its component, it leads to MainActivity and stores a behaviour
 * record. Started with the push extras, it leads to MagazineActivity for the given publication,
 * whose latest issue the test then waits to see. next confirms the data warning each time before
 * the splash moves on.
 */
package com.telterix.richmedia.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.UserServiceDao;
import com.telterix.richmedia.model.BehaviorRecord;
import com.telterix.richmedia.ui.MagazineActivity;
import com.telterix.richmedia.ui.MainActivity;
import com.telterix.richmedia.ui.SplashWebInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The second splash, which only another app starts: on a mobile network the data warning, a
 * behaviour record, then the main screen, or the publication's screen for a push.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondSplashTest {

	private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

	@Test
	public void otherAppStartsItThenMainOrThePushedPublication() throws Exception {
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, SplashWebInfoActivity.class), 0).exported);
		// The intent names only the component and carries no extras, as an outside app would send
		// it.
		Intent main = next(new Intent().setClassName(app.getPackageName(), SplashWebInfoActivity.class.getName()));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// UserServiceDao returns the stored records, and the first is expected to be the one this
		// start wrote.
		BehaviorRecord record = (BehaviorRecord) new UserServiceDao(app).getAll().get(0);
		assertEquals("mpp_1001", record.getInfo().getName());

		// ACTIVITY set to "push", with publication_id and title, sends the splash to the
		// publication's screen instead of the main one.
		Intent push = new Intent(app, SplashWebInfoActivity.class).putExtra("ACTIVITY", "push")
				.putExtra("publication_id", "102").putExtra("title", "旅行家冬季刊");
		Intent pushed = next(push);
		assertEquals(MagazineActivity.class.getName(), pushed.getComponent().getClassName());
		assertEquals("102", pushed.getStringExtra("publication_id"));
		// The pushed intent is opened for real to check that it loads publication 102's issues.
		MagazineActivity issues = Robolectric.buildActivity(MagazineActivity.class, pushed).setup().get();
		Screens.waitFor("the publication's latest issue", 10000,
				() -> Screens.describe(issues.getWindow().getDecorView()).contains("旅行家 2025年春季刊"));
	}

	/** Starts the splash, confirms the data warning and returns the screen it goes on to. */
	private static Intent next(Intent start) {
		// Without this reset, the previous run's dialog would satisfy the wait below at once.
		ShadowAlertDialog.reset();
		SplashWebInfoActivity splash = Robolectric.buildActivity(SplashWebInfoActivity.class, start).setup().get();
		Screens.waitFor("the data warning", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Only after the positive button is clicked does the splash go on to the next screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the next screen", 5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}
}
