/*
 * Click handler that switches MainActivity's ViewPager to the page index given at construction.
 * Each tab gets its own instance.
 */
package com.telterix.richmedia.ui;

import android.view.View;

public class TabClickListener implements View.OnClickListener{
	private int index;
	
	public TabClickListener(MainActivity activ,int i){
		this.activity = activ;
		index = i;
	}
	final MainActivity activity;
	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(index);
	}

}
