/*
 * Once the video is prepared, sets ImageLoader.waitingForVideo and starts a thread running
 * VideoWaitRunnable. That runnable waits for playback and then clears the video background.
 */
package com.telterix.richmedia.ui;

import android.media.MediaPlayer;

import com.telterix.richmedia.util.ImageLoader;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	
	VideoPreparedListener(VideoViewActivity activ){
		activity = activ;
	}
	final VideoViewActivity activity;
	
	@Override
	public void onPrepared(MediaPlayer player) {
		// The flag is set before the thread starts, so the thread's wait loop runs.
		ImageLoader.waitingForVideo = true;
		new Thread(new VideoWaitRunnable(this)).start();
	}
}
