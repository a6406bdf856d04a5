/*
 * Chains MainActivity's splash animations. When the snap-back or slide-in animation ends, the
 * splash layout moves up 60 px over 300 ms. When that dismiss animation ends, the layout slides
 * back down. dragOffset is reset to 0 after each animation this listener sees.
 */
package com.telterix.richmedia.ui;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimationListener implements Animation.AnimationListener{
	
	public SlideAnimationListener(MainActivity activ){
		activity = activ;
	}
	final MainActivity activity;
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.dragOffset = 0;
		if (animation == activity.snapBackAnimation) {
			activity.dismissAnimation = new TranslateAnimation(0, 0, 0, -60);
			activity.dismissAnimation.setDuration(300);
			// The dismiss animation's end reaches the branch below only if activity.splashListener
			// is this listener.
			activity.dismissAnimation.setAnimationListener(activity.splashListener);
			activity.splashLayout.startAnimation(activity.dismissAnimation);
		}
		
		if(animation == activity.slideInAnimation){
			activity.dismissAnimation = new TranslateAnimation(0, 0, 0, -60);
			activity.dismissAnimation.setDuration(300);
			activity.dismissAnimation.setAnimationListener(activity.splashListener);
			activity.splashLayout.startAnimation(activity.dismissAnimation);
		}
		
		if (animation == activity.dismissAnimation) {
			// The pull animation gets no listener, so the chain stops after it.
			activity.pullAnimation = new TranslateAnimation(0, 0, -60, 0);
			activity.pullAnimation.setDuration(300);
			activity.splashLayout.startAnimation(activity.pullAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
