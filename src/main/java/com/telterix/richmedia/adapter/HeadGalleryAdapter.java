/*
 * Feeds a Gallery an effectively endless strip of carousel images built from a list of
 * RecommendModel items. While the list is non-empty the count is huge and every position wraps
 * onto the list with a modulo, so scrolling in either direction keeps cycling. Each cell is a
 * full-size ImageView. Before ImageLoader fetches the cover address, a width query matching the
 * device resolution is added to it.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 首页轮播图的适配器
 * An endless carousel: position p shows item p % size, and the item id is p itself, so the
 * fragment turns the selected id back into an index with % size.
 */
public class HeadGalleryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty rather than null, so getCount answers 0 before setItems is ever called.
	 */
	private ArrayList<RecommendModel> items = new ArrayList<RecommendModel>();

	public HeadGalleryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Swaps the list reference only. The Gallery redraws after notifyDataSetChanged, and a null
	 * list would make getCount throw.
	 */
	public void setItems(ArrayList<RecommendModel> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// An empty list yields 0, so getItem is never asked to take a modulo by a zero size.
		return items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 items the Gallery sees Integer.MAX_VALUE positions, and position 7 maps to item 7
		// % 3 = 1.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on recycled views being the ImageViews this method creates.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		RecommendModel item = (RecommendModel) getItem(position);
		String url = item.getCoverUrl();
		//将url的大小进行控制，设定大小，以app所在设备分辨率进行区分
		if (BaseApplication.getResolution().equals("480x800")) {
			url = url + "?width=480";
		} else if (BaseApplication.getResolution().equals("720x1280")) {
			url = url + "?width=720";
		} else if (BaseApplication.getResolution().equals("1080x1920")) {
			url = url + "?width=1080";
		}
		ImageLoader.displayImageWithPlaceholder(url, context, imageView, null,
				"NewRecommendFragmentHead", 1, null);
		return imageView;
	}
}
