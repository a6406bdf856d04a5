/*
 * When a dialog is cancelled, the attached activity acts as if Back was pressed: onKeyDown is
 * called with KEYCODE_BACK and a null event.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class CancelListener  implements DialogInterface.OnCancelListener {
	Activity  activity;

	public CancelListener(Activity paramActivity) {
		activity = paramActivity;
	}

	@Override
	public void onCancel(DialogInterface paramDialogInterface) {
		// The event argument is null, so the activity's onKeyDown must not dereference it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		
	}

 



}
