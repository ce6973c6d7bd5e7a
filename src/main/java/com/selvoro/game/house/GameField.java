/*
 * Tracks one field's state (free, white or black) and can reset it to free after a delay. The
 * Handler is bound to the thread that constructs the field. A caller sets the status, registers an
 * OnTimeExpired listener, then calls start; reset or stop cancels a pending expiry.
 */
package com.selvoro.game.house;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class GameField {
	
	public static final int STATUS_FREE = 0;
	public static final int STATUS_WHITE = 1;
	public static final int STATUS_BLACK = 2;

	private Handler handler = new Handler();
	private Timer timer;
	private OnTimeExpired onTimeExpired;
	private int status = STATUS_FREE;
	
	protected void setStatus (int status) {
		this.status = status;
	}
	
	protected int getStatus () {
		return status;
	}

	protected boolean isStatus (int status) {
		return this.status == status;
	}
	
	protected void reset () {
		stop();
		setStatus(STATUS_FREE);
	}
	
	protected void stop () {
        if (timer != null) timer.cancel();
	}
	
	/**
	 * The timer thread only posts to the handler, so setStatus and the listener run on the
	 * constructing thread; setOnTimeExpired must be called before the delay ends.
	 */
	protected void start (long milliseconds) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run () {
				handler.post(new Runnable() {
					public void run () {
						setStatus(STATUS_FREE);
						onTimeExpired.onTimeExpired();
					}
				});
			}
		}, milliseconds);
	}
	
	protected void setOnTimeExpired (OnTimeExpired onTimeExpired) {
		this.onTimeExpired = onTimeExpired;
	}
	
	protected interface OnTimeExpired {
		public void onTimeExpired ();
	}

}
