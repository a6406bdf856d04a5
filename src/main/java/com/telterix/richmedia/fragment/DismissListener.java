/*
 * Negative-button handler for the delete dialog: it only closes the dialog, so edit mode and the
 * current selection stay as they were.
 */
package com.telterix.richmedia.fragment;

import android.content.DialogInterface;

/**
 * 我的画报管理，单击“取消”按钮/删除选择中止
 * 
 */
class DismissListener implements DialogInterface.OnClickListener {
	final MyFragment fragment;
	
	DismissListener(MyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
