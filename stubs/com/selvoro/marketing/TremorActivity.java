package com.selvoro.marketing;

import android.app.Activity;

/** Stand-in for the Tremor video ad network: nothing to initialise. */
public class TremorActivity {
    static void init(Activity activity) {
    }
}
