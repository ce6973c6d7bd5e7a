/*
 * Shows elapsed seconds with one decimal in a TextView. A Timer fires every 50 ms and posts each
 * update to a Handler. A nonzero startTime means running. initialTime carries the elapsed
 * milliseconds across a pause, so the next start continues from that point.
 */
package com.selvoro.inapp.slidingpuzzle;

import android.os.Handler;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Chronometer {
	
	private TextView textView;
	
	private Timer timer;
	private Handler handler = new Handler();
	private long startTime = 0;
	private long initialTime = 0;

	
	Chronometer(TextView textView) {
		this.textView = textView;
		reset();
	}
	
	private void setText(String text) {
		textView.setText(String.format(this.textView.getContext().getString(R.string.inapp_slidingpuzzle_time), text));
	}
	
	boolean isRunning() {
		return startTime != 0;
	}
	
	void start() {
		if (timer != null) {
			timer.cancel();
		}
		// Example: after a pause at 4200 ms, startTime becomes now minus 4200, so the display
		// continues from 4.2.
		startTime = System.currentTimeMillis() - initialTime;
		initialTime = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// Ticks still queued after pause or stop see startTime 0 and leave the
						// text unchanged.
						if (startTime > 0) {
							setText(new DecimalFormat("0.0").format((System.currentTimeMillis() - startTime) / 1000f));
						}
					}
				});
			}
		},0 , 50);
	}
	
	void pause() {
		if (startTime > 0) {
			initialTime = System.currentTimeMillis() - startTime;
			startTime = 0;
			if (timer != null) {
				timer.cancel();
			}
			setText(new DecimalFormat("0.0").format(initialTime / 1000f));
		}
	}
	
	void resume() {
		// Restarts only if a pause stored elapsed time.
		if (initialTime > 0) {
			start();
		}
	}
	
	long stop() {
		long time = System.currentTimeMillis() - startTime;
		startTime = 0;
		if (timer != null) {
			timer.cancel();
		}
		setText(new DecimalFormat("0.0").format(time / 1000f));
		return time;
	}

	void reset() {
		this.initialTime = 0;
		setText("0.0");
	}
	
	void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
