/*
 * Robolectric tests for the marketing screens: the VideoAd gate that leads to a target activity,
 * either directly, through a default screen or through a chain of ad screens, plus the banner
 * helpers, the server call, the billing-driven free or premium state, the rating screen and the
 * full-screen list video. Each test builds activities with Robolectric, moves time and taps
 * through the shared Flow helper, and checks what each activity started by reading its shadow.
 * gate() and online() prepare the gate intent and the network, and tearDown clears the purchase
 * flag that the billing test sets.
 */
package com.selvoro.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.selvoro.Flow;
import com.selvoro.billing.BillingGooglePlayStore;
import com.selvoro.settings.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

    /**
     * The gate is pointed at the Rating screen so that every chain ends at an activity with a
     * known class name.
     */
    private static final String TARGET = Rating.class.getName();

    @After
    public void tearDown() {
        // Runs after every test because the billing test reports a purchase; without this reset,
        // later tests would start in the premium state.
        BillingGooglePlayStore.setPurchasedForTest("premium", false);
    }

    /**
     * Every gate test uses this intent: the target class name, a category extra that must reach
     * the target unchanged, and a time override of 0L.
     */
    private Intent gate() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoAd.class)
                .putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, TARGET)
                .putExtra("ExtraCategory", "jokes")
                .putExtra(VideoAd.EXTRA_TIME_OVERRIDE, 0L);
    }

    /**
     * Replaces the shadow's active network with a connected Wi-Fi one, so the gate sees the device
     * as online.
     */
    private void online() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void videoAdWithAdsOffOpensTargetWithExtras() {
        // With ads off, the gate hands over straight to the target, keeps the category extra and
        // finishes itself.
        MyApplication.setPremium();
        Activity videoAd = Robolectric.buildActivity(VideoAd.class, gate()).setup().get();
        Intent next = Flow.next(videoAd, 1000);
        assertEquals(TARGET, next.getComponent().getClassName());
        assertEquals("jokes", next.getStringExtra("ExtraCategory"));
        assertTrue(videoAd.isFinishing());
    }

    @Test
    public void videoAdOfflineGoesThroughDefaultToTarget() {
        Flow.offline();
        Activity videoAd = Robolectric.buildActivity(VideoAd.class, gate()).setup().get();
        Intent offline = Flow.next(videoAd, 1000);
        assertEquals(VideoAdDefault.class.getName(), offline.getComponent().getClassName());
        Activity videoAdDefault = Flow.open(offline);
        // The default screen starts nothing at once; only after 2000 ms of idling does it forward
        // to the target with the extras.
        assertEquals(null, shadowOf(videoAdDefault).getNextStartedActivity());
        Flow.idle(2000);
        Intent target = shadowOf(videoAdDefault).getNextStartedActivity();
        assertEquals(TARGET, target.getComponent().getClassName());
        assertEquals("jokes", target.getStringExtra("ExtraCategory"));
    }

    @Test
    public void videoAdOnlineWithoutServerWalksProvidersThenTarget() {
        online();
        Activity current = Robolectric.buildActivity(VideoAd.class, gate()).setup().get();
        List<String> visited = new ArrayList<>();
        Intent next = Flow.next(current, 20000);
        // Follows each started intent, opening that screen and waiting up to 20000 ms for the next
        // one, until the target appears or nothing more is started.
        while (next != null && !next.getComponent().getClassName().equals(TARGET)) {
            visited.add(next.getComponent().getShortClassName());
            current = Flow.open(next);
            next = Flow.next(current, 20000);
        }
        assertNotNull("the target opens", next);
        assertEquals("jokes", next.getStringExtra("ExtraCategory"));
        // Twelve ad screens in this order. The replace strips the package prefix, because
        // getShortClassName only shortens names that sit inside the component's package.
        assertEquals("[.FlurryInterstitial, .InMobiInterstitial, .YuMe, .BrightRoll, .AdMobInterstitial, .AdColony, .Vungle, .Applifier, .Kaufcom, .KaufcomAdActivity, .AmazonActivity, .AdXInterstitial]",
                visited.toString().replace("com.selvoro.marketing", ""));
    }

    @Test
    public void flurryInterstitialReportsItsVideoAndLetsBackOutAfterDisplay() {
        online();
        Activity videoAd = Robolectric.buildActivity(VideoAd.class, gate()).setup().get();
        // Opens the first screen of the online chain, so its listener continues the same gate
        // intent.
        FlurryInterstitial flurry = Flow.open(Flow.next(videoAd, 20000));
        flurry.interstitialAdListener.onDisplay(null);
        flurry.interstitialAdListener.onVideoCompleted(null);
        // When the video completes after display, this screen goes on to the gate's target.
        assertEquals(TARGET, shadowOf(flurry).getNextStartedActivity().getComponent().getClassName());

        // Built without a gate intent, so backing out leads to the next screen of the chain and
        // not to a target.
        FlurryInterstitial another = Robolectric.buildActivity(FlurryInterstitial.class).setup().get();
        another.interstitialAdListener.onDisplay(null);
        another.onBackPressed();
        // Right after display, a back press starts nothing; 5100 ms later, a second press moves on
        // to the second screen of the walk order.
        assertEquals(null, shadowOf(another).getNextStartedActivity());
        Flow.sleep(5100);
        another.onBackPressed();
        assertEquals(YuMe.class.getName(), shadowOf(another).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flurryBannerReportsOnEveryStart() {
        Activity activity = Robolectric.buildActivity(Rating.class).setup().get();
        Flurry flurry = new Flurry(activity, new LinearLayout(activity));
        List<Boolean> reports = new ArrayList<>();
        // Each start reports one boolean through the listener; the 100 ms idle after each start
        // lets that report arrive.
        flurry.setOnFlurryListener(reports::add);
        flurry.start();
        Flow.idle(100);
        flurry.start();
        Flow.idle(100);
        // Both starts report false, so a second start reports again and not just the first one.
        assertEquals("[false, false]", reports.toString());
    }

    @Test
    public void idleInterstitialDisabledAndStoppedNeverShows() {
        Activity activity = Robolectric.buildActivity(Rating.class).setup().get();
        IdleInterstitial idle = new IdleInterstitial(activity);
        // The cooldown is set, started, then disabled and stopped. Re-enabling afterwards does not
        // restart it, so nothing opens within 2000 ms.
        idle.setCooldown(1);
        idle.startIdleCooldown();
        idle.setEnabled(false);
        idle.stopIdleCooldown();
        idle.setEnabled(true);
        Flow.idle(2000);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cachedBannerAdvertNamesItsFileAndApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Rating.class).setup().get();
        AdSelectNew adSelect = new AdSelectNew(activity);
        // A banner cached under kc_sys_media/bn as "<app id>_1.jpg"; the app id is the part before
        // "_1", so com.example.game_1.jpg gives com.example.game.
        java.io.File cached = new java.io.File(activity.getFilesDir(), "kc_sys_media/bn/com.example.game_1.jpg");
        assertTrue(cached.createNewFile());
        List<AdSelectNew.Advert> adverts = new ArrayList<>();
        adSelect.setOnAdvertSelectListener(adverts::add);
        // The advert reaches the listener while this call runs, since the list is read without any
        // idling.
        adSelect.getAdvert(AdSelectNew.BANNER);
        assertEquals(cached.getPath(), adverts.get(0).getFilepath());
        assertEquals("com.example.game", adverts.get(0).getAPK());
    }

    @Test
    public void serverCommPostWithoutParametersAnswersEmpty() {
        Activity activity = Robolectric.buildActivity(Rating.class).setup().get();
        com.selvoro.util.ServerComm serverComm = new com.selvoro.util.ServerComm(activity);
        // Port 1 on localhost, where the test expects no server answer.
        serverComm.setServerUrl("http://localhost:1/");
        List<String> answers = new ArrayList<>();
        serverComm.setServerCommListener(new com.selvoro.util.ServerComm.OnServerCommListener() {
            public void onServerAsciiResponse(String serverResponse) {
                answers.add(serverResponse);
            }

            public void onServerBitmapResponse(android.graphics.Bitmap serverResponse) {
            }
        });
        // With null parameters, the synchronous call reports exactly one ascii answer, and that
        // answer is the empty string.
        serverComm.connectSync(null);
        assertEquals(1, answers.size());
        assertEquals("", answers.get(0));
    }

    @Test
    public void bannerWithoutServerKeepsDefaultBackground() {
        VideoList videoList = Robolectric.buildActivity(VideoList.class).setup().get();
        LinearLayout banner = videoList.findViewById(R.id.LinearLayoutVideoListAd);
        // Two rounds of sleeping and idling give the banner time to load; with no server it keeps
        // the default background and its one child.
        Flow.sleep(500);
        Flow.idle(1000);
        Flow.sleep(500);
        Flow.idle(1000);
        assertEquals(R.drawable.ad_banner_default_background, shadowOf(banner.getBackground()).getCreatedFromResId());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void billingStandInKeepsFreeUntilPurchaseReported() {
        Flow.idle(100);
        // Before any purchase is reported, the app starts with ads on and the FREE type.
        assertTrue(MyApplication.Ads);
        assertEquals(MyApplication.Type.FREE, MyApplication.type);

        BillingGooglePlayStore.setPurchasedForTest("premium", true);
        // An anonymous subclass is needed to call the protected attachBaseContext; its onCreate
        // then rereads the purchase reported just above.
        new MyApplication() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
        }.onCreate();
        Flow.idle(100);
        // After the 100 ms idle, ads are off and the type is PREMIUM.
        assertFalse(MyApplication.Ads);
        assertEquals(MyApplication.Type.PREMIUM, MyApplication.type);
    }

    @Test
    public void ratingRateOpensProductLink() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers a store activity for VIEW intents with the market scheme, so the rating intent
        // has a handler to resolve to.
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(storeApp, market);
        Activity rating = Robolectric.buildActivity(Rating.class).setup().get();
        Flow.tap(rating.findViewById(R.id.ButtonRatingRate));
        Intent opened = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opens the market details page for this app's own package, and the rating screen
        // finishes.
        assertTrue(opened.getDataString().startsWith("market://details?id=" + context.getPackageName()));
        assertTrue(rating.isFinishing());
    }

    @Test
    public void aListedVideoPlaysFullScreenAndClosesAtItsEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListVideo.class).putExtra(VideoListVideo.EXTRA_VIDEO, "https://video.example/a.mp4");
        VideoListVideo video = Robolectric.buildActivity(VideoListVideo.class, intent).setup().get();
        // The window must be full screen with no title bar.
        assertTrue((video.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(video.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
        // The VideoView is expected as the first child of the content frame, playing the URI
        // passed in EXTRA_VIDEO.
        android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://video.example/a.mp4", shadowOf(view).getVideoURIString());
        // A completion callback with a null player is enough to finish the screen.
        video.onCompletion(null);
        assertTrue(video.isFinishing());
    }
}
