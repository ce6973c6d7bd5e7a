package com.jirbo.adcolony;

/** Stand-in for AdColony's ad listener. */
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
