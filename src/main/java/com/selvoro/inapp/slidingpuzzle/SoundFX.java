package com.selvoro.inapp.slidingpuzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound Effects
 */
public class SoundFX {
	
	private static final int[] SOUND_POOL = {
		R.raw.inapp_slidingpuzzle_flip,
		R.raw.inapp_slidingpuzzle_won
	};
	
	public static final int
		MOVE = 0,
		WON = 1;
	
	// Sound Pool
	private final int
		soundPoolLength = SOUND_POOL.length;
	private int[]
		sounds = new int[soundPoolLength],
		streams = new int[soundPoolLength];
	private SoundPool
		soundPool;
	
	/**
	 * Construktor
	 * @param context
	 */
	SoundFX(Context context) {
		// At most one stream per sound plays at a time.
		soundPool = new SoundPool(soundPoolLength, AudioManager.STREAM_MUSIC, 100);
		loadResources(context);
	}
	
	
	/**
	 * Load resources into array before they play
	 * @param context
	 */
	void loadResources(Context context) {
		for (int i = 0, n = soundPoolLength; i < n; i++)
		sounds[i] = soundPool.load(context, SOUND_POOL[i], 1);
	}
	
	/**
	 * Play resource
	 * @param item
	 */
	void play(int item) {
		// Keeps the latest stream id per sound so that stop and stopAll can end it. Item must be
		// MOVE or WON, which index SOUND_POOL in order.
		streams[item] = soundPool.play(sounds[item], 1, 1, 1, 0, 1f);
	}
	
	/**
	 * Stop item
	 * @param item
	 */
	void stop(int item) {
		soundPool.stop(streams[item]);
	}
	
	/**
	 * Stop all resources
	 */
	void stopAll() {
		for (int stream : streams)
			soundPool.stop(stream);
	}
	
	/**
	 * Release resources
	 */
	void destroy() {
		soundPool.release();
		// After release the pool is dropped, so no play or stop may follow destroy.
		soundPool = null;
	}
}
