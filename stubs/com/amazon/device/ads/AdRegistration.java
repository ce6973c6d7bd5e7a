package com.amazon.device.ads;

/** Stand-in for Amazon's ad registration: keeps the app key. */
public final class AdRegistration {
    private static String appKey;

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static void setAppKey(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("No app key");
        appKey = key;
    }
}
