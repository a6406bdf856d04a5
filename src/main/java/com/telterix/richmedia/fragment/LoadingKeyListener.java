/*
 * Key listener for HomeFragment's loading dialog. Returning true consumes Home and Search;
 * returning false lets every other key, Back included, reach the dialog's default handling.
 */
package com.telterix.richmedia.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoadingKeyListener implements DialogInterface.OnKeyListener {
        final HomeFragment fragment;

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_HOME)
                    || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return true;// 截获按键事件
            } else {
                return false;// 不截获按键事件
            }

        }

        LoadingKeyListener(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }
