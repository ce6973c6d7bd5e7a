/*
 * Application subclass that sets process-wide ad and store state at startup. onCreate starts an
 * advertising-ID lookup on a background thread and builds the analytics tracker. It then derives
 * the store and the free or premium type from the package name. A premium build turns ads off at
 * once. A free build on the default store also asks the billing module for the "premium" product
 * and switches to premium or free when the inventory reply arrives.
 */
package com.selvoro.settings;

import android.app.Application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.selvoro.billing.BillingGooglePlayStore;
import com.selvoro.billing.googleplaystore.Purchase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * getTracker uses this as its context, so onCreate assigns it before calling getTracker.
     */
    private static Application application;
    private static Tracker tracker;

    /**
     * These defaults hold until onCreate replaces them with values derived from the package name.
     */
    public static Store store = Store.GOOGLE;
    public static Type type = Type.FREE;
    public static boolean Ads = true;

    /**
     * Filled by the background lookup; keeps its initial value if the lookup fails or has not
     * finished.
     */
    public static String googlePlayServicesAdId = "";
    public static boolean googlePlayServicesAdLimitTracking = false;

    private String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        getGooglePlayServicesAdId();
        getTracker();

        // Lower-cased with a fixed locale so the substring checks do not depend on the device
        // language.
        appId = getPackageName().toLowerCase(Locale.US);
        store = getStore();
        type = getType();

        if (type == Type.PREMIUM) {
            setPremium();
        } else if (type == Type.FREE) {
            setFree();

            // verify if user bought premium and disable ad server
            if (store == Store.GOOGLE) {

                try {
                    // Class.forName throws ClassNotFoundException when the billing class is
                    // absent, and the catch below then skips the purchase check.
                    Class.forName("com.selvoro.billing.BillingGooglePlayStore");
                    final BillingGooglePlayStore billingGooglePlayStore = new BillingGooglePlayStore(getApplicationContext(), ApiCode.getBillingGooglePlayStoreLicenceKey());
                    billingGooglePlayStore.setOnBillingGooglePlayStoreListener(new BillingGooglePlayStore.OnBillingGooglePlayStoreListener() {
                        public void onBillingConnected(boolean connected) {
                            if (connected) {
                                HashMap<String, String> skuDetails = new HashMap<>();
                                skuDetails.put("premium", "managed");
                                // Queries only the "premium" SKU, typed as managed.
                                billingGooglePlayStore.getInventory(skuDetails);
                            }
                        }

                        public void onBillingInventory(Purchase purchase) {
                            // Inventory replies for other SKUs are ignored.
                            if (purchase.getSku().equals("premium")) {
                                // purchase state 0 means purchased
                                if (purchase.getPurchaseState() == 0) {
                                    setPremium();
                                } else {
                                    // Any state other than 0 sets free, which turns ads back on.
                                    setFree();
                                }
                            }
                        }

                        public void onBillingPaid(Purchase purchase) {
                        }
                    });
                } catch (ClassNotFoundException e) {
                    // billing module not included
                }

            }
        }

    }

    private Store getStore() {
        Store store = Store.GOOGLE;
        // Checks run in order, so a name containing both segments gets the store checked first;
        // any other name keeps the default.
        if (appId.contains(".amazon.")) {
            store = Store.AMAZON;
        } else if (appId.contains(".samsung.")) {
            store = Store.SAMSUNG;
        }
        return store;
    }

    private Type getType() {
        Type type = Type.FREE;
        // Example: "com.example.cat.premium" and "com.example.catadfree" are both premium, because
        // "adfree" needs no leading dot. appId is already lower case, so the extra toLowerCase
        // changes nothing.
        if (appId.toLowerCase().endsWith(".premium") || appId.toLowerCase().endsWith("adfree")) {
            type = Type.PREMIUM;
        }
        return type;
    }

    private void getGooglePlayServicesAdId() {
        // The advertising-ID call blocks, so it runs off the main thread; its listed exceptions
        // are swallowed and leave the defaults.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adIndentifier = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.this);
                    MyApplication.googlePlayServicesAdId = adIndentifier.getId();
                    MyApplication.googlePlayServicesAdLimitTracking = adIndentifier.isLimitAdTrackingEnabled();
                } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
                }
            }
        }).start();
    }

    public static void setPremium() {
        // Changes take effect for the whole process at once; nothing here stores them, so each
        // start derives them again.
        Ads = false;
        MyApplication.type = Type.PREMIUM;
    }

    public static void setFree() {
        Ads = true;
        MyApplication.type = Type.FREE;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker.
     */
    public static synchronized Tracker getTracker() {
        if (tracker != null) {
            return tracker;
        } else if (ApiCode.GOOGLE_ANALYTICS_ID.equals("")) {
            return null;
        }

        // If the analytics library is missing at run time, NoClassDefFoundError is caught and
        // tracker stays null.
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
            // Queued hits are dispatched every 60 seconds.
            googleAnalytics.setLocalDispatchPeriod(60);
            tracker = googleAnalytics.newTracker(ApiCode.GOOGLE_ANALYTICS_ID);
            tracker.enableAutoActivityTracking(true);
        } catch (NoClassDefFoundError e) {
        }

        return tracker;
    }

    public enum Store {
        GOOGLE,
        AMAZON,
        SAMSUNG
    }

    public enum Type {
        FREE,
        PREMIUM
    }

}
