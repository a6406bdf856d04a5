/*
 * Adds PullHeader's view as the list's first header, which cannot be selected, and passes every
 * touch to it before the list handles it. When the header reports a release past its height, the
 * RefreshListener runs once, and the header keeps showing progress until onRefreshComplete
 * collapses it.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header (PullHeader). The header is the first header view,
 * added in the constructor, so adapter item i sits at list position i + 1 (plus any header the
 * caller adds). A refresh calls the RefreshListener; the header stays until onRefreshComplete.
 */
public class MyListView extends ListView {

	private PullHeader header;
	private RefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new PullHeader(context);
		// Passing false for isSelectable keeps the header from being clicked or selected like an
		// item.
		addHeaderView(header.view, null, false);
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		header.done();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouchEvent(this, ev) && refreshListener != null) {
			// With no listener set, the header still enters its refreshing state and stays open
			// until onRefreshComplete.
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
