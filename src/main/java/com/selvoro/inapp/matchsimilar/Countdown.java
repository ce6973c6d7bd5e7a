/*
 * Runs a 3-2-1 countdown on a TextView before the game starts. It waits for a set delay, then
 * ticks at a fixed interval on a Timer. Each tick is posted to the handler, which shows the digit,
 * plays the optional animation and reports onTime. When the count reaches zero, the view is
 * hidden, completed is set, the listener gets onCompleted and the timer is cancelled.
 */
package com.selvoro.inapp.matchsimilar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Countdown implements View.OnClickListener {
	
	private TextView textView;
	private Animation animation;
	private Handler handler = new Handler();
	private Timer timer;
	private long wait;
	private long interval;
	private boolean completed = false;
	private OnCountdownListener onCountdownListener;
	
	Countdown(Activity activity, TextView textView, long wait, long interval, int animId) {
		this.textView = textView;
		this.wait = wait;
		this.interval = interval;
		
		this.textView.setOnClickListener(this);
		
		// A black shadow offset by about 4 density-independent pixels to the right and down.
		float shadowOffset = 4 * activity.getResources().getDisplayMetrics().density + 0.5f;
		this.textView.setShadowLayer(
			1,
			shadowOffset,
			shadowOffset,
			Color.BLACK
		);
		
		// If the animation resource is missing, the animation stays null and the digits are shown
		// without it.
		try {
			this.animation = AnimationUtils.loadAnimation(
				activity,
				animId
			);
		} catch (Resources.NotFoundException e) {}
		
		if (this.animation != null) {
			this.animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the digit once its animation ends, so the text only stays up while it
					// animates.
					Countdown.this.textView.setText("");
				}
			});
		}
	}
	
	void start() {
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			
			// Kept in the task and only read or changed inside the posted runnables, so only the
			// handler thread ever touches it.
			private int countdown = 3;
			
			@Override
			public void run() {
				Countdown.this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (countdown == 0) {
							Countdown.this.textView.setVisibility(View.GONE);
							Countdown.this.completed = true;
							
							if (Countdown.this.onCountdownListener != null) {
								Countdown.this.onCountdownListener.onCompleted();
							}
							
							Countdown.this.timer.cancel();
						} else if (countdown > 0) {
							if (Countdown.this.onCountdownListener != null) {
								Countdown.this.onCountdownListener.onTime(countdown);
							}
							
							if (Countdown.this.animation != null) {
								Countdown.this.textView.startAnimation(Countdown.this.animation);
							}
							Countdown.this.textView.setText(String.valueOf(countdown));
						}
						--countdown;
					}
				});
			}
		}, this.wait, this.interval);
	}
	
	void stop() {
		this.textView.setText("");
		
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	boolean isCompleted() {
		return this.completed;
	}
	
	void setOnCountdownListener(OnCountdownListener onCountdownListener) {
		this.onCountdownListener = onCountdownListener;
	}
	
	/**
	 * Having a click listener makes the text view clickable, so while the countdown is showing,
	 * taps on it do not reach the views underneath.
	 */
	@Override
	public void onClick(View view) {}
	
	interface OnCountdownListener {
		public void onTime(int count);
		public void onCompleted();
	}
}
