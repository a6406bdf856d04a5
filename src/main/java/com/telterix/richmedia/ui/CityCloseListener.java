/*
 * Closes the city picker when the attached view is clicked, without setting a result or extra for
 * the caller.
 */
package com.telterix.richmedia.ui;

import android.view.View;

class CityCloseListener implements View.OnClickListener {

	final SelectCityActivity activity;

	CityCloseListener(final SelectCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.finish();
	}
}
