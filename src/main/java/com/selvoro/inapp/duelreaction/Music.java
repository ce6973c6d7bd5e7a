/*
 * Plays one raw resource as looping background music through a MediaPlayer that start rebuilds on
 * each call.
 */
package com.selvoro.inapp.duelreaction;

import android.content.Context;
import android.media.MediaPlayer;

public class Music
{
    private Context context;
    private int resId;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public Music(Context context, int resId)
    {
        this.context = context;
        this.resId = resId;
    }

    void start()
    {
        // Each start releases the previous player and builds a new one from the resource.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Stops only while playing, so calling it on a stopped player does nothing; start must be
     * called again to resume.
     */
    void stop()
    {
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }
    }

    void destroy()
    {
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
