package com.selvoro.marketing;

import android.app.Activity;
import android.widget.FrameLayout;

/** Stand-in for the YuMe SDK's app side: the SDK can't start here, so no ad is ever cached or shown. */
public class YuMeInterface {
    static boolean videoCached = false;
    private static YuMeInterface instance;
    private OnYuMeAd onYuMeAd;

    interface OnYuMeAd {
        void onYuMeAdDownloaded(boolean success);

        void onYuMeAdFinished(boolean success);

        void onYuMeAdFailed();
    }

    static synchronized YuMeInterface getYuMeInterface() {
        if (instance == null) instance = new YuMeInterface();
        return instance;
    }

    void setHomeView(Activity activity) {
    }

    boolean initYuMeSDK() {
        return false;
    }

    void setOnYuMeAd(OnYuMeAd onYuMeAd) {
        this.onYuMeAd = onYuMeAd;
    }

    boolean sdkIsAdAvailable() {
        return false;
    }

    boolean displayAd(FrameLayout layout) {
        return false;
    }

    void stopAd() {
    }

    void backKeyPressed() {
    }
}
