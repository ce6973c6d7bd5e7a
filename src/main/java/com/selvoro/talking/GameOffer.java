/*
 * Cycles an ImageView through Hub.IMAGE_POOL, showing the next image every TIME_INTERVAL ms, and
 * opens VideoAd for whichever image is showing when it is tapped. One shared position index picks
 * the image and, in onClick, the entries of INTENT_POOL and INTENT_EXTRA_POOL at that same index.
 */
package com.selvoro.talking;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.marketing.VideoAd;

import java.util.Timer;
import java.util.TimerTask;

public class GameOffer implements View.OnClickListener {

    private int position;
    private Handler handler;
    private Timer timer;
    private ImageView imageView;
    private static final int TIME_INTERVAL = 10000;   // ms

    GameOffer (ImageView iv) {
        // The Handler binds to the constructing thread's Looper, so ticks from the Timer's
        // background thread are posted back there before touching the view.
        handler = new Handler();
        imageView = iv;
        imageView.setOnClickListener(this);
        reset();
    }

    void play () {
        // Cancelling first keeps a single timer running, and since a cancelled Timer cannot be
        // rescheduled, a new one is made each time.
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run () {
                handler.post(new Runnable() {
                    public void run () {
                        position++;
                        if (position >= Hub.IMAGE_POOL.length)
                            position = 0;
                        imageView.setImageResource(Hub.IMAGE_POOL[position]);
                    }
                });
            }
        }, 0, TIME_INTERVAL);
    }

    void stop () {
        if (timer != null)
            timer.cancel();
    }

    void reset () {
        stop();
        // Starting at the last index makes the first timer tick wrap to 0, so image 0 shows
        // first after play().
        position = Hub.IMAGE_POOL.length - 1;
    }

    public void onClick (View view) {
        Intent intent = new Intent();
        intent.setClass(view.getContext(), VideoAd.class);
        intent.putExtra("ExtraActivityTarget", Hub.INTENT_POOL[position]);
        if (Hub.INTENT_EXTRA_POOL[position].length == 2)
            intent.putExtra(Hub.INTENT_EXTRA_POOL[position][0], Hub.INTENT_EXTRA_POOL[position][1]);
        view.getContext().startActivity(intent);
    }

}
