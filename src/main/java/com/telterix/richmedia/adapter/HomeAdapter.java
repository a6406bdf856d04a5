/*
 * Binds each BrandsModel of a list to a grid cell inflated from home_adapter_item, showing the
 * cover through ImageLoader and the name as text. The list is held by reference and replaced by
 * setMagazines. The grid refreshes only after notifyDataSetChanged.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 首页出版物网格的适配器: cover and name of each publication. Clicks are HomeFragment's.
 */
public class HomeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null, because getCount calls size() on it directly.
	 */
	private ArrayList<BrandsModel> magazines;

	public HomeAdapter(Context context, ArrayList<BrandsModel> magazines) {
		this.context = context;
		this.magazines = magazines;
	}

	public void setMagazines(ArrayList<BrandsModel> magazines) {
		this.magazines = magazines;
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
			// Inflating with a null parent drops the root's layout_* attributes, so the grid's own
			// params size the cell.
			convertView = LayoutInflater.from(context).inflate(R.layout.home_adapter_item, null);
		}
		// Views are looked up again on every bind, since no holder is cached in the row.
		ImageView coverView = (ImageView) convertView.findViewById(R.id.home_adapter_item_cover);
		TextView nameView = (TextView) convertView.findViewById(R.id.home_adapter_item_name);

		BrandsModel item = magazines.get(position);
		String url = item.getCoverUrl();
		// The raw cover address is rewritten by gridCoverUrl before it is loaded.
		url = ImageLoader.gridCoverUrl(url);
		ImageLoader.displayImageWithPlaceholder(url, context, coverView, null,
				"HomeFragment", 1, null);
		nameView.setText(item.getName());
		return convertView;
	}
}
