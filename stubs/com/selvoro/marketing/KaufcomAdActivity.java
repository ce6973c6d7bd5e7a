package com.selvoro.marketing;

import android.app.Activity;

/** Stand-in for the KaufcomAdActivity video ad network: nothing to initialise and no ad, so it hands on at once. */
public class KaufcomAdActivity extends VideoAdEmpty {
    static void init(Activity activity) {
    }
}
