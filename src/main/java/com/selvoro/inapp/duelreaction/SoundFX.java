/*
 * Preloads every game sound effect into one SoundPool at construction and plays them by constant
 * index. The constants below index both the SOUND_POOL resource table and the parallel sounds and
 * streams arrays, so all three must stay in the same order. play records the stream each sound
 * last started so that stop and stopAll can end it.
 */
package com.selvoro.inapp.duelreaction;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX
{
    // NEVER change position of this items
    // These IDs are used as index in the sound and stream arrays
    public static final int COUNTDOWN            = 0;
    public static final int IDLE                 = 1;
    public static final int CORRECT1             = 2;
    public static final int CORRECT2             = 3;
    public static final int WRONG                = 4;
    public static final int WIN                  = 5;
    public static final int BOMB                 = 6;
    public static final int END_WIN              = 7;
    public static final int END_DRAW             = 8;

    /**
     * Resource order must match the index constants above, for example index 4 (WRONG) is the
     * wrong-object sound.
     */
    private static final int[] SOUND_POOL = { R.raw.inapp_duelreaction_countdown, R.raw.inapp_duelreaction_object_idle,
                                              R.raw.inapp_duelreaction_object_correct1, R.raw.inapp_duelreaction_object_correct2,
                                              R.raw.inapp_duelreaction_object_wrong, R.raw.inapp_duelreaction_object_win,
                                              R.raw.inapp_duelreaction_object_bomb, R.raw.inapp_duelreaction_end_win,
                                              R.raw.inapp_duelreaction_end_draw };

    private final int soundPoolLength = SOUND_POOL.length;
    private int[] sounds = new int[soundPoolLength];
    private int[] streams = new int[soundPoolLength];
    private SoundPool soundPool;

    SoundFX(Context context)
    {
        // Allows as many simultaneous streams as there are sounds, here 9, on the music audio
        // stream.
        soundPool = new SoundPool(soundPoolLength, AudioManager.STREAM_MUSIC, 100);
        loadResources(context);
    }

    void loadResources(Context context)
    {
        for (int i = 0; i < soundPoolLength; i++)
        {
            // Stores the pool's sound ID for each resource at the same index as its constant.
            sounds[i] = soundPool.load(context, SOUND_POOL[i], 1);
        }
    }

    void play(int item)
    {
        // Full volume on both channels, priority 1, no loop and normal rate; a second play of the
        // same item overwrites the stored stream, so only the newest one can be stopped by index.
        streams[item] = soundPool.play(sounds[item], 1, 1, 1, 0, 1);
    }

    void stop(int item)
    {
        soundPool.stop(streams[item]);
    }

    /**
     * Entries for sounds that were never played still hold 0.
     */
    void stopAll()
    {
        for (int stream: streams)
        {
            soundPool.stop(stream);
        }
    }

    void destroy()
    {
        soundPool.release();
        soundPool = null;
    }
}
