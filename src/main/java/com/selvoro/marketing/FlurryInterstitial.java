/*
 * Activity that fetches and displays a Flurry interstitial, then hands control to VideoAd.checkout
 * together with whether the video finished. onCreate builds and fetches the ad, and onStart opens
 * a session and starts a 5 s timeout that onDisplay cancels. Timeout, video completion and a back
 * press after the lock period all go through nextActivity. nextActivity calls checkout at most
 * once per activity instance.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.selvoro.settings.AdCode;

import java.util.Timer;
import java.util.TimerTask;

public class FlurryInterstitial extends Activity {

	private static final boolean TEST					= false;
	
	private static final long TIMEOUT					= 5000;
	private static final long TIME_BACK_BUTTON_LOCKED	= 5000;
	
	/**
	 * Static, so each onCreate replaces the ad held for every instance.
	 */
	private static FlurryAdInterstitial flurryAd		= null;
	private final Handler handler						= new Handler();
	private Timer timer;
	/**
	 * Stays 0 until onDisplay, which keeps the back button inert before the ad shows.
	 */
	private long videoStarted;
	private boolean videoPlayed							= false;
	
	private String mAdSpaceName							= "INTERSTITIAL_ADSPACE";
	private boolean checkout							= false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoad);
		flurryAd 										= new FlurryAdInterstitial(this, mAdSpaceName);
		
		flurryAd.setListener(interstitialAdListener);
		logMessage("isSessionActive: "+FlurryAgent.isSessionActive());
		flurryAd.fetchAd();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AdCode.FLURRY);
		// If the ad does not display within TIMEOUT, the posted nextActivity moves on with
		// videoPlayed false.
		if (flurryAd != null) startTimeout();
	}
	
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Stopping cancels the timeout, and the next onStart starts a fresh full TIMEOUT.
		if (flurryAd != null) stopTimeout();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (flurryAd != null) flurryAd.destroy();
	}
	
	static void init(Activity activity) {
	}
	
	private void startTimeout() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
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
	
	FlurryAdInterstitialListener interstitialAdListener = new FlurryAdInterstitialListener() {
		public void onAppExit(FlurryAdInterstitial adInterstitial) {
		}

		public void onClicked(FlurryAdInterstitial adInterstitial) {
		}

		public void onClose(FlurryAdInterstitial adInterstitial) {
		}

		public void onDisplay(FlurryAdInterstitial adInterstitial) {
			logMessage("onDisplay");
			stopTimeout();
			videoStarted							= System.currentTimeMillis();
		}

		public void onError(FlurryAdInterstitial adInterstitial, FlurryAdErrorType adErrorType, int errorCode) {
			logMessage("onError. adErrorType: "+adErrorType.name()+", errorCode: "+errorCode);
			// No checkout happens here; if the timeout is still pending, it is what leaves the
			// screen.
			adInterstitial.destroy();
		}

		public void onFetched(FlurryAdInterstitial adInterstitial) {
			logMessage("onFetched");
			adInterstitial.displayAd();
		}

		public void onRendered(FlurryAdInterstitial adInterstitial) {
		}

		public void onVideoCompleted(FlurryAdInterstitial adInterstitial) {
			logMessage("onVideoCompleted");
			videoPlayed								= true;
			nextActivity();
		}
	};
	
	private void nextActivity() {
		stopTimeout();
		
		// The flag stops a second checkout, for example a back press after onVideoCompleted has
		// already handed off.
		if (!checkout) {
			checkout								= true;
			VideoAd.checkout(this, videoPlayed);
		}
	}
	
	public void onBackPressed() {
		// Back works from TIME_BACK_BUTTON_LOCKED after the ad is displayed; before that it does nothing.
		if (videoStarted > 0 && System.currentTimeMillis() > videoStarted+TIME_BACK_BUTTON_LOCKED) nextActivity();
	}
	
	private static void logMessage(String message) {
		logMessage("Flurry", message);
	}
	
	private static void logMessage(String tag, String message) {
		// Same line-splitting log format as in Flurry.
		if (message.indexOf("\n") > -1) {
			String[] messageSplit				= message.split("\n");
			for (int i=0; i < messageSplit.length; i++) System.out.println("["+tag+"+] "+messageSplit[i]);
		} else {
			System.out.println("["+tag+"] "+message);
		}
	}
}
