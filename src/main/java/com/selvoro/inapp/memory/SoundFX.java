/*
 * Loads four raw sound effects into a SoundPool when constructed and plays or stops them by the
 * constants FLIP, FLIPBACK, CORRECT and WON, which are positions in the resource array. The stream
 * id of each effect's latest play is kept so stop and stopAll can halt it, and destroy releases
 * the pool.
 */
package com.selvoro.inapp.memory;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {

	public static final int FLIP = 0;
	public static final int FLIPBACK = 1;
	public static final int CORRECT = 2;
	public static final int WON = 3;

	private static final int[] SOUND_POOL = {R.raw.inapp_memory_flip, R.raw.inapp_memory_flipback, R.raw.inapp_memory_correct, R.raw.inapp_memory_won};

	private final int soundPoolLength = SOUND_POOL.length;
	private int[] sounds = new int[soundPoolLength];
	private int[] streams = new int[soundPoolLength];
	private SoundPool soundPool;

	SoundFX(Context context) {
		soundPool = new SoundPool(soundPoolLength, AudioManager.STREAM_MUSIC, 100);
		loadResources(context);
	}

	void loadResources(Context context) {
		for (int i = 0; i < soundPoolLength; i++) {
			sounds[i] = soundPool.load(context, SOUND_POOL[i], 1);
		}
	}

	void play(int sound) {
		// Overwrites the stream id kept for this effect, so stop only reaches its most recent
		// playback.
		streams[sound] = soundPool.play(sounds[sound], 1f, 1f, 1, 0, 1f);
	}

	void stop(int stream) {
		soundPool.stop(streams[stream]);
	}

	void stopAll() {
		for (int i : streams) {
			soundPool.stop(i);
		}
	}

	void destroy() {
		soundPool.release();
		soundPool = null;
	}

}
