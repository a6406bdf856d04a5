/*
 * Opens one magazine when its row is tapped, ignoring taps that ImageLoader reports as double
 * clicks.
 */
package com.telterix.richmedia.adapter;

import android.view.View;

import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.util.ImageLoader;

class MagazineClickListener implements View.OnClickListener {
	
	final MagazineAdapter adapter;
	private BookInfo magazine;
	private int position;
	
	public MagazineClickListener(MagazineAdapter adapter, int position, BookInfo magazine) {
		super();
		this.adapter = adapter;
		this.position = position;
		this.magazine = magazine;
	}

	@Override
	public void onClick(View v) {

		if (!ImageLoader.isDoubleClick()) {
			if (magazine != null) {
				// The tapped magazine is stored in a static ImageLoader field before openMagazine
				// runs.
				ImageLoader.clickedMagazine = magazine;
				adapter.openMagazine(magazine);
			}
		}
			
	}

}
