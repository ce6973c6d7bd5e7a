package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Flurry's interstitial: no ad is ever served, so each fetch fails through the listener. */
public class FlurryAdInterstitial {
    private FlurryAdInterstitialListener listener;

    public FlurryAdInterstitial(Context context, String adSpace) {
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onError(FlurryAdInterstitial.this, FlurryAdErrorType.FETCH, 0);
            }
        });
    }

    public void displayAd() {
    }

    public void destroy() {
        listener = null;
    }
}
