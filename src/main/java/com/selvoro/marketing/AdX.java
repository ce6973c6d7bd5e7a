/*
 * Shows a banner AdView in the given layout and reloads it every 30 seconds on its own timer. The
 * constructor picks LEADERBOARD or BANNER from the screen's physical diagonal and attaches the
 * view hidden, with this object as listener. start() requests an ad, and the first result after it
 * goes through setLayout, which shows or hides the view and tells the Ad.OnAdListener. Each
 * successful load that follows a callAdvert arms a one-shot timer that runs callAdvert again on
 * the UI thread after 30 seconds. The cycle ends when a load fails or destroy() cancels the timer.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selvoro.settings.AdCode;

import java.util.Timer;
import java.util.TimerTask;

public class AdX extends AdListener {
	
	private static final boolean TEST = false;
	
	/**
	 * Seconds between reloads; multiplied by 1000 when the timer is scheduled.
	 */
	private static final long ADX_REFRESH = 30;
	
    private Activity activity;
    private AdView adView;
    private Ad.OnAdListener onAdListener;
    private boolean adAvailable = false;
    private boolean runLoad = false;
    /**
     * Set by callAdvert and cleared by the first onAdLoaded after it, so at most one refresh timer
     * is armed per request even if the view reports more loads.
     */
    private boolean refreshAdX = true;
    private Timer refreshAdXTimer;

    AdX(Activity activity, LinearLayout adLayout) {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        
        this.activity = activity;
        
        adView = new AdView(activity);
        adView.setAdUnitId(AdCode.ADX_ID);
        logMessage("AdX", "adCode (AdX): "+AdCode.ADX_ID);
        AdSize adSize = null;
        
        // isTablet measures the diagonal in inches: 6.5 or more gets LEADERBOARD, anything smaller
        // or a failed measurement gets BANNER.
        if (isTablet()) {
        	adSize = AdSize.LEADERBOARD;
        } else {
        	adSize = AdSize.BANNER;
        }

        adView.setAdSize(adSize);
        adView.setAdListener(this);
        adView.setVisibility(View.GONE);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        
    }

    void start() {
        stop();
        
        adAvailable = false;
        runLoad = true;
        
    	callAdvert();
    	
    }
    
    private void callAdvert() {
    	// Cancels a pending refresh, so a start() made during the wait leaves no second timer to
    	// fire.
    	if (refreshAdXTimer != null) {
    		refreshAdXTimer.cancel();
    		refreshAdXTimer = null;
    	}
    	
        AdRequest.Builder adBuild = new AdRequest.Builder();

		refreshAdX = true;
        
        adView.loadAd(adBuild.build());
        
    }

    void resume() {
        
    	adView.resume();
    	
    }

    void pause() {
        
    	adView.pause();
    	
    }

    void stop() {
    	
        runLoad = false;
        adView.setVisibility(View.GONE);
        
    }

    void destroy() {
        
    	if (refreshAdXTimer != null) {
    		refreshAdXTimer.cancel();
    		refreshAdXTimer = null;
    	}
    	if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    	
    }

    private void setLayout(boolean adLoaded) {
        
    	// Only the first result after start() changes visibility or reaches the listener; refresh
    	// loads find runLoad false and keep the view as it is.
    	if (runLoad) {
            runLoad = false;

            adAvailable = adLoaded;
            if (adAvailable) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }

            if (onAdListener != null) {
                onAdListener.isAdAvailable(adAvailable);
            }

        }
    	
    }

    void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    boolean isAdAvailable() {
        return adAvailable;
    }

    void setOnAdXListener(Ad.OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    @Override
    public void onAdLoaded() {
        setLayout(true);
        logMessage("AdX", "Refreshing");
        if (refreshAdX) {
        	refreshAdX = false;
	        refreshAdXTimer = new Timer();
	    	refreshAdXTimer.schedule(
	    			new TimerTask() {
						@Override
						public void run() {
							// The timer runs on its own thread, so the reload is posted to the
							// activity's UI thread.
							activity.runOnUiThread(
								new Runnable(){
									@Override
									public void run() {
										callAdvert();
									}	
								}
							);
						}
					}, 
					ADX_REFRESH*1000
			);
        }
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        
    	super.onAdFailedToLoad(error);

        logMessage("AdX", "Error (AdX): "+error);
        
        setLayout(false);

    }
    
    public boolean isTablet() {

		boolean output = false;

		try {
			
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Inches per axis. For example, 1200x1920 px at 240 dpi gives 5 x 8 in, a diagonal of
			// about 9.4, so a tablet. 1080x1920 at 440 dpi gives about 5.0, a phone.
			float x = dm.widthPixels/dm.xdpi;
			float y = dm.heightPixels/dm.ydpi;
			
			double size = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			
			logMessage("AdX", "Size: "+size);
			
			if (size >= 6.5) {
				
				output = true;

			}
			
		} catch (Throwable t) {}

		return output;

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
