package com.selvoro.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Offline interstitial: shows a loading image for a moment, then hands on so the target opens.
 */
public class VideoAdDefault extends Activity {

	private static final long DURATION = 2000;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoad);
		VideoAd.setLoadingImage(this);
		handler.postDelayed(new Runnable() {
			public void run() {
				// Skipped if the user left during the wait. The single post means checkout runs at
				// most once per screen.
				if (!isFinishing()) VideoAd.checkout(VideoAdDefault.this, false);
			}
		}, DURATION);
	}

	@Override
	public void onBackPressed() {
	}
}
