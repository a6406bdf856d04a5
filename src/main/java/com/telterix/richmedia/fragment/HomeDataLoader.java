/*
 * Fetches the home publication list on a worker thread and reports the outcome to HomeFragment's
 * handler. A non-empty result is stored in the application cache under the brands key, and message
 * 1 is sent. A null or empty result sends message 2 after 5000 ms, which reopens loading and
 * retries. Either message is sent only while the page is marked active; otherwise canLoadHome is
 * set back so a later start can load.
 */
package com.telterix.richmedia.fragment;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.account.PublicationApi;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

class HomeDataLoader implements Runnable {
        final HomeFragment fragment;

        @Override
        public void run() {
            ImageLoader.canLoadHome = false;
            PublicationApi bookApi =
                    new PublicationApi(
                            fragment.getActivity()
                            );
            ArrayList publications = bookApi.fetchPublications();
            if (publications != null && !publications.isEmpty()) {
                BaseApplication.cache.put(
                        CacheKeys.brandsCache,
                        publications);
                BaseApplication.getInstance().setCache(
                        BaseApplication.cache);
                if (ImageLoader.activePages.containsKey("HomeFragment")) {
                    fragment.handler.sendEmptyMessage(1);
                }
                // After a success, loading is reopened whether or not the page is active.
                ImageLoader.canLoadHome = true;
            } else {
                if (ImageLoader.activePages.containsKey("HomeFragment")) {
                    fragment.handler.sendEmptyMessageDelayed(2, 5000L);
                } else {
                    ImageLoader.canLoadHome = true;
                }
            }
        }

        HomeDataLoader(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }
