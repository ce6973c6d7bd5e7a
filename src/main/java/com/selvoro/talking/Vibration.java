/*
 * Vibrates with per-animation patterns or a given pattern, but only when the vibration preference,
 * read from the app's default shared preferences file, is on.
 */
package com.selvoro.talking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

public class Vibration
	{
	public static final String PREFERENCES_VIBRATOR = "VibrationSet";
	
	private SharedPreferences sharedPreferences;
	private Vibrator vibrator;
	
	private boolean setVibration;
	
	public Vibration(Context context)
    	{
    	sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
	
	public void readPreferences()
		{
		// Until this is called setVibration stays false and nothing vibrates; a missing preference
		// counts as on.
		setVibration = sharedPreferences.getBoolean(PREFERENCES_VIBRATOR, true);
		}
	
	public void vibrate(int animation)
		{
		if((animation < Options.VIBRATOR_POOL.length) && (setVibration == true))
			{
			// Repeat index -1 plays the pattern once.
			vibrator.vibrate(Options.VIBRATOR_POOL[animation], -1);
			}
		}

	public void vibrate(long[] vibPattern)
		{
		if(setVibration == true)
			{
			vibrator.vibrate(vibPattern, -1);
			}
		}
	
	public void stop()
		{
		vibrator.cancel();
		}
	}
