/*
 * Key listener for a dialog on the password change screen. Back and every unlisted key return
 * false and keep their default handling, while the home and search cases return true and stop
 * there.
 */
package com.telterix.richmedia.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consumes the home and search keys
class UserCorrectPassKeyListener implements
		android.content.DialogInterface.OnKeyListener {
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return false;
	}

	UserCorrectPassKeyListener(UserCorrectPassActivity activity) {
		this.userCorrectPassActivity = activity;
	}

	final UserCorrectPassActivity userCorrectPassActivity;
}
