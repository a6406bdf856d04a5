/*
 * Watches the reader's spring-back at the edge of its pages and, when the bounced page equals
 * beginNum or endNum and the magazine is not marked bought, posts PreviewEndRunnable to the UI
 * thread.
 */
package com.telterix.richmedia.ui;

import com.dranotor.listener.ArticleBackSpringListener;
import com.dranotor.readerview.ReaderView;

class PreviewPageListener implements ArticleBackSpringListener {
	final PayMagazineActivity activity;
	PreviewPageListener(final PayMagazineActivity activity) {
		this.activity = activity;
	}
	@Override
	// 判断滑动到开始或者结束时
	public void onBackSpring(ReaderView readerView, int pageNum, int direction,
			boolean isAnimationEnd) {
		if (activity.beginNum != null && activity.endNum != null
				&& !activity.buyButton.getText().equals("已购买")) {
			// Pages are compared as text, so pageNum 5 matches beginNum "5"; direction 1 pairs
			// with beginNum, 0 with endNum, and only while the animation is still running.
			boolean begin0 = direction == 1 && !isAnimationEnd
					&& activity.beginNum.equals(pageNum + "");
			boolean end0 = direction == 0 && !isAnimationEnd && activity.endNum.equals(pageNum + "");
			if (begin0 || end0) {
				activity.runOnUiThread(new PreviewEndRunnable(this));
			}
		}
	}
}
