/*
 * Shows a Flurry banner inside a given LinearLayout on API level 10 and up, and reports to an
 * Ad.OnAdListener whether an ad arrived. The constructor initialises FlurryAgent when no session
 * is active, creates a banner and adds a RelativeLayout to the container. start ends the previous
 * session, recreates the banner, starts a session and fetches. Flurry callbacks and the AdListener
 * overrides both go through setLayout. setLayout reports only the first result after each start
 * because it clears runLoad, and stop clears runLoad too, so callbacks arriving after a stop are
 * ignored.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.google.android.gms.ads.AdListener;
import com.selvoro.settings.AdCode;

public class Flurry extends AdListener {
	
	private static final boolean TEST					= false;
	private static final long FLURRY_REFRESH			= 30;
	
	private RelativeLayout adView;
	private Activity activity;
	private boolean adAvailable							= false;
	private boolean runLoad								= false;
	private FlurryAdBanner flurryAdBanner				= null;
	private LinearLayout linearLayout;
	private Ad.OnAdListener onAdListener;
	
	Flurry(Activity activity, LinearLayout linearLayout) {
		if (android.os.Build.VERSION.SDK_INT >= 10) {
			this.activity								= activity;
			this.linearLayout							= linearLayout;
			
			if (!FlurryAgent.isSessionActive()) {
				FlurryAgent.setLogEnabled(true);
				FlurryAgent.setLogLevel(Log.VERBOSE);
				FlurryAgent.setLogEvents(true);
				FlurryAgent.init(activity, AdCode.FLURRY);
				
				logMessage("Flurry initiated");
			}
			
			adView										= new RelativeLayout(activity);
			// The banner renders into linearLayout under the ad space name "APP_BANNER_HOOK".
			flurryAdBanner								= new FlurryAdBanner(activity, linearLayout, "APP_BANNER_HOOK");
			flurryAdBanner.setListener(flurryListener);
			
			linearLayout.addView(adView);
		} else {
			setLayout(false);
		}
	}
	
	void start() {
		if (android.os.Build.VERSION.SDK_INT >= 10) {
			// Ends any previous session and replaces the old banner before a new fetch.
			stop();
			flurryAdBanner								= new FlurryAdBanner(activity, linearLayout, "APP_BANNER_HOOK");
			flurryAdBanner.setListener(flurryListener);
			FlurryAgent.onStartSession(activity);
			// Clearing availability and arming runLoad lets setLayout accept the coming result.
			adAvailable									= false;
			runLoad										= true;
			callAdvert();
		}
	}
	
	private void callAdvert() {
		// No fetch is made when no session is active.
		if (android.os.Build.VERSION.SDK_INT >= 10 && FlurryAgent.isSessionActive()) {
			
			logMessage("Fetching ad");
			flurryAdBanner.fetchAd();
		}
	}
	
	void resume() {
	}
	
	void pause() {
	}
	
	void stop() {
		runLoad											= false;
		// stop also ends the session, and start calls stop before opening a new one.
		FlurryAgent.onEndSession(activity);
		
		if (flurryAdBanner != null) flurryAdBanner.destroy();
		
		if (adView != null) adView.setVisibility(View.GONE);
	}
	
	void destroy() {
	}
	
	private void setLayout(boolean available) {
		// Only the first outcome after start passes; for example, an onError after an onFetched is
		// ignored.
		if (runLoad) {
			runLoad										= false;
			adAvailable									= available;
			if (available) adView.setVisibility(View.VISIBLE);
			else adView.setVisibility(View.GONE);
			
			if (onAdListener != null) onAdListener.isAdAvailable(adAvailable);
		}
	}
	
	void setVisibility(int visibility) {
		adView.setVisibility(visibility);
	}
	
	boolean isAdAvailable() {
		return adAvailable;
	}
	
	void setOnFlurryListener(Ad.OnAdListener onAdListener) {
		this.onAdListener								= onAdListener;
	}
	
	@Override
	public void onAdLoaded() {
		// The Google ads callbacks report through the same setLayout gate as the Flurry ones.
		super.onAdLoaded();
		setLayout(true);
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		setLayout(false);
	}
	
	FlurryAdBannerListener flurryListener				= new FlurryAdBannerListener() {
		@Override
		public void onAppExit(FlurryAdBanner adBanner) {
		}

		@Override
		public void onClicked(FlurryAdBanner adBanner) {
		}

		@Override
		public void onCloseFullscreen(FlurryAdBanner adBanner) {
		}

		@Override
		public void onError(com.flurry.android.ads.FlurryAdBanner adBanner, com.flurry.android.ads.FlurryAdErrorType errorType, int errorCode) {
			logMessage("onError");
			setLayout(false);
		}

		@Override
		public void onFetched(com.flurry.android.ads.FlurryAdBanner adBanner) {
			logMessage("onFetched");
			// The ad is displayed before availability is reported.
			adBanner.displayAd();
			setLayout(true);
		}

		@Override
		public void onRendered(com.flurry.android.ads.FlurryAdBanner adBanner) {
		}

		@Override
		public void onShowFullscreen(com.flurry.android.ads.FlurryAdBanner adBanner) {
		}

		@Override
		public void onVideoCompleted(com.flurry.android.ads.FlurryAdBanner adBanner) {
		}
	};
	
	private static void logMessage(String message) {
		logMessage("Flurry", message);
	}
	
	private static void logMessage(String tag, String message) {
		// A message with several lines prints one line each, with a "+" after the tag: "a\nb"
		// gives "[Flurry+] a" and "[Flurry+] b".
		if (message.indexOf("\n") > -1) {
			String[] messageSplit					= message.split("\n");
			for (int i=0; i < messageSplit.length; i++) System.out.println("["+tag+"+] "+messageSplit[i]);
		} else {
			System.out.println("["+tag+"] "+message);
		}
	}
}
