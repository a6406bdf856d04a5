/*
 * Hosts HomeFragment in a bare FragmentActivity. setUp adds the fragment, runs the transaction at
 * once, checks that the loading dialog hides the grid, and waits until the grid shows all three
 * publications. The tests then click a grid item, or pull down through the Tabs helpers, and read
 * what was started or reloaded.
 */
package com.telterix.richmedia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telterix.richmedia.Screens;
import com.telterix.richmedia.ui.MagazineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old home tab (HomeFragment, which the main screen keeps out of its pager) on a screen of
 * its own, against the server stand-in's publications 风尚志 (101), 旅行家 (102), 数码生活 (103).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	HomeFragment home;

	@Before
	public void setUp() {
		// Tabs.reset is called before the screen is built.
		Tabs.reset();
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home = new HomeFragment();
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		// Running the transaction at once gives the fragment its view, so gridView can be read in
		// the next lines.
		screen.getSupportFragmentManager().executePendingTransactions();
		// nothing cached yet: the grid waits behind the loading dialog
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, home.gridView.getVisibility());
		Screens.waitFor("the publications", 10000, () -> Screens.describe(home.gridView).contains("[数码生活]"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publicationOpensItsIssueGrid() {
		// Position 1 is the second publication, which carries id 102.
		home.gridView.performItemClick(home.gridView.getChildAt(1), 1, 1);
		// The started intent is read from the application that Tabs.app returns.
		Intent list = shadowOf(Tabs.app()).getNextStartedActivity();
		assertEquals(MagazineActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("102", list.getStringExtra("publication_id"));
		assertEquals("旅行家", list.getStringExtra("title"));
	}

	@Test
	public void pullingDownReloadsThePublications() {
		// The comparison is by identity: a reload sets a new list object, which shows up even when
		// the contents are the same.
		Object before = home.magazines;
		Tabs.pull(home.gridView, 20);
		assertTrue(Tabs.refreshing(home.gridView));
		Screens.waitFor("the reloaded publications", 10000, () -> home.magazines != before);
		assertFalse(Tabs.refreshing(home.gridView));
		assertEquals(3, home.magazines.size());
	}
}
