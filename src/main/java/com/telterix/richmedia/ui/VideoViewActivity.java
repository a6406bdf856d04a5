/*
 * Plays a video from the "URL" intent extra in a VideoView built in code and placed in
 * magazine_videoView_LL, with a MediaController for on-screen controls. The MediaPlayerControl
 * methods pass straight through to that VideoView. A missing or empty URL closes the screen at
 * once. The close button and the back key both close it with a zoom animation, and onDestroy
 * clears ImageLoader's shared waiting flag.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.VideoView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.util.ImageLoader;

public class VideoViewActivity extends Activity implements OnClickListener,
		MediaPlayerControl {
	private Button closeButton;
	private String url = "";
	private LinearLayout videoLayout;
	VideoView videoView;
	private MediaController mediaController;
	int waitTicks;
	@Override
	public boolean canPause() {
		return videoView.canPause();
	}
	@Override
	public boolean canSeekBackward() {
		return videoView.canSeekBackward();
	}
	@Override
	public boolean canSeekForward() {
		return videoView.canSeekForward();
	}
	@Override
	public int getAudioSessionId() {
		return videoView.getAudioSessionId();
	}
	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}
	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}
	@Override
	public int getDuration() {
		return videoView.getDuration();
	}
	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}
	@Override
	public void pause() {
		// Pause acts only while playing, so calling it when stopped or paused does nothing.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}
	@Override
	public void seekTo(int pos) {
		videoView.seekTo(pos);
	}
	@Override
	public void start() {
		videoView.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			// Called right after finish() so the zoom animation is used for this exit.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		mediaController=new MediaController(this);
		// The VideoView is created here rather than taken from the layout, and it is added to the
		// layout only when a URL is present.
		videoView=new VideoView(this);
		
		closeButton = (Button) findViewById(R.id.btn_close);
		videoLayout = (LinearLayout) findViewById(R.id.magazine_videoView_LL);
		closeButton.setOnClickListener(this);
		videoView.setMediaController(mediaController);
		Intent intent = getIntent();
		if (intent != null) {
			String path = intent.getStringExtra("URL");
			if (!TextUtils.isEmpty(path)) {
				url = path;
				Uri uri=Uri.parse(url);
				videoView.setVideoURI(uri);
				// start() right after setting the URI records the request, and the VideoView
				// begins playing once preparation completes.
				videoView.start();
				videoView.setBackgroundColor(Color.BLACK);
				videoLayout.addView(videoView);
			} else {
				// With an empty or missing URL the screen finishes, but the prepared listener
				// below is still set on the unattached view.
				finish();
			}
		}
	
		videoView.setOnPreparedListener(new VideoPreparedListener(this));// 进行视频播放设置
	}
	@Override
	protected void onDestroy() {
		// waitingForVideo is static, so resetting it here affects every ImageLoader user in the
		// process.
		ImageLoader.waitingForVideo = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same zoom animation as the close button. The method returns false
		// for every key without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		return false;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

}
