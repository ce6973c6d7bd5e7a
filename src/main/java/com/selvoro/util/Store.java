package com.selvoro.util;

import com.selvoro.settings.MyApplication;

/**
 * Store links for the store this build is sold in ({@link MyApplication#store}).
 */
public class Store {

    private static final String PUBLISHER = "Selvoro";

    public static String getPublisherLink() {
        switch (MyApplication.store) {
            case AMAZON:
                return "amzn://apps/android?s=" + PUBLISHER;
            case SAMSUNG:
                return "samsungapps://SellerDetail/" + PUBLISHER;
            // Every store value other than the two above gets the market scheme.
            default:
                return "market://search?q=pub:" + PUBLISHER;
        }
    }

    public static String getProductLink(String packageId, String campaign) {
        switch (MyApplication.store) {
            case AMAZON:
                return "amzn://apps/android?p=" + packageId;
            case SAMSUNG:
                return "samsungapps://ProductDetail/" + packageId;
            default:
                // The referrer holds utm_source=<campaign> with '=' encoded; campaign is appended
                // as given, with no escaping.
                return "market://details?id=" + packageId + "&referrer=utm_source%3D" + campaign;
        }
    }

    /**
     * The package id without the store part and line ends, e.g. "com.x.amazon.app" gives
     * "com.x.app".
     */
    public static String getBasePackageId(String packageId) {
        // Trims first, then drops every ".amazon." and ".samsung." segment; "com.x.samsung.app"
        // gives "com.x.app".
        return packageId.trim().replace(".amazon.", ".").replace(".samsung.", ".");
    }
}
