/*
 * Counts how long a screen has been in use under a given id, keeping the total in
 * SharedPreferences. Once the total reaches durationMax, it fades in a premium banner and tells a
 * listener. start reads the saved total and schedules a Timer for the time still missing; stop
 * adds the chronometer's elapsed time to the total, caps it, and saves it. When the timer fires,
 * the banner is enabled, stop saves the final time, and locked is set so later start and stop
 * calls no longer count. A tap on the banner reports pay, any other wired tap reports cancel, and
 * both hide the layout.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.util.Chronometer;

import java.util.Timer;
import java.util.TimerTask;

public class BillingInterstitial implements View.OnClickListener {
	
	/**
	 * The id is appended, so each id keeps its own saved total.
	 */
	private static final String PREFERENCE_KEY			= "BillingInterstitial_";
	public static final String STATISTIC_URL			= "https://android.adserver.example/android/billing/bi.pl";
	
	private Activity activity;
	private LinearLayout linearLayout;
	private ImageView imageView;
	private Animation animation;
	private Chronometer chronometer;
	private SharedPreferences sharedPreferences;
	
	private String id									= "";
	private long duration								= 0;
	private long durationMax							= 0;
	private Handler handler								= new Handler();
	private Timer timer;
	/**
	 * Set once the banner has been shown; it blocks start and stops stop from saving, until reset
	 * clears it.
	 */
	private boolean locked								= false;
	private boolean run									= false;
	private OnBillingInterstitialListener onBillingInterstitialListener;
	
	public interface OnBillingInterstitialListener {
		public void onBillingInterstitialLaunched();
		public void onBillingInterstitialPay();
		public void onBillingInterstitialCancel();
	}
	
	public BillingInterstitial(Activity activity, LinearLayout linearLayout, String id, long durationMax) {
		this.activity									= activity;
		this.linearLayout								= linearLayout;
		this.id											= id;
		this.durationMax								= durationMax;
		this.animation									= AnimationUtils.loadAnimation(activity, R.anim.library_marketing_fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				BillingInterstitial.this.linearLayout.setVisibility(LinearLayout.VISIBLE);
			}
		});
		setLayout();
		sharedPreferences								= activity.getSharedPreferences(activity.getPackageName()+"_preferences", Activity.MODE_PRIVATE);
		chronometer										= new Chronometer();
		// reset ends by calling stop, so building the object already writes a total for this id.
		reset();
	}
	
	public void start() {
		if (!run && !locked) {
			run											= true;
			duration									= read();
			long durationTemp							= durationMax - duration;
			// A short remainder is raised to 2 s: with durationMax 60000 and 59500 stored, the
			// wait is 2000 ms, not 500. A remainder of 0 or less schedules nothing.
			if (durationTemp > 0 && durationTemp < 2000) durationTemp = 2000;
			
			if (durationTemp > 0) {
				chronometer.start();
				timer									= new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								enable();
								// stop runs while locked is still false, so the final elapsed time
								// is saved and run is cleared before the lock is set.
								stop();
								locked					= true;
							}
						});
					}
				}, durationTemp);
			}
		}
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer										= null;
		}
		
		if (!locked) {
			duration									+= chronometer.stop();
			// Capping keeps the stored total between 0 and durationMax, so a later start computes
			// a remainder of 0 or less.
			if (duration > durationMax) duration		= durationMax;
			save();
			run											= false;
		}
	}
	
	public void reset() {
		locked											= false;
		chronometer.reset();
		duration										= 0;
		// stop then saves the total, now counted from 0, and clears run.
		stop();
	}
	
	public boolean isRunning() {
		return run;
	}
	
	public boolean isShowing() {
		return (linearLayout.getVisibility() == LinearLayout.VISIBLE);
	}
	
	private long read() {
		return sharedPreferences.getLong(PREFERENCE_KEY+id, 0);
	}
	
	private void save() {
		SharedPreferences.Editor editor					= sharedPreferences.edit();
		editor.putLong(PREFERENCE_KEY+id, duration);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	private void setLayout() {
		LayoutInflater.from(activity).inflate(R.layout.billinginterstitial_premium, linearLayout, true);
		// The views are looked up through the activity, so linearLayout must already be in the
		// activity's view hierarchy.
		imageView										= (ImageView) activity.findViewById(R.id.ImageViewBillingInterstitialBanner);
		imageView.setOnClickListener(this);
		// The background and the cancel view both fall through to the cancel branch of onClick.
		activity.findViewById(R.id.LinearLayoutBillingInterstitial).setOnClickListener(this);
		activity.findViewById(R.id.ViewBillingInterstitialBannerCancel).setOnClickListener(this);
	}
	
	private void enable() {
		imageView.setImageResource(R.drawable.billinginterstitial_premium);
		// The layout becomes visible when the animation starts, through the listener set in the
		// constructor, because disable leaves it GONE.
		linearLayout.startAnimation(animation);
		if (onBillingInterstitialListener != null) onBillingInterstitialListener.onBillingInterstitialLaunched();
	}
	
	private void disable() {
		linearLayout.setVisibility(LinearLayout.GONE);
		// Resource id 0 clears the banner image.
		imageView.setImageResource(0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ImageViewBillingInterstitialBanner) {
			if (onBillingInterstitialListener != null) onBillingInterstitialListener.onBillingInterstitialPay();
		} else {
			if (onBillingInterstitialListener != null) onBillingInterstitialListener.onBillingInterstitialCancel();
		}
		
		disable();
	}
	
	public void setOnBillingInterstitialListener(OnBillingInterstitialListener listener) {
		this.onBillingInterstitialListener				= listener;
	}
}
