package com.selvoro.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public class Device {

    /**
     * Large and extra large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // Size values rise from small to xlarge, so >= LARGE covers large and xlarge; an undefined
        // size (0) is not a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
