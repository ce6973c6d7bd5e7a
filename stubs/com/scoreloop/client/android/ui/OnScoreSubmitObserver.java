package com.scoreloop.client.android.ui;

/** Stand-in for Scoreloop's score-submit callback. */
public interface OnScoreSubmitObserver {
    int STATUS_SUCCESS_SCORE = 1;

    void onScoreSubmit(int status, Exception error);
}
