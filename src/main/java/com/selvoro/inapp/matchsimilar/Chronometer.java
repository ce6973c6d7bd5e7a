/*
 * Shows elapsed game time in a TextView with one decimal place, updating about every 50 ms while
 * it runs. Two fields hold the state: startTime is non-zero only while running, and initialTime
 * holds the milliseconds gathered before a pause. The timer thread never touches the view; it
 * posts each update to the handler.
 */
package com.selvoro.inapp.matchsimilar;

import android.os.Handler;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Chronometer {
	
	private Handler handler = new Handler();
	private Timer timer;
	private long startTime = 0;
	private long initialTime = 0;
	private TextView textView;
	
	Chronometer(TextView textView) {
		this.textView = textView;
		this.reset();
	}
	
	private void setText(String time) {
		this.textView.setText(
			String.format(
				this.textView.getContext().getString(R.string.inapp_matchsimilar_time),
				time
			)
		);
	}
	
	boolean isRunning() {
		return this.startTime != 0;
	}
	
	void start() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		
		// Moving the start back by the stored time continues the count: after a pause at 2500 ms,
		// the display picks up at 2.5.
		this.startTime = System.currentTimeMillis() - this.initialTime;
		this.initialTime = 0;
		
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Chronometer.this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						// Ticks posted before a pause or stop see startTime as 0 and leave the
						// frozen value on screen.
						if (Chronometer.this.startTime > 0) {

							DecimalFormat decimalFormat = new DecimalFormat("0.0");
							
							Chronometer.this.setText(
								decimalFormat.format(
									(System.currentTimeMillis() - Chronometer.this.startTime) / 1000f
								)
							);
						}
					}
				});
			}
		}, 0, 50);
	}
	
	void pause() {
		if (this.startTime > 0) {
			// Stores the elapsed time so resume() can carry on from it, and shows that value.
			this.initialTime = System.currentTimeMillis() - this.startTime;
			this.startTime = 0;
			
			if (this.timer != null) {
				this.timer.cancel();
			}
			
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			
			this.setText(
				decimalFormat.format(this.initialTime / 1000f)
			);
		}
	}
	
	void resume() {
		// Only restarts after a pause that stored some time; otherwise it does nothing.
		if (this.initialTime > 0) {
			this.start();
		}
	}
	
	long stop() {
		// Returns the elapsed milliseconds since the current start and shows that value as the
		// final time.
		long useTime = System.currentTimeMillis() - this.startTime;
		this.startTime = 0;
		
		if (this.timer != null) {
			this.timer.cancel();
		}
		
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		
		this.setText(
			decimalFormat.format(useTime / 1000f)
		);
		
		return useTime;
	}
	
	void reset() {
		this.initialTime = 0;
		this.setText("0.0");
	}
	
	void destroy() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
}
