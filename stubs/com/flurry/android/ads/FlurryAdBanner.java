package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** Stand-in for Flurry's banner: no ad is ever served, so each fetch fails through the listener. */
public class FlurryAdBanner {
    private FlurryAdBannerListener listener;

    public FlurryAdBanner(Context context, ViewGroup viewGroup, String adSpace) {
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onError(FlurryAdBanner.this, FlurryAdErrorType.FETCH, 0);
            }
        });
    }

    public void displayAd() {
    }

    public void destroy() {
        listener = null;
    }
}
