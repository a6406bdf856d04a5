/*
 * Consumes Home and Search key presses on a dialog by returning true. Every other key, including
 * Back, returns false and keeps its default handling.
 */
package com.telterix.richmedia.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 拦截取消加载数据按键
 */
class SuppressKeyListener implements DialogInterface.OnKeyListener {
	SuppressKeyListener(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	final RecommendFragment fragment;

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}
}
