/*
 * Loads six raw sounds into one SoundPool when it is created and plays them by their SOUND_ index.
 * It keeps the last stream id for each sound so that stop and stopAll can halt playback. destroy
 * releases the pool, and no sound can be played after that.
 */
package com.selvoro.inapp.a1to60;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {
	
	public static final int SOUND_COUNTDOWN = 0;
	public static final int SOUND_CLICK = 1;
	public static final int SOUND_MARK = 2;
	public static final int SOUND_OKAY = 3;
	public static final int SOUND_RIGHT = 4;
	public static final int SOUND_WRONG = 5;
	/**
	 * The order must match the SOUND_ constants, because each constant is used as an index into
	 * this array.
	 */
	private static final int[] SOUND_POOL = {
		R.raw.inapp_1to60_countdown,
		R.raw.inapp_1to60_click,
		R.raw.inapp_1to60_mark,
		R.raw.inapp_1to60_okay,
		R.raw.inapp_1to60_right,
		R.raw.inapp_1to60_wrong
	};
	private static final int SOUND_POOL_LENGTH = SoundFX.SOUND_POOL.length;
	private int[] soundId = new int[SoundFX.SOUND_POOL_LENGTH];
    private int[] streamId = new int[SoundFX.SOUND_POOL_LENGTH];
    private SoundPool soundPool;
    
	SoundFX(Context context) {
		// Allows as many simultaneous streams as there are sounds.
		soundPool = new SoundPool(SoundFX.SOUND_POOL_LENGTH, AudioManager.STREAM_MUSIC, 100);
		for (int i = 0; i < SOUND_POOL_LENGTH; i++) {
			soundId[i] = soundPool.load(context, SOUND_POOL[i], 1);
		}
	}
	
	protected void play(int item) {
		// Plays at full volume on both channels, with priority 1, no loop and normal rate. Each
		// play overwrites the stored id, so only the newest stream of a sound can be stopped.
		streamId[item] = soundPool.play(soundId[item], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	protected void stop(int item) {
		soundPool.stop(streamId[item]);
	}
	
	protected void stopAll() {
		for (int i = 0; i < SOUND_POOL_LENGTH; i++) {
			soundPool.stop(streamId[i]);
		}
	}
	
	protected void destroy() {
		soundPool.release();
	}
	
}
