package com.jirbo.adcolony;

import android.app.Activity;

/** Stand-in for AdColony's SDK entry: configured, but no video ever becomes available. */
public class AdColony {
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static boolean isTablet() {
        return false;
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
