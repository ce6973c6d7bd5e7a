/*
 * Shows a 3-2-1 countdown on a set of text views and reports each tick and the completion to an
 * optional listener. start schedules a Timer that first fires after wait ms and then every
 * interval ms. Each tick is posted to the handler, which updates the text and plays the tick
 * animation; on the fourth tick it hides the views and cancels the timer. The running flag is
 * shared by start, stop and the posted ticks, so stop overrides ticks still queued. The
 * animation's end clears the text between ticks.
 */
package com.selvoro.inapp.duelreaction;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Countdown implements View.OnClickListener {
    private TextView[] textView;
    private long wait;
    private long interval;
    private boolean completed = false;
    private boolean running = false;    
    private Timer timer;
    /**
     * Bound to the looper of the constructing thread, which is where the ticks touch the views.
     */
    private Handler handler = new Handler();
    private OnCountdownListener onCountdownListener;
	private Animation animation;
    
    /**
     * The animation argument is an anim resource id loaded through AnimationUtils.
     */
    Countdown(Activity activity, TextView[] textView, long wait, long interval, int animation){
		this.textView = textView;
		this.wait = wait;
		this.interval = interval;
		
		for (TextView textView2 : textView) {
			textView2.setOnClickListener(this);
		}
		
		float d = activity.getResources().getDisplayMetrics().density;
        // Shadow offset is 4 dp plus half a pixel: at density 2.0 this gives 8.5 px.
        float f = (4 * d) + 0.5f;				        

        for (TextView textView2 : textView) {
            textView2.setShadowLayer(1, f, f, Color.BLACK);
            textView2.setTypeface(Typeface.createFromAsset(activity.getAssets(), "duelreaction" + File.separator + "font.ttf"));            
        }
        
        try{
            this.animation = AnimationUtils.loadAnimation(activity, animation);
        } catch (Resources.NotFoundException e){
        }        
        
        this.animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				for (TextView textView2 : Countdown.this.textView) {
	            	textView2.setText("");
	            }				
			}
		});
	}
    
	void start() {
        running = true;
        timer = new Timer();
    	timer.schedule(new TimerTask() {
    		// Counter belongs to this task, so each start begins again at 3.
    		private int countdown = 3;
    		@Override
    		public void run() {
    			handler.post(new Runnable() {
					@Override
					public void run() {
						// A tick posted before stop() is dropped.
						if (!running) return;
						// Trace: ticks show 3, 2, 1, and the fourth tick sees 0 and completes.
						// With wait 1000 and interval 1000, completion lands about 4000 ms after
						// start.
						if(countdown == 0)  {
							for (TextView textView2 : textView) {
								textView2.setVisibility(View.GONE);								
							}
			    			completed = true;
			    			running = false;
    						if (onCountdownListener != null)
    							onCountdownListener.onCompleted();
    	    				timer.cancel();
			    		} else if (countdown > 0) {
    						if (onCountdownListener != null)
    							onCountdownListener.onTime(countdown);
    						
    			            if(animation != null){
    			                for (TextView textView2 : textView) {
    			                	textView2.startAnimation(animation);
    				            }
    			            }
    	    				
			    			for(TextView textView2 : textView)
    							textView2.setText(String.valueOf(countdown));
    					}
    					// Decremented inside the posted runnable, so the counter changes only on
    					// the handler's thread.
    					countdown--;						
					}
				});
    		}
    	}, wait, interval);		
	}	

	/**
	 * Ticks already posted to the handler see running false and do nothing.
	 */
	void stop() {
		running = false;
        for (TextView textView2 : textView) {
            textView2.setText("");
        }
        
        if(timer != null){
            timer.cancel();
            timer = null;
        }
	}
	
	/**
	 * Becomes true when a countdown reaches zero, and stop does not clear it.
	 */
	boolean isCompleted() {
		return completed;
	}
	
	boolean isRunning(){
		return running;
	}

	void setOnCountdownListener(OnCountdownListener onCountdownListener) {
		this.onCountdownListener = onCountdownListener;
	}

	/**
	 * Registering this listener makes the text views clickable, so taps on them are consumed and
	 * do nothing.
	 */
	@Override
	public void onClick(View view) {
	}

	interface OnCountdownListener {
		void onTime(int seconds);
		void onCompleted();
	}	
}
