/*
 * Swallows Home and Search key events for a dialog: onKey returns true for those two codes,
 * marking them handled, and false for every other key so the dialog processes it normally.
 */
package com.telterix.richmedia.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 屏蔽Home键和搜索键的对话框按键监听器
 *
 */
class HomeSearchKeyListener implements DialogInterface.OnKeyListener {

  final MyOrderActivity activity;

  HomeSearchKeyListener(final MyOrderActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    }
    return false;
  }

}
