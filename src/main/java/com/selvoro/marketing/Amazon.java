/*
 * Places an Amazon banner in a caller-supplied LinearLayout and reports, once per load, whether an
 * ad arrived. The constructor picks the banner size from the screen size class, attaches the view
 * and installs the listener. start hides the banner and begins a load targeted by user age. The
 * load and fail callbacks both go through setLayout, which forwards the result to the
 * Ad.OnAdListener only while runLoad is still set. Calling stop before the result arrives
 * therefore suppresses it. Expand and collapse events call pause and resume.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.selvoro.settings.AdCode;
import com.selvoro.settings.User;

public class Amazon {
	private static final boolean TEST = false;
	/**
	 * True from start until the first load outcome or until stop, which allows at most one report
	 * per start.
	 */
	private boolean runLoad = false;
	private boolean adAvailable = false;
	private AdLayout adView;
	private Ad.OnAdListener onAdListener;
	
	class AmazonAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
            Log.i("AmazonAds", adProperties.getAdType().toString() + " ad loaded successfully.");
            // A banner is shown only on success. On failure the view stays hidden, because start
            // ran stop first.
            adView.setVisibility(View.VISIBLE);
            setLayout(true);
        }

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError error) {
            Log.w("AmazonAds", "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
            setLayout(false);
        }

        @Override
        public void onAdExpanded(com.amazon.device.ads.Ad ad) {
            Log.i("AmazonAds", "Ad expanded.");
            pause();
        }

        @Override
        public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
            Log.i("AmazonAds", "Ad collapsed.");
            resume();
        }
    }
	
	Amazon(final Activity activity, LinearLayout adxLayout) {
		AdRegistration.enableLogging(TEST);
        AdRegistration.enableTesting(TEST);
		AdSize size;
		
		Configuration config = activity.getResources().getConfiguration();

		// Each screen size maps to the widest banner that size takes.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	size = AdSize.SIZE_1024x50;
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        	size = AdSize.SIZE_600x90;
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        	size = AdSize.SIZE_320x50;
		} else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
        	size = AdSize.SIZE_300x50;
	    } else { // Configuration.SCREENLAYOUT_SIZE_UNDEFINED
	        size = AdSize.SIZE_320x50;
	    }
		
		adView = new AdLayout(activity, size);

        // If setting the key throws, the constructor returns before the view is attached or the
        // listener is set. adView is non-null by then, so start and stop still run, but no result
        // ever reaches setLayout.
        try {
            AdRegistration.setAppKey(AdCode.AMAZON);
        } catch (Exception e) {
            logMessage("AmazonAds", e.getMessage());
            Log.e("AmazonAds", "Exception thrown: " + e.toString()); 
            return;
        }

        // Clears the container so the banner is its only child.
        adxLayout.removeAllViews();
        adxLayout.addView(adView);
        adView.setListener(new AmazonAdListener());
	}
	
	void start() {
		// stop clears runLoad and hides the view. runLoad is then set again so only this load's
		// outcome is reported.
		stop();
		adAvailable = false;
		runLoad = true;
		
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.setAge(User.AGE);
        logMessage("AmazonAds", "Loading...");
        adView.loadAd(adOptions); 
	}
	
	void stop() {
		runLoad = false;
		adView.setVisibility(View.GONE);
	}
	
	void resume() {
	}
	
	void pause() {
	}
	
	void destroy() {
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
	}

	void setVisibility(int visibility) {
		adView.setVisibility(visibility);
	}

	public void setOnAmazonListener(final Ad.OnAdListener onAdListener) {
		this.onAdListener = onAdListener;
	}
	
	/**
	 * For example, if start is followed by stop before loading finishes, runLoad is false and the
	 * callback is dropped. A second callback after a report is dropped the same way.
	 */
	private void setLayout(final boolean isAdAvailable) {
		if (runLoad == true) {
			runLoad = false;
			adAvailable = isAdAvailable;
			
			if (onAdListener != null) {
				onAdListener.isAdAvailable(adAvailable);
			}
		}
	}
	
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
