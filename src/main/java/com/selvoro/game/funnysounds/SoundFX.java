package com.selvoro.game.funnysounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

/**
 * The soundboard's sounds: raw game_funnysounds_1, _2, … loaded when it is built, played by
 * 0-based position.
 */
class SoundFX {

	private static final String FILENAME_PREFIX = "game_funnysounds_";

	/**
	 * Up to 32 streams play at once. Each started stream id is kept so stopAll can stop it.
	 */
	private SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 100);
	private ArrayList<Integer> soundIds = new ArrayList<Integer>();
	private ArrayList<Integer> streamIds = new ArrayList<Integer>();

	SoundFX(Context context) {
		// Numbered from 1 with no gaps; the first missing number ends the list.
		for (int i = 1; i < 999; i++) {
			int rawId = context.getResources().getIdentifier(FILENAME_PREFIX + i, "raw", context.getPackageName());
			if (rawId == 0) break;
			soundIds.add(soundPool.load(context, rawId, 1));
		}
	}

	/**
	 * Positions at or past the number of loaded sounds are ignored.
	 */
	void play(int position) {
		if (position < soundIds.size())
			streamIds.add(soundPool.play(soundIds.get(position), 1.0f, 1.0f, 1, 0, 1.0f));
	}

	void stopAll() {
		for (int streamId : streamIds)
			soundPool.stop(streamId);
		streamIds.clear();
	}

	void destroy() {
		soundPool.release();
	}
}
