package com.dranotor.listener;

import com.dranotor.readerview.ReaderView;

/**
 * Reading events of a ReaderView. The page engine calls them from the thread that draws, which is
 * not the UI thread while the reader's surface is up.
 */
public interface ReaderListener
{
	/** An article has come into view after a swipe. */
	void onPageStart(ReaderView view, int article);

	/** A tap on the page (no hot rect under it). */
	void onPageEnd(ReaderView view, int article);

	/** The article just left was open for the given seconds (2 or more). */
	void onPageRange(ReaderView view, int article, int seconds);

	/** The article just left, the screen it was left on and the seconds spent on that screen. */
	void onPageScrolled(ReaderView view, int article, int screenIndex, int seconds);

	/** A screen of the article was left after the given seconds (2 or more). */
	void onScreenViewed(ReaderView view, int article, int screenIndex, int seconds);
}
