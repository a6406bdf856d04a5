/*
 * Applies HomeDataLoader's results on the handler's thread. Message 1 follows a successful fetch:
 * it closes the loading dialog and any refresh spinner, then swaps in the cached list if the page
 * is active. Message 2 follows an empty or failed fetch: it reopens loading and, while the page is
 * active, counts refresh attempts and starts another load.
 */
package com.telterix.richmedia.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

class HomeHandler extends Handler {
        final HomeFragment fragment;

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                        fragment.loadingDialog.dismiss();
                    }
                    fragment.gridView.setVisibility(View.VISIBLE);
                    HashMap cache = BaseApplication.getInstance().getCache();
                    // Reads the list the loader has just put in the application cache.
                    ArrayList brands = (ArrayList) cache.get(CacheKeys.brandsCache);
                    fragment.refreshCount = 0;
                    fragment.gridView.onRefreshComplete();
                    if (brands != null && !brands.isEmpty()
                            && ImageLoader.activePages.containsKey("HomeFragment")) {
                        int newSize = brands.size();
                        int preSize = fragment.magazines.size();
                        fragment.magazines = brands;
                        fragment.magazineAdapter.setMagazines(fragment.magazines);
                        // When the count is unchanged, notifying is enough. When it changed, for
                        // example from 12 items to 15, the adapter is set again so the grid is
                        // rebuilt.
                        if (newSize == preSize) {
                            fragment.magazineAdapter.notifyDataSetChanged();
                        } else {
                            fragment.gridView.setAdapter(fragment.magazineAdapter);
                        }
                        // The first successful, visible load also starts the update check.
                        fragment.checkVersionOnce();
                    }
                    break;

                case 2:
                    // Must be set before reloadIfNeeded, which does nothing while canLoadHome is
                    // false.
                    ImageLoader.canLoadHome = true;
                    Log.i(AppKeys.developerMsgKey,
                            "home information need reload(HomeFragment.HandleMessage)");
                    if (ImageLoader.activePages.containsKey("HomeFragment")) {
                        // Only a pending pull-to-refresh (count of 1 or more) is counted. Retries
                        // continue after the spinner closes at a count above 4.
                        if (fragment.refreshCount > 0) {
                            fragment.refreshCount++;
                        }
                        if (fragment.refreshCount > 4) {
                            fragment.gridView.onRefreshComplete();
                            fragment.refreshCount = 0;
                        }
                        fragment.reloadIfNeeded();
                    }
                    break;
                default:
                    break;
            }
        }

        HomeHandler(HomeFragment fragment) {
            super();
            this.fragment = fragment;
        }
    }
