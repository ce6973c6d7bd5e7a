package com.selvoro.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvoro.billing.googleplaystore.Purchase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play billing module: there is no store here, so nothing is ever paid.
 * The inventory lists only what {@link #setPurchasedForTest} has marked, which only a test calls.
 */
public class BillingGooglePlayStore {
    private static final Set<String> purchased = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBillingGooglePlayStoreListener listener;

    public interface OnBillingGooglePlayStoreListener {
        void onBillingConnected(boolean connected);

        void onBillingInventory(Purchase purchase);

        void onBillingPaid(Purchase purchase);
    }

    public BillingGooglePlayStore(Context context, String licenceKey) {
    }

    public static void setPurchasedForTest(String sku, boolean bought) {
        if (bought) purchased.add(sku);
        else purchased.remove(sku);
    }

    public void setOnBillingGooglePlayStoreListener(OnBillingGooglePlayStoreListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            public void run() {
                BillingGooglePlayStore.this.listener.onBillingConnected(true);
            }
        });
    }

    public void getInventory(final HashMap<String, String> skuDetails) {
        handler.post(new Runnable() {
            public void run() {
                for (Map.Entry<String, String> sku : skuDetails.entrySet()) {
                    if (purchased.contains(sku.getKey())) {
                        listener.onBillingInventory(new Purchase(sku.getKey(), sku.getValue(), 0));
                    }
                }
            }
        });
    }
}
