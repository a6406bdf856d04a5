/*
 * Handles the "确定" button of MessageDialog by cancelling the AlertDialog it was built with.
 */
package com.telterix.richmedia.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;

 class DismissListener implements android.content.DialogInterface.OnClickListener {

	 final MessageDialog owner;
     private final AlertDialog dialog;
	DismissListener( MessageDialog dialog,AlertDialog d)
	{
		owner = dialog;
		this.dialog = d;
	}
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Cancels the stored dialog rather than the DialogInterface passed in.
		dialog.cancel();
	}

}
