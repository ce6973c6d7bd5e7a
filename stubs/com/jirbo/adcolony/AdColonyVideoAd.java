package com.jirbo.adcolony;

/** Stand-in for an AdColony video ad: never ready, so it is never shown. */
public class AdColonyVideoAd extends AdColonyAd {
    private AdColonyAdListener listener;

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
