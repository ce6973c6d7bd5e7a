package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Scoreloop's manager: there is no leaderboard server, so a submitted score is
 * reported back to the observer as submitted and nothing is kept.
 */
public class ScoreloopManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScoreSubmitObserver observer;

    public boolean userRejectedTermsOfService(Object continuation) {
        return false;
    }

    public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
        this.observer = observer;
    }

    public void onGamePlayEnded(Double score, Integer mode) {
        final OnScoreSubmitObserver current = observer;
        handler.post(new Runnable() {
            public void run() {
                if (current != null) current.onScoreSubmit(OnScoreSubmitObserver.STATUS_SUCCESS_SCORE, null);
            }
        });
    }
}
