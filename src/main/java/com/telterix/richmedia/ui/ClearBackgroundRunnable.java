/*
 * Clears the video view's background to transparent on the UI thread. It reaches VideoViewActivity
 * through its owning VideoWaitRunnable and that runnable's VideoPreparedListener.
 */
package com.telterix.richmedia.ui;

import android.graphics.Color;

class ClearBackgroundRunnable implements Runnable{
	final VideoWaitRunnable owner;
	ClearBackgroundRunnable(VideoWaitRunnable wait){
		owner = wait;
	}
	@Override
	public void run() {
		// The video view may be null here, and the check skips the change in that case.
		if(owner.owner.activity.videoView!=null)  
		{
			owner.owner.activity.videoView.setBackgroundColor(Color.TRANSPARENT); 
		}	
	}
}
