package com.selvoro.util;

import android.os.SystemClock;

/**
 * A plain stopwatch: start, then stop returns the milliseconds since start.
 */
public class Chronometer {

    /**
     * -1 means not running; elapsedRealtime is never negative, so it cannot clash with a real
     * start.
     */
    private long startTime = -1;

    public void start() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes; calling
        // start again restarts.
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the elapsed milliseconds, or 0 when it was not running.
     */
    public long stop() {
        if (startTime < 0) return 0;
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        return elapsed;
    }

    public void reset() {
        startTime = -1;
    }
}
