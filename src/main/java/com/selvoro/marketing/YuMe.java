/*
 * An Android activity that either hands off to a cached video ad or moves straight on. On API 16
 * and above, onCreate initializes the shared SDK once through init; on later launches it calls
 * playAd if the static videoCached flag is set, and calls nextActivity otherwise. A timer armed in
 * onStart also ends in nextActivity unless playAd or onStop cancels it first. The fields yumeSDK,
 * yumeInterface and frameLayout are static, so they are shared by every instance of this activity.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeSDKInterface;
import com.calrefen.android.sdk.YuMeSDKInterfaceImpl;

import java.util.Timer;
import java.util.TimerTask;

public class YuMe  extends Activity {
	
	/**
	 * Delay in milliseconds before the timer in startTimeout forces nextActivity.
	 */
	private static final long TIMEOUT 							= 5000;
	/**
	 * Milliseconds after videoStarted during which back is ignored; for example, with videoStarted
	 * at 1000, back acts only once the clock passes 16000.
	 */
	private static final long TIME_BACK_BUTTON_LOCKED = 15000;
	
	
	private final Handler handler 		= new Handler();
	private Timer timer;
	private TextView textView;
	
	private boolean videoPlayed 		= false;
	private boolean checkout 				= false;
	private long videoStarted;
	public boolean adAllowed;
	
	private static FrameLayout frameLayout;
	private static YuMeInterface yumeInterface;

	static final boolean TEST = false;
	
	public static YuMeSDKInterface yumeSDK;

	private RelativeLayout rLayout 	= null;
	FrameLayout fLayout 					=  null;

	boolean alreadySentToNextActivity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		logMessage("Starting YuMe");
		this.alreadySentToNextActivity = false;
		setContentView(R.layout.videoad);
				
		VideoAd.setLoadingImage(this);

		frameLayout = (FrameLayout) findViewById(R.id.FrameLayoutVideoAd);
		textView = (TextView) findViewById(R.id.TextViewVideoAd);
		logMessage("onCreate.YuMeInterface.videoCached: " + YuMeInterface.videoCached);
		
		startYuMe();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		this.videoStarted = 0;
		this.textView.setVisibility(View.VISIBLE);
		
		startTimeout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		stopTimeout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopYuMe();
	}
	
		
	/**
	 * The TimerTask runs on the Timer's own thread, so it posts to handler, which was created with
	 * the activity on the main thread; nextActivity then runs on the UI thread.
	 */
	private void startTimeout() {		
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						logMessage("TIMEOUT.");
						logMessage("sdkIsAdAvailable: " + yumeInterface.sdkIsAdAvailable());
						nextActivity();
					}
				});
			}
		}, TIMEOUT);
	}
		
	private void stopTimeout() {
		if(this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	/**
	 * Idempotent: the alreadySentToNextActivity flag and the checkout flag together ensure
	 * VideoAd.checkout is called at most once per activity instance, however many paths reach
	 * here.
	 */
	private void nextActivity() 
	{
		if(!this.alreadySentToNextActivity)
		{
			this.alreadySentToNextActivity = true;
			logMessage("nextActivity()");
			stopTimeout();
			stopYuMe();		
			if(!this.checkout) {
				this.checkout = true;
				VideoAd.checkout(this, this.videoPlayed);
			}
		}
	}
	
	public Context getAppContext() 
	{
		return getApplicationContext();
	}

	public Context getActivityContext() 
	{
		return this;
	}
	
	/**
	 * Runs only while yumeSDK is null. yumeSDK is assigned before initialization is attempted, so
	 * a failed initialization is not retried by later calls and simply leaves videoCached false.
	 */
	public static void init(Activity activity) 
	{
		if(yumeSDK == null) 
		{		
			yumeSDK = new YuMeSDKInterfaceImpl();
			yumeInterface = YuMeInterface.getYuMeInterface();		
			yumeInterface.setHomeView(activity); 
			boolean bInitSuccess = yumeInterface.initYuMeSDK();
			if(!bInitSuccess) 
			{
				logMessage("Error Initializing YuMe SDK.");
				YuMeInterface.videoCached = false;
			}
			else 
			{
				logMessage("Initialized YuMe SDK.");
				logMessage("YuMeInterface.videoCached: " + YuMeInterface.videoCached);
				yumeInterface.setOnYuMeAd(new YuMeInterface.OnYuMeAd()  {
					@Override
					public void onYuMeAdDownloaded(boolean success) {
						// Each download callback marks an ad as cached for the next launch of this
						// activity.
						YuMeInterface.videoCached = true;
					}

					@Override
					public void onYuMeAdFinished(boolean success) {						
					}

					@Override
					public void onYuMeAdFailed() { 
						logMessage("onYuMeAdFailed()");
						YuMeInterface.videoCached = false;
					}
				});
			}
		}
	}
	
	private void startYuMe() 
	{					
		this.adAllowed = true;		
		// Devices below API level 16 skip the ad and go straight to checkout.
		if(Build.VERSION.SDK_INT >= 16) 
		{
			if(yumeSDK == null) 
			{	
				// The first launch only initializes the SDK and plays nothing, so this path ends
				// when the timeout fires.
				YuMe.init(YuMe.this);
			}
			else 
			{
				if(YuMeInterface.videoCached)
					playAd();
				else
				{
					logMessage("SDK Inited, but no cache");
					nextActivity();
				}
			}	
		} 
		else
		{
			nextActivity();
		}
	}
	
	private void stopYuMe() {
	}
	
	public void playAd()  {

		// All three must hold: the SDK reports an ad, ads are allowed, and no checkout is in
		// progress. Otherwise nothing happens here and the pending timeout still decides.
		if(yumeInterface.sdkIsAdAvailable() && this.adAllowed && !this.alreadySentToNextActivity)
		{
			stopTimeout();			
			Intent intent = new Intent(this, YuMeView.class); 
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		    // Finishing removes this activity, so returning from YuMeView does not land back here;
		    // onDestroy then runs stopYuMe.
		    finish();	

		}
	}
	
  
	/**
	 * Removing before adding keeps fLayout from being added twice, since addView throws if the
	 * view already has a parent. A null rLayout makes both steps no-ops.
	 */
	private void createDisplayView() {
		removeViewsFromLayout();
		addViewsToLayout();
	}

	private void addViewsToLayout() {
		if(rLayout != null)
			rLayout.addView(fLayout);
	}

	private void removeViewsFromLayout() {
		if(rLayout != null)
			rLayout.removeView(fLayout);
	}
	    
	/**
	 * Failures are only logged; the YuMeException catch comes first so that any other exception
	 * falls to the general catch.
	 */
	public void deInitYuMeSDK() {
		try {
			yumeSDK.YuMeSDK_DeInit();
		} catch (YuMeException e) {
			logMessage("YuMeException: " + e.getMessage());
		} catch(Exception ex) {
			logMessage("Exception: " + ex.getMessage());
		}
	}
	
	// Back is ignored until the video has been running for a while
	@Override
	public void onBackPressed() {
		// A videoStarted value of 0 means no start was recorded, so back does nothing.
		if(this.videoStarted > 0)
		{		
			if(System.currentTimeMillis() > (this.videoStarted + TIME_BACK_BUTTON_LOCKED)) 
			{
				yumeInterface.backKeyPressed(); 
				nextActivity();
			}
		}
	}
	
	private static void logMessage(String msg) 
	{
		logMessage("YuMe", msg); 
	}
	
	private static void logMessage(String tag, String msg) 
	{
		// Multi-line messages print one line each, with "+" added to the tag; for example, "a\nb"
		// prints "[YuMe+] a" and then "[YuMe+] b".
		if(msg.indexOf("\n") > -1) {
			String[] split = msg.split("\n");
			for (int i = 0; i < split.length; i++) {
				System.out.println("[" + tag + "+] " + split[i]);
			}
		}
		else {
			System.out.println("[" + tag + "] " + msg);
		}
	}
}
