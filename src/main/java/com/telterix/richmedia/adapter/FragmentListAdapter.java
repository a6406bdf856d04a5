/*
 * Serves a list of fragments to a ViewPager, with positions taken in list order. The list is
 * stored by reference, not copied, so the caller's later changes show up here.
 */
package com.telterix.richmedia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One ViewPager page per fragment of the list, in list order.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
