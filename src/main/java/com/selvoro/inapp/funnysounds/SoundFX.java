/*
 * Wraps a SoundPool of up to 32 simultaneous music-stream sounds, loading numbered raw resources
 * and playing them by index. loadResource fills soundIds in order and calls the listener once per
 * clip, so the listener must be set first.
 */
package com.selvoro.inapp.funnysounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundFX {

	interface OnSoundFXListener {
		public void onLoaded (int position);
	}
	
	private final String filenamePrefix = "inapp_funnysounds_";
	private final int maxStreams = 32;

	private int lastStreamId;
	
	private ArrayList<Integer> soundIds = new ArrayList<Integer>();
	
	private SoundPool soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
	
    private OnSoundFXListener onSoundFXListener;
	
	/**
	 * Constructor
	 */
	SoundFX (Context context) {
	}
	
	/**
	 * Loads the raw sound resources and adds them to soundPool
	 * @param context
	 */
	void loadResource(Context context) {
        // Scanning starts at inapp_funnysounds_1 and stops at the first missing resource; callback
        // index i matches soundIds entry i.
        for (int i = 0; i < 999; i++) {
            int rawId = context.getResources().getIdentifier(filenamePrefix + (i+1), "raw", context.getPackageName());
            if (rawId == 0) break;
            soundIds.add(soundPool.load(context, rawId, 1));
            if (onSoundFXListener != null) onSoundFXListener.onLoaded(i);
        }
	}
	
	/**
	 * Plays sound file
	 * @param position
	 */
	void play (int position) {
        if (position < soundIds.size()) {
        	lastStreamId = soundPool.play(soundIds.get(position), 1.0f, 1.0f, 1, 0, 1.0f);
        }
	}
	
	/**
	 * Stops all playing sound files
	 */
	void stopAll() {
		int i;
		// Calls stop on every id from the latest stream id down to 1; a last id of 5 stops 5, 4,
		// 3, 2 and 1, and before any play nothing is stopped.
		for (i = lastStreamId; i > 0; i--) {
			soundPool.stop(i);
		}
	}
	
	/**
	 * Destroys the created soundPool
	 */
	void destroy() {
		soundPool.release();
	}
	
	/**
	 * Sets the onSoundFXListener
	 * @param onSoundFXListener
	 */
	void setOnSoundFXListener(OnSoundFXListener onSoundFXListener) {
		this.onSoundFXListener = onSoundFXListener;
	}
	
}
