/*
 * Turns each BookInfo in the list into one grid cell inflated from magazine_list_item, reusing a
 * recycled cell when the grid offers one. Binding reads two fields per item and rewrites the image
 * address with gridCoverUrl. It then hands the address to ImageLoader together with the
 * constructor's tag, so every image of this list shares one loader key.
 */
package com.telterix.richmedia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 杂志往期列表网格的适配器: cover (pageCount) and name (author) of each issue. Images load under
 * the tag given, the page key of the activity. Clicks are MagazineActivity's.
 */
public class MagazineListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<BookInfo> items;
	/**
	 * Fixed at construction, and the same string goes with each image request of this adapter.
	 */
	private String tag;

	public MagazineListAdapter(Activity activity, ArrayList<BookInfo> items, String tag) {
		this.activity = activity;
		this.items = items;
		this.tag = tag;
	}

	/**
	 * Replaces the list reference. Call notifyDataSetChanged afterwards so the grid rebinds, and
	 * never pass null, since getCount dereferences it.
	 */
	public void setItems(ArrayList<BookInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A null parent means the cell root's layout_* attributes are ignored and the grid
			// supplies its params.
			convertView = LayoutInflater.from(activity).inflate(R.layout.magazine_list_item, null);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.magazine_list_item_cover);
		TextView titleView = (TextView) convertView.findViewById(R.id.magazine_list_item_title);

		BookInfo item = items.get(position);
		String url = item.getPageCount();
		url = ImageLoader.gridCoverUrl(url);
		ImageLoader.displayImageWithPlaceholder(url, activity, coverView, null, tag, 1, null);
		titleView.setText(item.getAuthor());
		return convertView;
	}
}
