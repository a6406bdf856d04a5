/*
 * Keeps PacketsDialog's selection state in step with its gallery: on each selection it redraws the
 * dots and copies fields of the chosen package's first PageConfig into the dialog.
 */
package com.telterix.richmedia.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.telterix.richmedia.model.PageConfig;

import java.util.ArrayList;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final PacketsDialog dialog;

	GalleryItemSelectedListener(PacketsDialog dia) {
		this.dialog = dia;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The modulo maps gallery positions past the end back onto the list; with 3 packages,
		// position 7 selects index 1.
		dialog.selectedIndex = position % dialog.packages.size();
		dialog.updateDots(dialog.selectedIndex);
		if (dialog.packages != null && !dialog.packages.isEmpty()) {
			// Only the first PageConfig of a package is read. Its id is the package price.
			dialog.selectedId = ((PageConfig)(((ArrayList)(dialog.packages.get(dialog.selectedIndex))).get(0))).getId();
			// The summary, name and cover URL become the title, channel and suffix that
			// PacketsDialog's confirm click checks and copies onto the magazine.
			dialog.selectedTitle = ((PageConfig)(((ArrayList)(dialog.packages.get(dialog.selectedIndex))).get(0))).getSummary();
			dialog.selectedChannel = ((PageConfig)(((ArrayList)(dialog.packages.get(dialog.selectedIndex))).get(0))).getName();
			dialog.selectedSuffix = ((PageConfig)(((ArrayList)(dialog.packages.get(dialog.selectedIndex))).get(0))).getCoverUrl();
			dialog.priceText.setText("￥" + ((PageConfig)(((ArrayList)(dialog.packages.get(dialog.selectedIndex))).get(0))).getId());
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
