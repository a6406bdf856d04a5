/*
 * Supplies catalogue list rows, each showing an item's image and title, with a lock icon on items
 * outside an unlocked index range. A CatalogueViewHolder kept as each row's tag lets recycled rows
 * skip the findViewById lookups. Every item is cast to CatalogueItem.
 */
package com.telterix.richmedia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.util.ImageLoader;

import java.util.List;

class CatalogueAdapter extends BaseAdapter {

	public CatalogueAdapter() {

	}
	
	/**
	 * start and end are inclusive item indexes. Passing unlock as true, or a negative bound, hides
	 * every lock.
	 */
	public CatalogueAdapter(Context context, List items,int start,int end,boolean unlock) {
		this.items = items;
		this.context = context;
		
		this.unlockStart = start;
		this.unlockEnd = end;	
		this.unlockAll = unlock;
		
	}

	Context context;
	List items;
	
	boolean unlockAll;
	int unlockStart = 0;
	int unlockEnd = 0;
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// With no items, the view passed in is returned as it is.
		if (items != null && items.size() > 0) {
			CatalogueViewHolder holder = null;
			if (view == null) {
				holder = new CatalogueViewHolder(this);
				view = LinearLayout.inflate(context,
						R.layout.catalogue_item, null);
				holder.image = (ImageView) view
						.findViewById(R.id.catalogue_img);
				
				holder.lock = (ImageView) view
						.findViewById(R.id.catalogue_lock);
				holder.title = (TextView) view.findViewById(R.id.catalogue_tv);
				// The tag carries the holder to later getView calls that receive this view for
				// reuse.
				view.setTag(holder);
			} else {
				holder = (CatalogueViewHolder) view
						.getTag();
			}
			
			// items inside the unlocked range (or all items when unlocked) show no lock
			if(unlockAll||(unlockEnd<0)||(unlockStart<0)){
				holder.lock.setVisibility(View.GONE);
			}else {
				// Example: with start 2 and end 4, rows 2, 3 and 4 are unlocked and row 5 shows
				// the lock.
				if((i<=unlockEnd)&&(i>=unlockStart)){
					holder.lock.setVisibility(View.GONE);
				}else{
					holder.lock.setVisibility(View.VISIBLE);
				}
			}
			
			ImageLoader.displayImage(((CatalogueItem)items.get(i)).getImageUrl(), context, holder.image);
			CatalogueItem item = (CatalogueItem)items.get(i);
			String title = item.getTitle();
			// A null or empty title leaves the view's current text unchanged.
			if(title!= null && !title.equals("")){
				holder.title.setText(title);
			}
		  }
		return view;
	}
}
