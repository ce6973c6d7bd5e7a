package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner sizes. */
public class AdSize {
    /**
     * Google's class adds MEDIUM_RECTANGLE and size getters.
     */
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
