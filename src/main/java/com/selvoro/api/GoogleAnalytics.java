/*
 * Forwards screen starts and stops to the analytics library, but only while MyApplication has a
 * tracker; until getTracker returns one, both calls do nothing.
 */
package com.selvoro.api;

import android.app.Activity;

import com.selvoro.settings.MyApplication;

/**
 * Reports screen starts and stops to the analytics tracker that MyApplication builds.
 */
public class GoogleAnalytics {

    public static void activityStart(Activity activity) {
        if (MyApplication.getTracker() != null) {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        }
    }

    public static void activityStop(Activity activity) {
        if (MyApplication.getTracker() != null) {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        }
    }
}
