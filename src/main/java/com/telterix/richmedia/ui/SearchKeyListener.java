package com.telterix.richmedia.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Every key other than Home and Search returns false, so normal dialog handling, including Back,
 * stays in place.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener{

	SearchKeyListener(UserMessageActivity activ){
		activity = activ;
	}
	final UserMessageActivity activity;
	@Override
	public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
		// consume the Home and Search keys while the dialog is shown
		if( i == KeyEvent.KEYCODE_HOME || i == KeyEvent.KEYCODE_SEARCH){
        return true;
		}
		return false;
		
	}

}
