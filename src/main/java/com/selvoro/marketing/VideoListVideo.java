/*
 * Plays the URI string passed as ExtraVideo in a VideoView that fills the activity, and finishes
 * the activity when playback completes or fails.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video VideoList picked (extra ExtraVideo) full screen and closes at its end.
 */
public class VideoListVideo extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String EXTRA_VIDEO = "ExtraVideo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO)));
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so the VideoView shows no error dialog of its
		// own and the screen just closes.
		return true;
	}
}
