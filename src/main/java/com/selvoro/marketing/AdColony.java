/*
 * Shows one AdColony video ad in its own activity, then passes control on through
 * VideoAd.checkout. onStart starts a 50 ms timer whose ticks run on the main handler and call show
 * whenever the ad built in onResume is ready. The SDK's start callback cancels that timer, and
 * after 100 ticks without a start the activity checks out. Checkout runs at most once, triggered
 * by the timeout, the attempt-finished callback or a back press, and it reports whether a video
 * began.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.selvoro.settings.AdCode;

import java.util.Timer;
import java.util.TimerTask;

public class AdColony extends Activity implements AdColonyAdListener, AdColonyAdAvailabilityListener {
	private final Handler handler = new Handler();
	private AdColonyVideoAd ad;
	
	private Timer timer;
	/**
	 * Tick period in ms; TIMEOUT / timerInterval = 5000 / 50 = 100 ticks before giving up.
	 */
	private final long timerInterval = 50;
	
	private long videoStarted;
	private static final long TIMEOUT = 5000;	// 5 seconds timeout when video ad not started
	private static final long TIME_BACK_BUTTON_LOCKED = 5000;
	/**
	 * Guards nextActivity so that VideoAd.checkout runs at most once per instance.
	 */
	private boolean checkout = false;
	private boolean videoPlayed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.jirbo.adcolony.AdColony.configure(this, "1.0", AdCode.ADCOLONY, AdCode.ADCOLONY_ZONE_ID);
        
        com.jirbo.adcolony.AdColony.addAdAvailabilityListener(this);
        
        // Phones are held in portrait, while tablets keep any orientation.
        if (! com.jirbo.adcolony.AdColony.isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.videoad);
        VideoAd.setLoadingImage(this);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Volume keys adjust the music stream while the video plays.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		startTimeout();
	}

	protected void onResume() {
		super.onResume();
		com.jirbo.adcolony.AdColony.resume(this);
		
		// A fresh ad object, with this activity as its listener, is built on every resume.
		ad = new AdColonyVideoAd(); 
		ad.withListener(this);
	}
	protected void onPause() {
		super.onPause();
		com.jirbo.adcolony.AdColony.pause();
	}
	
	protected void onStop() {
		super.onStop();
		// Cancels the timeout; a later onStart schedules a new task whose counter starts again at
		// zero.
		stopTimeout();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Lets another activity configure the SDK with the same codes before this activity is shown.
	 */
	static void init(Activity activity) {
		com.jirbo.adcolony.AdColony.configure(activity, "1.0", AdCode.ADCOLONY, AdCode.ADCOLONY_ZONE_ID);
	}
	
	private void startTimeout() {
		timer = new Timer();

		timer.schedule(new TimerTask() {
			private int counter = 0;
    		private int limit = (int) ((TIMEOUT) / timerInterval);
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    	// show is called on every tick while the ad is ready, until
                    	// onAdColonyAdStarted cancels the timer.
                    	if (counter>=limit) {
                    		nextActivity();
                    	} else {
                    		if (ad.isReady()) {
                        		ad.show();
                    		}
                    	}
                    	counter++;
                    }
                });
            }
        }, 0, timerInterval);
	}
	
	private void stopTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private void nextActivity() {
		stopTimeout();
		if (!checkout) {
			checkout = true;
			VideoAd.checkout(this, videoPlayed);
		}
	}
	
	// back button only works once the video has been running for a while
	public void onBackPressed () {
		// Back is ignored, without calling super, until the video has run for 5000 ms. If the
		// video started at t, a press at t+3000 does nothing and one at t+6000 checks out.
		if ((videoStarted > 0) && (System.currentTimeMillis() > (videoStarted + TIME_BACK_BUTTON_LOCKED))) {
			nextActivity();
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd arg0) {
		logMessage("onAdColonyAdStarted");
		stopTimeout();
		// Records that a video began, so that checkout reports it, and starts the clock for the
		// back-button lock.
		videoPlayed = true;
		videoStarted = System.currentTimeMillis();
	}
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {
		logMessage("onAdColonyAdAttemptFinished");
		nextActivity();
	}
	@Override
	public void onAdColonyAdAvailabilityChange(boolean arg0, String arg1) {
		logMessage("onAdColonyAdAvailabilityChange");
	}
	
	private static void logMessage(String Message) {
		String[] lines;

		if (Message.indexOf("\n") > -1) {
			lines = Message.split("\n");
			for (int intI = 0; intI < lines.length; intI++) {
				System.out.println("[AdColony] " + lines[intI]);
			}
		} else {
			System.out.println("[AdColony] " + Message);
		}
	}
}
