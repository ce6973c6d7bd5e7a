/*
 * Plays one raw audio resource at a time, replacing the previous MediaPlayer on each successful
 * play.
 */
package com.selvoro.talking;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound
	{
	private Context context;
	private MediaPlayer mediaPlayer;
	
	Sound(Context context)
		{
		mediaPlayer = new MediaPlayer();
		
		this.context = context;
		}
	
    public void play(int animation, boolean loop)
    	{
    	// The resource name is "a" plus the number, so 5 looks up raw/a5; if none exists the
    	// current player is kept untouched.
    	int resId = context.getResources().getIdentifier("a" + animation, "raw", context.getPackageName());
		if(resId != 0)
			{
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, resId);
			mediaPlayer.setLooping(loop);
			mediaPlayer.start();
			}
    	}
    
    public void stop()
    	{
    	if(mediaPlayer.isPlaying() == true)
			{
			mediaPlayer.stop();
			}
    	}
    
    public void destroy()
    	{
    	mediaPlayer.release();
    	}
	}
