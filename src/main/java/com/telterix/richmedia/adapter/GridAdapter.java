/*
 * Binds BrandsModel entries to grid cells, with the adapter itself as the one click listener; each
 * cell's tag carries the position it currently shows, and onClick uses it to find the publication.
 * The badge compares brandsNum with the entry kept in the shared BaseApplication.updateNums map,
 * which onClick rewrites before starting NewMagazineActivity.
 */
package com.telterix.richmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.UpdateNum;
import com.telterix.richmedia.ui.NewMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;

import java.util.ArrayList;

/**
 * 首页出版集团一行中的出版物网格
 * Shows each publication of a group (icon, or cover when there is no icon, and name) with a badge
 * of the issues added since the user last opened it: brandsNum minus the count stored for the
 * publication in BaseApplication.updateNums. A tap opens the publication's issue list and stores
 * the current count, which clears the badge.
 */
public class GridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<BrandsModel> publications;

	/**
	 * row, the group's position in the list, is not needed to show or open a publication.
	 */
	public GridAdapter(Context context, ArrayList<BrandsModel> publications, int row) {
		this.context = context;
		this.publications = publications;
	}

	@Override
	public int getCount() {
		return publications.size();
	}

	@Override
	public Object getItem(int position) {
		return publications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated and given the listener only once; recycled views keep both.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_adapter_item, null);
			convertView.setOnClickListener(this);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.grid_adapter_item_cover);
		TextView nameView = (TextView) convertView.findViewById(R.id.grid_adapter_item_name);
		TextView badgeView = (TextView) convertView.findViewById(R.id.grid_adapter_item_badge);
		// The tag is reset on every bind, so a recycled view reports the position it now shows,
		// not the one it was built for.
		convertView.setTag(Integer.valueOf(position));

		BrandsModel item = publications.get(position);
		String url = item.getIconUrl();
		if (url == null || url.equals("") || url.equals("null")) {
			url = item.getCoverUrl();
		}
		url = ImageLoader.gridCoverUrl(url);
		ImageLoader.displayImageWithPlaceholder(url, context, coverView, null,
				"NewRecommendFragment", 1, null);
		nameView.setText(item.getName());

		int newCount = newIssues(item);
		// Counts of zero or less hide the badge. For example, brandsNum "12" with a stored "9"
		// shows 3, while a stored "14" hides it.
		if (newCount > 0) {
			badgeView.setText(String.valueOf(newCount));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * brandsNum minus the stored count; 0 when either is missing or not a number.
	 */
	private int newIssues(BrandsModel item) {
		// A publication with no stored entry shows no badge. The key is the publication id, the
		// same key onClick writes.
		UpdateNum stored = (UpdateNum) BaseApplication.updateNums.get(item.getPublicationId());
		if (stored == null) {
			return 0;
		}
		try {
			// Both counts are strings; a blank or non-numeric one makes parseInt throw and counts
			// as no new issues.
			return Integer.parseInt(item.getBrandsNum()) - Integer.parseInt(stored.getOldNum());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		BrandsModel item = publications.get(((Integer) v.getTag()).intValue());
		// the user has now seen every issue counted so far
		if (item.getBrandsNum() != null && !item.getBrandsNum().equals("")) {
			UpdateNum seen = new UpdateNum();
			seen.setPublicationId(item.getPublicationId());
			seen.setOldNum(item.getBrandsNum());
			// newIssues reads only oldNum, so the badge clears because oldNum now equals
			// brandsNum.
			seen.setNewNum(String.valueOf(0));
			BaseApplication.updateNums.put(item.getPublicationId(), seen);
			// Rebinds the grid, so the cleared badge disappears at once.
			notifyDataSetChanged();
		}
		Intent intent = new Intent(context, NewMagazineActivity.class);
		// context may be the application context, which needs a new task to start an activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("publication_id", item.getPublicationId());
		intent.putExtra("title", item.getName());
		context.startActivity(intent);
	}
}
