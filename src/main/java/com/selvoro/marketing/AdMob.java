/*
 * Wraps one banner AdView in the given layout and reports, at most once per start(), whether an ad
 * arrived. The constructor picks the banner size from the screen-size class, attaches the view
 * hidden and makes this object its listener. start() clears state and requests an ad, and the load
 * callback runs setLayout, which shows or hides the view and tells the Ad.OnAdListener. stop()
 * hides the view and makes a pending result be ignored, while resume(), pause() and destroy() pass
 * the host's lifecycle to the AdView.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selvoro.settings.AdCode;

public class AdMob extends AdListener {
	
	private static final boolean TEST = false;
	
	private static final long ADX_REFRESH = 30;
	
    private AdView adView;
    private Ad.OnAdListener onAdListener;
    /**
     * Result of the last load that setLayout accepted; stays false after start() until a load
     * succeeds.
     */
    private boolean adAvailable = false;
    /**
     * True from start() until the first load result; setLayout acts only while it is set.
     */
    private boolean runLoad = false;

    AdMob(Activity activity, LinearLayout adLayout) {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        
        adView = new AdView(activity);
        adView.setAdUnitId(AdCode.ADMOB_ID);
        logMessage("AdX", "adCode (AdMob): "+AdCode.ADMOB_ID);

        AdSize adSize;
        Configuration config = activity.getResources().getConfiguration();
        // Size class from screenLayout: xlarge gets LEADERBOARD, normal and small get BANNER,
        // large or an undefined size get SMART_BANNER.
        if (isScreenSize(config, Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
        	adSize = AdSize.LEADERBOARD;
        } else if (isScreenSize(config, Configuration.SCREENLAYOUT_SIZE_LARGE)) {
        	adSize = AdSize.SMART_BANNER;
        } else if (isScreenSize(config, Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
        	adSize = AdSize.BANNER;
        } else if (isScreenSize(config, Configuration.SCREENLAYOUT_SIZE_SMALL)) {
        	adSize = AdSize.BANNER; 
        } else {
        	adSize = AdSize.SMART_BANNER;
        }
        adView.setAdSize(adSize);
        
        adView.setAdListener(this);

        // Stays hidden until setLayout sees a loaded ad, so the layout shows no empty slot.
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
    	
        AdRequest.Builder adBuild = new AdRequest.Builder();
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
        
    	if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    	
    }

    private void setLayout(boolean adLoaded) {
        
    	// A callback arriving after stop(), or any later load once the first result was handled,
    	// changes neither visibility nor the listener.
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

    void setOnAdMobListener(Ad.OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    @Override
    public void onAdLoaded() {
        setLayout(true);
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        
    	super.onAdFailedToLoad(error);

        logMessage("AdMob", "Error: "+error);
        
        setLayout(false);

    }
    
    private boolean isScreenSize(Configuration config, int screenSize) {
        // The mask keeps only the size bits, so other screenLayout flags don't affect the match.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == screenSize;
    }

    private static void logMessage(String tag, String msg) {
		
		// A multi-line message prints one line at a time with "+" after the tag, e.g. tag AdMob
		// and "a\nb" give "[AdMob+] a" and "[AdMob+] b".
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
