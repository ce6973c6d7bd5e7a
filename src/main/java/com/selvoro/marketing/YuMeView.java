/*
 * Full-screen activity that shows one video ad through the shared ad interface. onCreate registers
 * the ad callbacks, places a FrameLayout ad container inside a RelativeLayout content view and
 * starts a 50 ms timer. The timer's thread hands off to the UI thread, which checks that an ad is
 * available, sizes the container to the display and asks the interface to draw into it. If no ad
 * is available or display fails, the activity finishes at once. The back key is ignored for 15
 * seconds after display starts, and a pause not caused by the back key stops the ad and finishes.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class YuMeView extends Activity {
	
	//
	// Constants
	//
	String TAG = "YuMeAndroidZISSampleApp";
	
	//
 	// Back Key
	//
	private static final long TIME_BACK_BUTTON_LOCKED = 15 * 1000L;
	/**
	 * Wall-clock time in ms, set just before displayAd; it stays 0 until then, so the back key is
	 * not locked before display begins.
	 */
	private long videoStarted;

	//
	// Subviews
	//
	private RelativeLayout rLayout = null;
	/**
	 * Ad container passed to displayAd; it sits inside rLayout and is resized to the full display.
	 */
	FrameLayout fLayout = null;

	//
	// Timers
	//
	private Timer delayTimer;

	// Callback Status
	private boolean bBackkeyPressed = false;
	
	YuMeInterface yumeInterface;
	
	// Title bar (or status bar) height
	static int STATUS_BAR_AND_TITLE_BAR_HEIGHT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created full-screen with no
		// title bar.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		super.onCreate(savedInstanceState);

		//
		// Get the YuMeInterface Class & Callback
		//
		yumeInterface = YuMeInterface.getYuMeInterface();
		// Callbacks are registered on the shared interface each time the activity is created, so
		// they refer to this activity instance.
		yumeInterface.setOnYuMeAd(new YuMeInterface.OnYuMeAd() {
			@Override
			public void onYuMeAdDownloaded(boolean isPreroll) {
				logMessage("onYuMeAdDownloaded()");
				// Static flag set here and cleared by the display runnable just before an ad is
				// shown.
				YuMeInterface.videoCached = true;
			};
			@Override
			public void onYuMeAdFinished(boolean isPreroll) {
				// An ad that runs to its end goes through the same VideoAd.checkout call as the
				// back-key exit.
				VideoAd.checkout(YuMeView.this, true);
			}
			@Override
			public void onYuMeAdFailed() {
				logMessage("onYuMeAdFailed()");
			}
		});

		//
		// Substitute the Initial layout with a Relative layout
		//
		rLayout = new RelativeLayout(this);
		if(rLayout != null)
		{
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			if(rLayoutParams != null)
			rLayout.setLayoutParams(rLayoutParams);
		}

		fLayout = new FrameLayout(this);
		if(fLayout != null)
		{
			RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			if(fLayoutParams != null)
				fLayout.setLayoutParams(fLayoutParams);
		}

		// requestWindowFeature has to run before setContentView, otherwise the platform throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(rLayout);

		//
		// Display the Ad
		//
		createDisplayView();
		
		// Start the timer, after the delay the ad is displayed
		startDelayTimer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the two known orientations lead to resizeAdLayout; see handleOrientationChange.
		handleOrientationChange(newConfig.orientation);
	}

	@Override
	public void onBackPressed() {
		
		long currentTime = System.currentTimeMillis();
		// Example: display started at 1 000 000 ms, so a press at 1 010 000 is dropped and one at
		// 1 015 001 passes; while videoStarted is still 0, any press passes.
		if(currentTime > (videoStarted + TIME_BACK_BUTTON_LOCKED))
		{
			super.onBackPressed();
			// Set so that the onPause which follows this exit skips its own stopAd and finish.
			bBackkeyPressed = true;
			yumeInterface.backKeyPressed();
			VideoAd.checkout(this, true);
			finish();
		}
	}
	
	// To handle the HomeKey Press Event.
    @Override
    protected void onPause() {
         super.onPause();
         // Any pause not preceded by an allowed back press, such as the home key, stops the ad and
         // closes the activity, so it never resumes mid-ad.
         if(!bBackkeyPressed) {
        	 yumeInterface.stopAd();
        	 finish();
         }
    }

	public Context getAppContext() {
		return this.getApplicationContext();
	}

	public Context getActivityContext() {
		return this;
	}

	private void createDisplayView() {
		// Removing first keeps fLayout from being added twice, since addView fails on a child that
		// already has a parent.
		removeViewsFromLayout();
		addViewsToLayout();
	}

	private void addViewsToLayout() {
		if (rLayout != null) {
			rLayout.addView(fLayout);
		}
	}

	private void removeViewsFromLayout() {
		if (rLayout != null) {
			rLayout.removeView(fLayout);
		}
	}

	private void handleOrientationChange(int newOrientation) {
		
		logMessage("New Orientation: " + newOrientation);
		
		// Undefined or unknown orientation values are only logged, and the container keeps its
		// current size.
		switch(newOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			Log.d(TAG, "New Orientation: LANDSCAPE");
			resizeAdLayout();
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			Log.d(TAG, "New Orientation: PORTRAIT");
			resizeAdLayout();
			break;
			
		case Configuration.ORIENTATION_UNDEFINED:
			Log.d(TAG, "New Orientation: UNDEFINED");
			break;

		default:
			Log.d(TAG, "New Orientation: "+newOrientation);
			break;

		}
	}

	/**
	 * Returns the last value computed by calculateStatusBarAndTitleBarHeight, 0 before any call;
	 * the field is static, so it is shared by every instance.
	 */
	public int getStatusBarAndTitleBarHeight() {
		return STATUS_BAR_AND_TITLE_BAR_HEIGHT;
	}
	
	public void calculateStatusBarAndTitleBarHeight() {
		// When Title bar is not visible, we also need to remove status bar height as
		// app height will start from Top.
		int statusBarHeight = 0;
		int titleBarHeight = 0;
		
		Rect rectangle = new Rect();
		Window window = getWindow();
		// The visible frame's top gives the status bar height, and its bottom is where usable app
		// space ends.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		statusBarHeight = rectangle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        if (contentViewTop > 0) {
        	// Example: frame top 24 and content top 80 give a title bar of 56 px.
        	titleBarHeight = contentViewTop - statusBarHeight;
        }
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // When the Title Bar is not present, we need to subtract the Status Bar that is 
        // available from top.
        if (contentViewTop == 0) {
        	statusBarHeight = 0;
        }
        
        int actualAppHeight = rectangle.bottom; 
        // Example: display height 1920 and frame bottom 1800 mean 120 px are taken at the bottom;
        // statusBarHeight becomes 120 for the log only, and the stored total is the title bar
        // alone. Otherwise, with 24 and 56, the stored total is 80.
        if (actualAppHeight < height) {
        	statusBarHeight = height - actualAppHeight;
        	STATUS_BAR_AND_TITLE_BAR_HEIGHT = titleBarHeight;
        } else {
        	STATUS_BAR_AND_TITLE_BAR_HEIGHT = statusBarHeight + titleBarHeight;
        }
        
		Log.i(TAG, "Status Bar Height: " + statusBarHeight + ", Title Bar Height: " + titleBarHeight);
		Log.i(TAG, "Status Bar & Title Bar Height: " + STATUS_BAR_AND_TITLE_BAR_HEIGHT);
	}
	
	private void startDelayTimer() {

		// If the timer is already running, leave
		if(delayTimer == null) {
			int delayInMiliSecs = 50;
			delayTimer = new Timer();
			// The TimerTask runs on the Timer's own background thread, not the UI thread.
			delayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					onDelayTimerExpired();
				}
			}, delayInMiliSecs);
		}
	}
	
	void stopDelayTimer() {
		
		if(delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
	}

	void onDelayTimerExpired() {
		// Cancelling and clearing the one-shot timer ends its thread and lets startDelayTimer
		// schedule again later.
		stopDelayTimer();
		// The ad view work must run on the UI thread, hence the hand-off.
		runOnUiThread(displayAdOnUIThread);
	}
	
	private Runnable displayAdOnUIThread = new Runnable() {

		@Override
		public void run() {
			
			YuMeInterface.videoCached = false;
			
			//Display Ad only when an Ad is successfully cached
			boolean bIsAdAvailable = false;
			try {
				bIsAdAvailable = yumeInterface.sdkIsAdAvailable();
				// Without an available ad there is nothing to show, so the activity closes. An
				// exception from the check is only logged, and display is still attempted.
				if(bIsAdAvailable == false) {
					finish();
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exeption: Ad NOT Available.");
				e.printStackTrace();
			}

			try {
				// Bar height and container size are set before displayAd so the ad is laid out at
				// the full display size.
				calculateStatusBarAndTitleBarHeight();
				resizeAdLayout();
				// Recorded before displayAd, so the 15 s back-key lock counts from the display
				// call.
				videoStarted = System.currentTimeMillis();
				boolean bDisplayed = yumeInterface.displayAd(fLayout);
				if(bDisplayed == false) {
					finish();
				} 
			} catch (Exception e) {
				Log.e(TAG, "Exception Displaying Ad.");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reused buffer, refilled on each resize.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();
	void resizeAdLayout() {

		Display display = getWindowManager().getDefaultDisplay();
		// widthPixels and heightPixels follow the current orientation, so a rotation swaps the two
		// sizes given to the container.
		display.getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels; //PIXELS
	    int displayHeight = displayMetrics.heightPixels; //PIXELS

		if (rLayout != null) {
			rLayout.setPadding(0,0,0,0);
		}

		if(fLayout != null) {
			ViewGroup.LayoutParams fLayoutParams = fLayout.getLayoutParams();
			// onCreate gave fLayout RelativeLayout params, so normally those are updated in place;
			// new FrameLayout params are made only when none are set.
			if(fLayoutParams == null) {
				fLayoutParams = new FrameLayout.LayoutParams(displayWidth, displayHeight);
			}
			else {
				fLayoutParams.width = displayWidth;
				fLayoutParams.height = displayHeight;
			}
			fLayout.setLayoutParams(fLayoutParams);
			Log.d(TAG, "Resizing FLayout: Width: " + fLayout.getLayoutParams().width + ", Height: " + fLayout.getLayoutParams().height);
		}
	}

	
	// Logging
	private static void logMessage(String logMsg) {
		logMessage("YuMeView", logMsg);
	}

	private static void logMessage(String tag, String logMsg) {

		// Example: "a\nb" prints "[YuMeView+] a" and "[YuMeView+] b", where the plus marks lines
		// of a split message. Output goes to System.out, not the platform log.
		if (logMsg.indexOf("\n") > -1) {
			String[] array = logMsg.split("\n");
			for (int i = 0; i < array.length; i++) {
				System.out.println("[" + tag + "+] " + array[i]);
			}
		} else {
			System.out.println("[" + tag + "] " + logMsg);
		}
	}

}
