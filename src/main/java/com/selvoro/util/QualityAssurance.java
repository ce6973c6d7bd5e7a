package com.selvoro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks made before handing an intent to the system.
 */
public class QualityAssurance {

    /**
     * True when some activity on the device can handle the intent; a null intent is not available.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for an implicit intent.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
