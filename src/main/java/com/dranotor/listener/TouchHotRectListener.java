/*
 * Declares one callback that receives the reader, the tapped link's rectangle, its action string,
 * a flag for user parameters and its key.
 */
package com.dranotor.listener;

import android.graphics.Rect;

import com.dranotor.readerview.ReaderView;

/**
 * Told when a tap lands on a link of the page: a hot rect (its action, whether it wants the user's
 * parameters, its key) or a waterfall screen's button.
 */
public interface TouchHotRectListener
{
	void onHotRectTouched(ReaderView view, Rect rect, String action, boolean withParams, String key);
}
