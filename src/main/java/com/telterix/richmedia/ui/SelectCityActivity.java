/*
 * Lists the cities from the select_city string array in a ListView, sending item taps to
 * CityItemClickListener and the back button to CityCloseListener. initViews must run before
 * setupList because setupList uses the list view found there. Time on screen is added to the
 * application total between onResume and onPause.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.CityAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.AppPreferences;

public class SelectCityActivity extends Activity {

	private ListView cityList;
	private Button backButton;
	private CityAdapter cityAdapter;
	
	private BaseApplication app;
	String[] cityNames;
	AppPreferences prefs;
	
	private void setupList() {
		prefs = new AppPreferences(this);
		cityNames = getResources().getStringArray(
				R.array.select_city);
		cityAdapter = new CityAdapter(this, cityNames);
		// The same array is passed both to the constructor and through setItems, and over-scroll
		// is turned off so the list does not bounce at its ends.
		cityAdapter.setItems(cityNames);
		cityList.setAdapter(cityAdapter);
		cityList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		cityList.setOnItemClickListener(new CityItemClickListener(this));
	}
	
	private void initViews() {
		
		cityList = (ListView) findViewById(R.id.lv_city);
		backButton = (Button) findViewById(R.id.btn_back);		
		backButton.setOnClickListener(new CityCloseListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication)getApplication();
		setContentView(R.layout.select_city_activity);
		initViews();
		setupList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// endTime gathers the time elapsed since onResume; e.g. 2000 ms on screen with 1000 stored
		// leaves 3000.
		long time = System.currentTimeMillis() - app.getStartTime();
		time += app.getEndTime();
		app.setEndTime(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setStartTime(System.currentTimeMillis());
	}
}
