/*
 * Holds a catalogue row's image, lock icon and title views, so CatalogueAdapter can reuse them
 * without looking them up again.
 */
package com.telterix.richmedia.ui;

import android.widget.ImageView;
import android.widget.TextView;

class CatalogueViewHolder {
	ImageView image;
	ImageView lock;
	TextView title;
	final CatalogueAdapter adapter;
	CatalogueViewHolder(CatalogueAdapter adap){
		
		adapter = adap;
	}
}
