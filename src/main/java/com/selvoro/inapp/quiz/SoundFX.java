/*
 * Holds the correct and wrong clips in one SoundPool and keeps the last stream id per clip so they
 * can be stopped. play, stop and stopAll take the CORRECT/WRONG index into both arrays. destroy
 * releases the pool and clears its reference.
 */
package com.selvoro.inapp.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {
	
	/**
	 * Array order must match the CORRECT and WRONG constants, which are used as indexes.
	 */
	private static final int[] SOUND_POOL = {R.raw.inapp_quiz_correct, R.raw.inapp_quiz_wrong};
	private final int soundPoolLength = SOUND_POOL.length;
	private int[] sounds;
	private int[] streams;
	private SoundPool soundPool;
	
	// Categories (also consider changing the array position above)
	public static final int CORRECT = 0;
	public static final int WRONG = 1;
	
	SoundFX(Context context) {
		// Initialize
		sounds = new int[soundPoolLength];
		streams = new int[soundPoolLength];
		// The pool allows as many simultaneous streams as there are clips.
		soundPool = new SoundPool(soundPoolLength, AudioManager.STREAM_MUSIC, 100);
		// Load resources
		loadResources(context);
	}
	
	void loadResources(Context context) {
		for (int s=0; s<soundPoolLength; s++) {
			sounds[s] = soundPool.load(context, SOUND_POOL[s], 1);
		}
	}
	
	void play(int sound) {
		// Only the latest stream per clip is stored, so an earlier play of the same clip can no
		// longer be stopped through stop or stopAll.
		streams[sound] = soundPool.play(sounds[sound], 1f, 1f, 1, 0, 1f);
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
