/*
 * Loads four game sounds into one SoundPool and plays them by index constant, remembering the last
 * stream of each sound so it can be stopped. It must not be used after destroy, which releases the
 * pool and clears the reference.
 */
package com.selvoro.inapp.matchsimilar;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {
	
	public static final int COUNTDOWN = 0;
	public static final int CORRECT = 1;
	public static final int WRONG = 2;
	public static final int WON = 3;
	
	private static final int[] SOUND_POOL = {
		R.raw.inapp_matchsimilar_countdown,
		R.raw.inapp_matchsimilar_correct,
		R.raw.inapp_matchsimilar_wrong,
		R.raw.inapp_matchsimilar_won
	};
	
	private int soundPoolLength = SOUND_POOL.length;
	
	private int[] sounds = new int[soundPoolLength];
	/**
	 * Last stream id returned by play for each sound; 0 until that sound is first played.
	 */
	private int[] streams = new int[soundPoolLength];
	
	private SoundPool soundPool;
	
	SoundFX(Context context) {
		// create new SoundPool with simultaneous sound streams
		soundPool = new SoundPool(soundPoolLength, AudioManager.STREAM_MUSIC, 100);
		
		loadResources(context);
	}
	
	void loadResources(Context context) {
		for (int i = 0; i < soundPoolLength; i++) {
			// load returns a sample id at once while decoding continues in the background, so a
			// play made before decoding finishes may give no sound.
			sounds[i] = soundPool.load(context, SOUND_POOL[i], 1);
		}
	}
	
	void play(int sound) {
		// Indices past the table are ignored. Each sound plays at volume 1 on both channels,
		// priority 1, no loop and normal rate.
		if (sound < sounds.length) {
			streams[sound] = soundPool.play(sounds[sound], 1, 1, 1, 0, 1f);
		}
	}
	
	void stop(int sound) {
		soundPool.stop(streams[sound]);
	}
	
	void stopAll() {
		for (int stream : streams) {
			soundPool.stop(stream);
		}
	}
	
	void destroy() {
		soundPool.release();
		soundPool = null;
	}
}
