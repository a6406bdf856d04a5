package com.telterix.richmedia.ui;

import com.telterix.richmedia.util.ImageLoader;

class VideoWaitRunnable implements Runnable{
	
	VideoWaitRunnable(VideoPreparedListener video){
		owner = video;
	}
	
	final VideoPreparedListener owner;
	
	@Override
	public void run() {
		// Polls every 500 ms until playback starts, the flag clears, or waitTicks reaches 10. That
		// caps the wait at about 5 seconds.
		while (!owner.activity.videoView.isPlaying() && ImageLoader.waitingForVideo && owner.activity.waitTicks < 10) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			owner.activity.waitTicks ++;  
		}
		ImageLoader.waitingForVideo = false;
		owner.activity.waitTicks = 0; 
		
		// The view may only be changed on the UI thread.
		owner.activity.runOnUiThread(new ClearBackgroundRunnable(this));
	}
}
