/*
 * Builds a launch intent for the calling activity's own class and broadcasts it inside the
 * launcher's install-shortcut action, together with the app name and logo. The duplicate extra set
 * to false asks the launcher not to add a second shortcut.
 */
package com.telterix.richmedia.util;

import android.app.Activity;
import android.content.Intent;

import com.bookshelf.ui.R;

/**
 * First-start setup: puts the app's shortcut on the home screen.
 */
public class SetupHelper {

	public static void setup(Activity activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut opens whichever activity calls setup, because that activity's class name is
		// used.
		launch.setClassName(activity, activity.getClass().getName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.logo));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
	}
}
