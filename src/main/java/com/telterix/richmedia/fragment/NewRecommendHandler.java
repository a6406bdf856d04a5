/*
 * Acts on the home page's message codes on the handler's thread. Code 0 opens the reader for the
 * fragment's currentItem, 1 shows a download-error toast, 2 redraws from the cache through
 * applyCachedItems, and 3 re-enables fetching and retries while the page key is registered. It
 * reads and writes the fragment's package-visible fields, so each message sees the fragment's
 * state at the moment it is handled.
 */
package com.telterix.richmedia.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

class NewRecommendHandler extends Handler {private final NewRecommendFragment fragment;

    NewRecommendHandler(NewRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Builds the same PayMagazineActivity intent as the fragment's ready-resource path;
        // nothing opens if items is empty or ResourceLoader returns null.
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
            Toast.makeText(fragment.context, "下载资源文件错误", Toast.LENGTH_SHORT)
                    .show();
            break;
        case 2:
        	fragment.applyCachedItems();
        	break;
        case 3:   // 判断是否要重新加载数据
        	// The flag is set true before loadRemoteData, because that call starts nothing while
        	// the flag is false.
        	ImageLoader.canLoadNewRecommend = true;
        	if(ImageLoader.activePages.containsKey("NewRecommendFragment")){
        		// Trace from reloadRetries 1: the first failure raises it to 2 and reloads. The
        		// second raises it to 3, reloads, ends the refresh animation and resets it to 1.
        		// Retries therefore continue while the page key is present, and the animation ends
        		// after every second failure.
        		if(fragment.reloadRetries > 0) {
        			fragment.reloadRetries++;
	        		Log.i(AppKeys.developerMsgKey, "home information need reload(NewRecommendFragment.HandleMessage)");
	        		fragment.loadRemoteData();
        		}
        		//超过重试次数即结束刷新
        		if(fragment.reloadRetries > 2){					
        			fragment.listView.onRefreshComplete();
        			fragment.reloadRetries = 1;
        		}
        	}
        	break;
        default:
        	break;
        }
        super.handleMessage(msg);
    }

}
