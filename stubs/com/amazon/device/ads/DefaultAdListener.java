package com.amazon.device.ads;

/** Stand-in for Amazon's ad listener. */
public class DefaultAdListener {
    /**
     * Amazon's listener also has onAdDismissed.
     */
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdExpanded(Ad ad) {
    }

    public void onAdCollapsed(Ad ad) {
    }
}
