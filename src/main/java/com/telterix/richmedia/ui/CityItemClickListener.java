/*
 * Handles a tap in the city list: the tapped position indexes activity.cityNames, and that name is
 * both saved as the user's region and returned under the "city" extra with RESULT_OK before the
 * picker closes. The position must lie within cityNames, so the list has to be built from that
 * same array.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class CityItemClickListener implements OnItemClickListener {

	final SelectCityActivity activity;

	CityItemClickListener(final SelectCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view,
			final int position, final long id) {
		activity.prefs.setUserRegion(
				activity.cityNames[position]);
		final Intent intent = new Intent();
		intent.putExtra("city", activity.cityNames[position]);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
