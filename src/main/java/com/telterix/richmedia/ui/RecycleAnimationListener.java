/*
 * Frees MainActivity's splash bitmap when the animation it listens to ends, then asks for a
 * garbage collection.
 */
package com.telterix.richmedia.ui;

import android.view.animation.Animation;

class RecycleAnimationListener implements Animation.AnimationListener{
	
	RecycleAnimationListener(MainActivity activ){
		activity = activ;
	}
	final MainActivity activity;
	@Override
	public void onAnimationEnd(Animation animation) {
		// The isRecycled check keeps a repeated end callback from recycling the bitmap again.
		if (activity.splashBitmap != null && !activity.splashBitmap.isRecycled()) {
			
			activity.splashBitmap.recycle();
			System.gc();    
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}


}
