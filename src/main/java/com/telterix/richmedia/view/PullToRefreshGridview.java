package com.telterix.richmedia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A GridView with a pull-to-refresh header. The header is not part of the grid: the caller adds
 * getView() above it. Pulling down at the top shows it; releasing after a pull longer than the
 * header calls the RefreshListener2, and the header stays until onRefreshComplete.
 */
public class PullToRefreshGridview extends GridView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsText;
	private int headHeight;
	private int state;
	private boolean tracking;
	private float startY;
	private RefreshListener2 refreshListener;

	public PullToRefreshGridview(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		tipsText = new TextView(context);
		tipsText.setTextColor(Color.GRAY);
		tipsText.setPadding(16, 24, 16, 24);
		tipsText.setText("下拉刷新");
		headView.addView(progressBar);
		headView.addView(tipsText);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setState(DONE);
	}

	public View getView() {
		return headView;
	}

	public void setonRefreshListener(RefreshListener2 refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(GONE);
			tipsText.setText("下拉刷新");
			break;
		case PULL:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(VISIBLE);
			tipsText.setText("正在刷新...");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING) {
				// the header follows half the finger's travel
				int offset = (int) (ev.getY() - startY) / 2;
				if (offset > 0) {
					setState(offset > headHeight ? RELEASE : PULL);
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			tracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != REFRESHING)
				setState(DONE);
			tracking = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
