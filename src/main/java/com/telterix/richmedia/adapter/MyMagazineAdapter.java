/*
 * Binds stored PublicationDetail issues to cells inflated from my_magazine_item. Over each cell it
 * draws a delete mark decided by two inputs: the adapter-wide showDelete switch and the item's own
 * count. Both live outside the views, so after changing either, the owner must call
 * notifyDataSetChanged for the marks to update.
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
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 我的画报网格的适配器: cover (status = cover_url) and name (id) of each stored issue. In edit
 * mode (showDelete) the delete mark iv_delete shows on the selected items; MyFragment handles the
 * clicks and toggles the mark itself.
 */
public class MyMagazineAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PublicationDetail> magazines;
	/**
	 * False by default, so no mark shows until edit mode is switched on.
	 */
	private boolean showDelete = false;

	public MyMagazineAdapter(Activity activity, ArrayList<PublicationDetail> magazines) {
		this.activity = activity;
		this.magazines = magazines;
	}

	public void setMagazines(ArrayList<PublicationDetail> magazines) {
		this.magazines = magazines;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return magazines.size();
	}

	@Override
	public Object getItem(int position) {
		return magazines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.my_magazine_item, null);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.my_magazine_item_cover);
		TextView titleView = (TextView) convertView.findViewById(R.id.my_magazine_item_title);
		// Looked up on every bind, as no holder is cached in the row.
		ImageView deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);

		PublicationDetail item = magazines.get(position);
		String url = item.getStatus();
		url = ImageLoader.gridCoverUrl(url);
		ImageLoader.displayImageWithPlaceholder(url, activity, coverView, null, "MyFragment", 1, null);
		titleView.setText(item.getId());

		// count 1 marks an item selected for deletion
		deleteView.setVisibility(showDelete && item.getCount() == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
