/*
 * Shows one shared, preloaded Google interstitial ad, then hands control to VideoAd.checkout and
 * reports whether the ad was shown. The static interstitialAd is created once and reused by every
 * instance, and each instance starts a new load so the next one can find an ad ready. The hand-off
 * can be triggered by the ad closing, by a 5000 ms timer, or by the back key. The checkout flag
 * makes sure only the first of these takes effect.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvoro.settings.AdCode;

import java.util.Timer;
import java.util.TimerTask;

public class AdXInterstitial extends Activity {
	/**
	 * Back presses are ignored until this many milliseconds after the ad was shown.
	 */
	private static final long TIME_BACK_BUTTON_LOCKED = 5000;
	private static final boolean PRECACHE = true;
	private static final boolean TEST = false;
	/**
	 * Shared by all instances: a load started by one instance serves the next one.
	 */
	static InterstitialAd interstitialAd;
	private long videoStarted;
	private boolean videoPlayed = false;
	private Timer timer;
	private final Handler handler = new Handler();
	private static final long TIMEOUT = 5000;
	/**
	 * Set by the first nextActivity call, so the later exit paths do nothing.
	 */
	private boolean checkout = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoad);
		VideoAd.setLoadingImage(this);
		logMessage("onCreate");
		

		if (interstitialAd == null) {
			init(this);
		}
		
		stopTimeout();
		logMessage("cachedVideoPlay1");
		
		// If no ad has finished loading yet, for example right after init, this instance skips
		// straight to checkout and reports videoPlayed as false.
		if ( interstitialAd.isLoaded() && !isFinishing() ) {
			logMessage("cachedVideoPlay2");
			interstitialAd.show();
			videoPlayed = true;
			videoStarted = System.currentTimeMillis();
		} 
		else {
			nextActivity();	
		}
		
		interstitialAd.setAdListener(new AdListener() {
			@Override 
			public void onAdLoaded() {
				super.onAdLoaded();
				logMessage("onAdLoaded");
			}
			
			@Override 
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				logMessage("onAdFailedToLoad");
			}
			
			@Override 
			public void onAdClosed() {
				super.onAdClosed();
				nextActivity();
			}
		});
	

		// Loads again on every create, so a fresh ad is on its way for the next instance.
		adRequest();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		
		// The timeout restarts on each start and is cancelled in onStop, so it only counts down
		// while this activity is visible.
		if (interstitialAd != null) startTimeout();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (interstitialAd != null) stopTimeout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static void init(final Activity activity) {
		logMessage("init");
		
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(AdCode.ADX_INTERSTITIAL);
			logMessage("AdV", "ADMOB_INTERSTITIAL");
			adRequest();
		}
	}
	
	private static void adRequest() {
		logMessage("adRequest");
		AdRequest.Builder builder = new AdRequest.Builder();
		interstitialAd.loadAd(builder.build());
		logMessage("loadAd");
	}
	
	/**
	 * TimerTask runs on the timer's own thread, so it posts to the handler, which was created with
	 * the activity, and nextActivity runs on that thread instead.
	 */
	private void startTimeout() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override public void run() {
				handler.post(new Runnable() {
					@Override public void run() {
						nextActivity();
					}
				});
			}
		}, TIMEOUT);
	}
	
	private void stopTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void nextActivity() {
		stopTimeout();
		
		if (checkout == false) {
			adRequest();
			checkout = true;
			VideoAd.checkout(this, videoPlayed);
		}
	}
	
	@Override
	public void onBackPressed() {
		// videoStarted stays 0 unless an ad was shown, so without an ad the back key does nothing.
		// For example, with the ad shown at t, a press at t+3000 is ignored and a press at t+6000
		// proceeds.
		if (videoStarted > 0 && System.currentTimeMillis() > videoStarted + TIME_BACK_BUTTON_LOCKED) {
			nextActivity();
		}
	}
	
	private static void logMessage(final String msg) {
	}
	
	/**
	 * Multi-line messages are split and each line gets the "[tag+]" prefix.
	 */
	private static void logMessage(final String tag, final String msg) {
		if (msg.indexOf("\n") > -1) {
			String[] lines = msg.split("\n");
			
			for (int i = 0; i < lines.length; i++) {
				System.out.println("[" + tag + "+] " + lines[i]);
			}
		} else {
			System.out.println("[" + tag + "] " + msg);
		}
	}
}
