/*
 * Full-screen activity that shows an interstitial from a process-wide static InterstitialAd and
 * then hands control to VideoAd.checkout. init() creates and preloads the shared ad. onCreate
 * shows it if it has loaded, otherwise checks out at once. It then adds a listener that checks out
 * when the ad closes, and requests the next ad. A 5-second timer that runs while the activity is
 * started, and the back button once 5 seconds have passed since showing, also lead to
 * nextActivity, which checks out only once per instance.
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

public class AdMobInterstitial extends Activity {

	private static final boolean TEST = false;
	
	/**
	 * Built on the thread that creates the activity, so timer callbacks posted through it run
	 * nextActivity on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Static so a loaded ad outlives one activity instance and the next one can show it without
	 * waiting.
	 */
	static InterstitialAd interstitialAd;
	
	private static final boolean PRECACHE = true;
	private static final long TIMEOUT = 5000;
	private static final long TIME_BACK_BUTTON_LOCKED = 5000;
	
	private Timer timer;
	private boolean videoPlayed = false;
	private long videoStarted;
	
	private boolean checkout = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.videoad);
        
        VideoAd.setLoadingImage(this);
        
        // Normally already set by init() from the calling screen; if it is created here its load
        // has just begun, so isLoaded() is false and the activity checks out straight away.
        if (interstitialAd==null) {

        	init(this);

        }
        
        stopTimeout();
        
        logMessage("cachedVideoPlay1");
        
        if (interstitialAd.isLoaded() && !isFinishing()) {

        	logMessage("cachedVideoPlay2");
        	
        	logMessage("show");
            interstitialAd.show();
            // Passed to VideoAd.checkout; videoStarted arms the back-button delay in
            // onBackPressed.
            videoPlayed = true;
 
        	videoStarted = System.currentTimeMillis();
            
            
        } else {
        	
        	nextActivity();
        }
        
        interstitialAd.setAdListener(new AdListener() {
            
        	public void onAdLoaded() {              
                super.onAdLoaded();
                logMessage("onAdLoaded");
            }
            
            public void onAdFailedToLoad(int errorCode) {              
                super.onAdFailedToLoad(errorCode);
                logMessage("onAdFailedToLoad");
            }
            
            public void onAdClosed() {              
                super.onAdClosed();
                nextActivity();
            }
            
        });

        adRequest();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}
	
	@Override
    protected void onStart() {
        super.onStart();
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

    @Override
    public void onBackPressed() {
    	// Back does nothing until an ad was shown and more than 5000 ms have passed, e.g. shown at
    	// t=10000 means back works from t=15001.
    	if (videoStarted > 0 && System.currentTimeMillis() > videoStarted+TIME_BACK_BUTTON_LOCKED) {
    	    nextActivity();
    	}
    }
	
	static void init(Activity activity) {
		
		if (interstitialAd == null) {

			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(AdCode.ADMOB_INTERSTITIAL);
			logMessage("AdV", "ADMOB_INTERSTITIAL");
       
			adRequest();
        
		}
		
	}
	
	private static void adRequest() {
		
		logMessage("adRequest");
		
		AdRequest.Builder adBuild = new AdRequest.Builder();
		interstitialAd.loadAd(adBuild.build());
		
		logMessage("loadAd");
		
	}
	
	private void startTimeout() {
		// A new timer each onStart; onStop cancels it, so a stopped activity does not check out by
		// itself.
		timer = new Timer();
		timer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								nextActivity();
							}
						});
					}
				}, 
				TIMEOUT
		);
		
	}
	
	private void stopTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
    
    private void nextActivity(){
    	
    	stopTimeout();
    	
		// The timeout, the close callback and the back button can all reach here; the flag lets
		// only the first one request a new ad and call VideoAd.checkout.
		if (!checkout) {
			
			adRequest();

			checkout = true;
			
			VideoAd.checkout(this, videoPlayed);
			
		}
		
	}
	
	private static void logMessage(String msg) {
		// Debug output is disabled.
	}
    
    private static void logMessage(String tag, String msg) {
		
		if (msg.indexOf("\n")>-1) {
			String[] msgParts = msg.split("\n");
			for (int i=0; i<msgParts.length; i++) {
				System.out.println("["+tag+"+] "+msgParts[i]);
			}
		} else {
			System.out.println("["+tag+"] "+msg);
		}
			
	}
	
}
