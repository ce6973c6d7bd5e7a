package com.flurry.android;

import android.content.Context;

/** Stand-in for Flurry's analytics agent: sessions are counted here, nothing is sent. */
public final class FlurryAgent {
    private static int sessions;

    public static boolean isSessionActive() {
        return sessions > 0;
    }

    /**
     * Ignored here; Flurry's agent turns its logcat output on or off.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
        sessions++;
    }

    public static void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static void onEndSession(Context context) {
        if (sessions > 0) sessions--;
    }
}
