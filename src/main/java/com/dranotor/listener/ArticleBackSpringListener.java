/*
 * Declares one callback that receives the reader, the article index, the swipe direction and
 * whether that article sits at the issue's edge in that direction.
 */
package com.dranotor.listener;

import com.dranotor.readerview.ReaderView;

/**
 * Told when a swipe between articles springs back to the article it started on. direction is 0 for
 * a swipe toward the next article and 1 toward the previous one; atEnd is true when the article is
 * the last (direction 0) or the first (direction 1) of the issue.
 */
public interface ArticleBackSpringListener
{
	void onBackSpring(ReaderView view, int article, int direction, boolean atEnd);
}
