package com.selvoro.marketing;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

/** Stand-in for the Adshandy banner network: it has no banner, and each start reports that. */
public class Adshandy {
    private final Handler handler = new Handler();
    private Ad.OnAdListener onAdListener;
    private boolean runLoad;

    Adshandy(Activity activity, LinearLayout linearLayout) {
    }

    void setOnAdshandyListener(Ad.OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    void start() {
        runLoad = true;
        handler.post(new Runnable() {
            public void run() {
                if (runLoad && onAdListener != null) onAdListener.isAdAvailable(false);
                runLoad = false;
            }
        });
    }

    void stop() {
        runLoad = false;
    }

    void destroy(boolean all) {
        stop();
    }
}
