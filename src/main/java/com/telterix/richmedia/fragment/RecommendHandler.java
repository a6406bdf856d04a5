/*
 * Handles the guide page's messages. Code 0 opens the reader for currentItem, 1 shows a
 * download-error toast, 2 applies the cached recommend list and ends loading, and 3 re-enables
 * fetching and retries while the page is active. It works directly on the fragment's
 * package-visible fields.
 */
package com.telterix.richmedia.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;

class RecommendHandler extends Handler { private final RecommendFragment fragment;

    RecommendHandler(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 0:
            if (fragment.items != null && !fragment.items.isEmpty()) {
                Intent intent = new Intent(fragment.getActivity(),
                        PayMagazineActivity.class);
                intent.putExtra("BOOKSOURCEID",
                        fragment.currentItem.getBookSourceId());
                intent.putExtra("DOWNLOADURL", fragment.currentItem.getSourceUrl());
                intent.putExtra("NAME", fragment.currentItem.getName());
                intent.putExtra("COVERURL", fragment.currentItem.getCoverUrl());
                intent.putExtra("BEGINNUM", fragment.currentItem.getBeginNum());
                intent.putExtra("ENDNUM", fragment.currentItem.getEndNum());
                BookInfo bookInfo = new BookInfo();
                bookInfo.setPrice(fragment.currentItem.getSourceUrl());
                bookInfo.setNameEn(fragment.currentItem.getBookSourceId());
                String jsonStr = ResourceLoader.loadResource(bookInfo,
                        fragment.getActivity());
                if (null != jsonStr) {                    
                    intent.putExtra("jsonStr", jsonStr);
                    intent.putExtra("magazineTitle", fragment.currentItem.getPublicationName());
                    fragment.getActivity().startActivity(intent);
                }
            }
            break;
        case 1:
            Toast.makeText(fragment.context, "下载资源文件错误",
                    Toast.LENGTH_SHORT).show();
            break;
        case 2:
        	// The hidden list becomes visible again only when the loading dialog is still showing
        	// and is dismissed here.
        	if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
				fragment.loadingDialog.dismiss();
				fragment.listView.setVisibility(View.VISIBLE);
			}
        	HashMap cache = BaseApplication.getInstance().getCache();
        	ArrayList cacheResult = (ArrayList) cache.get(CacheKeys.recommendCache);
        	// The adapter gets the cached list only when that list is non-empty and the page is
        	// registered; otherwise the current items stay. The refresh animation ends and the
        	// retry count resets either way.
        	if (cacheResult != null && !cacheResult.isEmpty() && ImageLoader.activePages.containsKey("RecommendFragment")) {
			    fragment.items = cacheResult;
			    fragment.listAdapter.setItems(cacheResult);
			    fragment.listAdapter.notifyDataSetChanged();
		    }
        	fragment.retryCount = 0;
        	fragment.listView.onRefreshComplete();
        	break;
        case 3:
        	// Trace after a pull-to-refresh sets retryCount to 1: failures raise it to 2, 3, 4 and
        	// 5, and at 5 the animation ends and the count returns to 0; later failures leave it
        	// at 0. Each failure while the page is registered calls loadRemoteData again, and the
        	// flag is set true first so that call can start a thread.
        	ImageLoader.canLoadRecommend = true;
        	if(ImageLoader.activePages.containsKey("RecommendFragment")){
        		if(fragment.retryCount > 0)
        			fragment.retryCount++;
        		//重试超过4次即结束刷新动画,防止无网络时动画常驻；
        		if(fragment.retryCount > 4){
        			fragment.listView.onRefreshComplete();
        			fragment.retryCount = 0;
        		}
            	Log.i(AppKeys.developerMsgKey, "recommend information need reload(RecommendFragment.HandleMessage)");
            	fragment.loadRemoteData();
        	}
        	break;
        default:
        	break;
        }
        super.handleMessage(msg);
    }

}
