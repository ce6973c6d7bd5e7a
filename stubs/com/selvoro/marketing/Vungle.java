package com.selvoro.marketing;

import android.app.Activity;

/** Stand-in for the Vungle video ad network: nothing to initialise and no ad, so it hands on at once. */
public class Vungle extends VideoAdEmpty {
    static void init(Activity activity) {
    }
}
