/*
 * Shows the elapsed play time in a TextView as seconds with three decimals, redrawn every 71 ms by
 * a Timer whose ticks are posted through a Handler to the Handler's thread. start begins counting,
 * or continues from a time saved by pause. stop freezes the display and returns the elapsed
 * milliseconds, which GameActivity uses as the score.
 */
package com.selvoro.inapp.a1to60;

import android.graphics.Typeface;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Chronometer {
	
	private TextView textView;
	private long startTime;
	private long playedTime;
	private Timer timer;
	private Handler handler = new Handler();
	
	Chronometer(TextView tv) {
		startTime = 0;
		playedTime = 0;
		textView = tv;
		textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), GameActivity.ASSETS_PATH + File.separator + "LCD-BOLD.TTF"));
		reset();
	}
	
	protected void start() {
		if (timer != null) timer.cancel();
		startTime = System.currentTimeMillis();
		if (playedTime > 0) {
			// Shifting the start back by the saved time makes the clock continue. For example,
			// 12000 ms played before a pause means the display resumes at 012.000, not zero.
			startTime = startTime - playedTime;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
		        handler.post(new Runnable() {
		            public void run() {
		            	// For example, 12345 ms becomes 12.345 and is shown as "012.345".
		            	textView.setText(new DecimalFormat("000.000").format((float)(System.currentTimeMillis() - startTime) / 1000));
		            }
		        });
			}
		}, 0, 71);
	}

	void pause() {
		if (startTime > 0) {
			playedTime = stop();
		}
	}
	
	void resume() {
		
	}
	
	protected long stop() {
		long usedTime = System.currentTimeMillis() - startTime;
		if (timer != null) timer.cancel();
		// Drops ticks that are already posted, so a late tick cannot overwrite the final time
		// written below.
		handler.removeCallbacksAndMessages(null);
    	textView.setText(new DecimalFormat("000.000").format((float)(usedTime) / 1000));
    	return usedTime;
	}
	
	protected void reset() {
    	textView.setText("000.000");
	}

	protected void cancel() {
		if (timer != null) timer.cancel();
	}
}
