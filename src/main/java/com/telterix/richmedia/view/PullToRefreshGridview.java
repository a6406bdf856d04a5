/*
 * Feeds every touch to a PullHeader before GridView handles it, and runs the RefreshListener when
 * the header reports a release far enough down. GridView takes no header views, so getView hands
 * out the header's view for the caller to place above the grid; onRefreshComplete collapses it.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView with a pull-to-refresh header (PullHeader). The header is not part of the grid: the
 * caller adds getView() above it. A refresh calls the RefreshListener; the header stays until
 * onRefreshComplete.
 */
public class PullToRefreshGridview extends GridView {

	private PullHeader header;
	private RefreshListener refreshListener;

	public PullToRefreshGridview(Context context) {
		super(context);
		header = new PullHeader(context);
	}

	public PullToRefreshGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
	}

	public View getView() {
		return header.view;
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
			refreshListener.onRefresh();
		}
		// The grid still scrolls and clicks as usual; the header only watches the events.
		return super.onTouchEvent(ev);
	}
}
