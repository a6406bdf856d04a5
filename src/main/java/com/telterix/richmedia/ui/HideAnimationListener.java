/*
 * Animation callback for the pay screen that sets screenshotButton to GONE once its animation
 * ends, so the button also gives up its layout space; start and repeat events do nothing.
 */
package com.telterix.richmedia.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class HideAnimationListener implements AnimationListener {
	final PayMagazineActivity activity;
	HideAnimationListener(final PayMagazineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.screenshotButton.setVisibility(View.GONE);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
