package com.selvoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until an activity starts another, as the system would. */
public final class Flow {

    private Flow() {
    }

    /** The next intent the activity starts, waiting up to the given real and looper time. */
    public static Intent next(Activity activity, long timeoutMs) {
        // Bounded by wall time; each round also advances the looper by 100 ms, so looper time can
        // run ahead of it.
        long end = System.currentTimeMillis() + timeoutMs;
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(20);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Builds and shows the activity an intent names, as the system does with a started intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component; with an action alone, getComponent is null and
            // this throws.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, as a launch on a device
            // does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the network away, so VideoAd shows its offline screen and hands on at once. */
    public static void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /** Follows the VideoAd gate (offline) from the activity that opened it to the intent of its target. */
    public static Intent throughGate(Activity opener) {
        // Intents without a component are skipped until one names a class, or a second passes with
        // nothing.
        Intent next = next(opener, 1000);
        while (next != null && next.getComponent() == null) next = next(opener, 1000);
        // Follows chains of VideoAd* screens; the first other intent is the target, and null if
        // none comes.
        while (next != null && next.getComponent().getClassName().startsWith("com.selvoro.marketing.VideoAd")) {
            Activity gate = open(next);
            // Gives the gate 2.5 s of looper time to start its next intent.
            idle(2500);
            next = shadowOf(gate).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper, in real time too (the app's timers are threads), until the condition holds. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked before any idling, so one that already holds returns true
            // at once.
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(20);
        }
        return true;
    }

    /** Reads a private field, to observe state the app keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            // getDeclaredField sees only fields declared on the owner's own class, not inherited
            // ones.
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's touch: the event goes to the view's window at the view's centre and finds its way down. */
    public static void touch(View view, int action) {
        touchAt(view, view.getWidth() / 2f, view.getHeight() / 2f, action);
    }

    /** A finger's touch at a point of the view, sent through its window. */
    public static void touchAt(View view, float x, float y, int action) {
        // A pending layout would leave size and position stale; running the looper first lets it
        // finish.
        if (view.getRootView().isLayoutRequested()) idle(20);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window coordinates: the view's offset in the window plus the point within the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Sent from the root so parents can intercept it and hit-testing picks the view, as with a
        // real touch.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap (down, then up) at the view's centre, through its window; the click it posts runs. */
    public static void tap(View view) {
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at a point of the view, through its window. */
    public static void tapAt(View view, float x, float y) {
        touchAt(view, x, y, MotionEvent.ACTION_DOWN);
        touchAt(view, x, y, MotionEvent.ACTION_UP);
        // The up posts the click; running the looper makes onClick run before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again rather than lost.
            Thread.currentThread().interrupt();
        }
    }
}
