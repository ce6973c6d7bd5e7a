package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the offer wall network: never available, so Postad shows its own ad. */
public class OfferWall extends Activity {
    static boolean isAvailable(Context context) {
        return false;
    }
}
