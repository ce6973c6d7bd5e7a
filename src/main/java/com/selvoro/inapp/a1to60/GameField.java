/*
 * Represents one board cell: it stores its string value, shows it in a TextView and plays the
 * feedback for a tap. A wrong tap makes the cell shake, play a sound and vibrate if allowed. A
 * mark plays the hint animation. A correct or last tap scales the cell out and, 150 ms later,
 * writes the next item (or "" to blank it) and scales the cell back in. The timer for that swap is
 * the cell's only pending work, and cancel drops it on pause.
 */
package com.selvoro.inapp.a1to60;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

class GameField {

    public static final int STATUS_WRONG = 0;
    public static final int STATUS_CORRECT = 1;
    public static final int STATUS_LAST = 2;
    public static final int STATUS_MARK = 3;
    public static final int ANIMATION_TREMOR = 0;
    public static final int ANIMATION_SCALE_OUT = 1;
    public static final int ANIMATION_SCALE_IN = 2;
    public static final int ANIMATION_MARK = 3;
	
	private String value;
	private TextView textView;
	private Context context;
	private Vibrator vibrator;
	private Timer timer;
	private Handler handler = new Handler();
	private SoundFX soundFX;
	private Animation[] animation = new Animation[4];
	
	GameField(TextView tv, SoundFX sfx) {
		textView = tv;
		soundFX = sfx;
		context = tv.getContext();

		animation[ANIMATION_TREMOR] = AnimationUtils.loadAnimation(context, R.anim.inapp_1to60_tremor);
		animation[ANIMATION_SCALE_OUT] = AnimationUtils.loadAnimation(context, R.anim.inapp_1to60_scale_out);
		animation[ANIMATION_SCALE_IN] = AnimationUtils.loadAnimation(context, R.anim.inapp_1to60_scale_in);
		animation[ANIMATION_MARK] = AnimationUtils.loadAnimation(context, R.anim.inapp_1to60_mark);
		
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	protected void setValue(String value) {
		this.value = value;
		textView.setText(value);
	}
	
	protected String getValue() {
		return value;
	}
	
	/**
	 * Overloads equals for String only, so it is not Object.equals. The value must be set with
	 * setValue before this is called.
	 */
	protected Boolean equals(String value) {
		return this.value.equals(value) ? true : false;
	}
	
	protected void playStatus(int status, final String newItem) {
		if (status == STATUS_WRONG) {
			textView.startAnimation(animation[ANIMATION_TREMOR]);
			soundFX.play(SoundFX.SOUND_WRONG);
			if (GameActivity.vibration) {
				// Vibrates only when the preference is on and the VIBRATE permission is granted,
				// so a missing permission does not cause a failure.
				if (context.getPackageManager().checkPermission(Manifest.permission.VIBRATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					vibrator.vibrate(100);
				}
			}
		} else if (status == STATUS_MARK) {
			textView.startAnimation(animation[ANIMATION_MARK]);
			soundFX.play(SoundFX.SOUND_MARK);
		} else {
			textView.startAnimation(animation[ANIMATION_SCALE_OUT]);
			if (status == STATUS_LAST) {
				soundFX.play(SoundFX.SOUND_OKAY);
			} else {
				soundFX.play(SoundFX.SOUND_RIGHT);
			}
			// Dropping a swap still pending means only the latest newItem is written to the cell.
			if (timer != null) timer.cancel();
	    	timer = new Timer();
	    	timer.schedule(new TimerTask() {
				@Override
				public void run() {
			        handler.post(new Runnable() {
			            public void run() {
							setValue(newItem);
							textView.startAnimation(animation[ANIMATION_SCALE_IN]);
			            }
			        });
				}
	    	}, 150);
		}
	}

	/**
	 * Also stops any running animation, so no cell is left mid-animation when the activity pauses.
	 */
	protected void cancel() {
		if (timer != null) timer.cancel();
		textView.clearAnimation();
	}
	
}
