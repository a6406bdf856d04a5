/*
 * Keeps MainActivity's four tab buttons in step with the ViewPager. On each selection, the
 * previous tab, read from pageIndex, gets its normal background, the new tab gets its pressed
 * background, and pageIndex is updated.
 */
package com.telterix.richmedia.ui;

import com.bookshelf.ui.R;

public class TabPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener{
	
	public TabPageChangeListener(MainActivity activ){
		activity = activ;
	}
	final MainActivity activity;

	/**
	 * Left empty. Only onPageSelected below does any work.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Left empty. Only onPageSelected below does any work.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	// called with the newly selected page: highlight its tab and reset the previous one
	@Override
	public void onPageSelected(int index) {
		// Example: moving from page 2 to page 0 resets menuMy to menu_me and presses menuHome.
		// Selecting the page that is already current resets nothing.
		switch (index) {
		case 0:			
			if(activity.pageIndex == 1){
				activity.menuRecommend.setBackgroundResource(R.drawable.menu_tj);
			}else if(activity.pageIndex == 2){
				activity.menuMy.setBackgroundResource(R.drawable.menu_me);
			}else if(activity.pageIndex == 3){
				activity.menuSetting.setBackgroundResource(R.drawable.menu_setup);
			}		
			activity.menuHome.setBackgroundResource(R.drawable.menu_home_press);
			
			
			break;
		case 1:
			if(activity.pageIndex == 0){
				activity.menuHome.setBackgroundResource(R.drawable.menu_home);
			}else if(activity.pageIndex == 2){
				activity.menuMy.setBackgroundResource(R.drawable.menu_me);
			}else if(activity.pageIndex == 3){
				activity.menuSetting.setBackgroundResource(R.drawable.menu_setup);
			}			
			activity.menuRecommend.setBackgroundResource(R.drawable.menu_tj_press);
			break;
		case 2:
			if(activity.pageIndex == 0){
				activity.menuHome.setBackgroundResource(R.drawable.menu_home);
			}else if(activity.pageIndex == 1){
				activity.menuRecommend.setBackgroundResource(R.drawable.menu_tj);
			}else if(activity.pageIndex == 3){
				activity.menuSetting.setBackgroundResource(R.drawable.menu_setup);
			}			
			activity.menuMy.setBackgroundResource(R.drawable.menu_me_press);
			break;
		case 3:
			if(activity.pageIndex == 0){
				activity.menuHome.setBackgroundResource(R.drawable.menu_home);
			}else if(activity.pageIndex == 1){
				activity.menuRecommend.setBackgroundResource(R.drawable.menu_tj);
			}else if(activity.pageIndex == 2){
				activity.menuMy.setBackgroundResource(R.drawable.menu_me);
			}
			activity.menuSetting.setBackgroundResource(R.drawable.menu_setup_press);
			break;
		default:
			break;
		}
		// pageIndex is updated for any index, including values outside 0 to 3 that change no
		// background.
		activity.pageIndex = index;
	}

}
