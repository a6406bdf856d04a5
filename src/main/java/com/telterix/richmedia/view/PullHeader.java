/*
 * Runs a four-state machine (DONE, PULL, RELEASE, REFRESHING) over a list's touch events and shows
 * it through a LinearLayout whose top padding hides or reveals it. The hosting list passes every
 * event to onTouchEvent and starts its refresh when that returns true, and done() ends the
 * refresh. DONE hides the header with a padding of minus its height, PULL and RELEASE change only
 * the tip text while the caller's padding follows the finger, and REFRESHING pins the header fully
 * open with a spinner.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-to-refresh header of MyListView and PullToRefreshGridview. Pulling down while the list
 * is at its top shows it; releasing after a pull longer than the header starts a refresh, and the
 * header stays until the list's onRefreshComplete.
 */
class PullHeader {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	final LinearLayout view;
	private final ProgressBar progressBar;
	private final TextView tipsText;
	private final int headHeight;
	private int state;
	private boolean tracking;
	private float startY;

	PullHeader(Context context) {
		view = new LinearLayout(context);
		view.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		tipsText = new TextView(context);
		tipsText.setTextColor(Color.GRAY);
		tipsText.setPadding(16, 24, 16, 24);
		tipsText.setText("下拉刷新");
		view.addView(progressBar);
		view.addView(tipsText);
		// measure(0, 0) measures with unspecified width and height, which gives the natural height
		// read next, taken before the progress bar is hidden.
		view.measure(0, 0);
		headHeight = view.getMeasuredHeight();
		setState(DONE);
	}

	void done() {
		setState(DONE);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			view.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			break;
		case PULL:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			view.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsText.setText("正在刷新...");
			break;
		}
	}

	/**
	 * An empty list counts as at its top; otherwise item 0 must be the first visible one and must
	 * not be scrolled above the top padding.
	 */
	private static boolean isAtTop(AbsListView list) {
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/**
	 * Follows a touch on the list; true when it starts a refresh.
	 */
	boolean onTouchEvent(AbsListView list, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = isAtTop(list);
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began mid-list starts tracking once the list reaches its top, and the
			// pull is measured from that point.
			if (!tracking && isAtTop(list)) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING) {
				// the header follows half the finger's travel
				int offset = (int) (ev.getY() - startY) / 2;
				// The offset is half the finger's travel, truncated. A 150 px drag with a 60 px
				// header gives 75: RELEASE, top padding 15. A 100 px drag gives 50: PULL, with 10
				// px still hidden. Dragging back above the start collapses the header.
				if (offset > 0) {
					setState(offset > headHeight ? RELEASE : PULL);
					view.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			tracking = false;
			// Only a release in RELEASE starts a refresh; a short pull springs back, and a
			// REFRESHING header stays open.
			if (state == RELEASE) {
				setState(REFRESHING);
				return true;
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING)
				setState(DONE);
			tracking = false;
			break;
		}
		return false;
	}
}
