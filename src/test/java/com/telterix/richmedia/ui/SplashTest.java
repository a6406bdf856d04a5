/*
 * Starts SplashActivity three times in one test to follow the data-warning dialog across starts.
 * The first start uses the exit button, the second ticks the don't-remind box and uses the
 * positive button, and the third shows no dialog at all. warning() polls for the latest
 * AlertDialog because it can appear after setup returns. ShadowAlertDialog.reset between starts
 * keeps the previous start's dialog from being found. The launcher shortcut broadcast is counted
 * over all three starts.
 */
package com.telterix.richmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The splash's data-warning dialog on a mobile network and its first-start shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static AlertDialog warning(SplashActivity splash) {
		Screens.waitFor("the data-warning dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void exitFinishesAndDontRemindSkipsTheWarningNextTime() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		List<Intent> shortcuts = shadowOf(app).getBroadcastIntents();
		// The first start sends the launcher shortcut request as its first broadcast.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcuts.get(0).getAction());
		warning(first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.waitFor("the splash to close", 2000, first::isFinishing);
		// The negative button closes the splash without starting any further screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		ShadowAlertDialog.reset();
		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = warning(second);
		second.noRemindBox.setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek rather than get leaves the intent in place; the wait only needs to see it.
		Screens.waitFor("MainActivity", 5000, () -> shadowOf(second).peekNextStartedActivity() != null);

		ShadowAlertDialog.reset();
		SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.waitFor("MainActivity without the warning", 5000,
				() -> shadowOf(third).peekNextStartedActivity() != null);
		// The preference kept from the second start makes the third go straight to MainActivity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the shortcut is made once
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}
}
