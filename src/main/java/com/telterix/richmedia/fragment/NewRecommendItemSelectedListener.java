/*
 * Keeps the carousel's dot indicator on the matching dot as the gallery selection changes, mapping
 * the selected position onto items by modulo.
 */
package com.telterix.richmedia.fragment;

import android.view.View;
import android.widget.AdapterView;

class NewRecommendItemSelectedListener implements AdapterView.OnItemSelectedListener {
	/**轮播图切换监听器，用于更新指示器位置*/
	private final NewRecommendFragment fragment;
	
	NewRecommendItemSelectedListener(NewRecommendFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		if(fragment.items.size()>0){
			// Position 5 with 4 items lights dot 1; an empty list skips the update.
			int imageId = position % fragment.items.size();
			fragment.indicator.setCurrentPosition(imageId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

}
