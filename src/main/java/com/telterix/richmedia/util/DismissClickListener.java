/*
 * Dialog button handler that only closes the dialog that was clicked.
 */
package com.telterix.richmedia.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog,int which) {
		dialog.dismiss();
	}
}
