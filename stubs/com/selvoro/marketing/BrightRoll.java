package com.selvoro.marketing;

import android.app.Activity;

/** Stand-in for the BrightRoll video ad network: no categories, no ad, so it hands on at once. */
public class BrightRoll extends VideoAdEmpty {
    public static String[] KIDS_APPCATEGORIES = {};
    public static String[] KIDS_SECTIONCATEGORIES = {};
    public static String[] KIDS_PAGECATEGORIES = {};

    static void init(Activity activity) {
    }
}
