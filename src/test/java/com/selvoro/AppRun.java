/*
 * Drives the app headlessly, as a host would. It resolves the package's launcher activity, opens
 * it and keeps a stack of live screens. After each step, settle runs posted work in looper time
 * and real time, opens each in-app activity the top screen started, drops finished screens and
 * prints the top screen's visible views. The ids named in the taps property are then tapped one
 * after another, each looked up on whatever screen is on top at that moment.
 */
package com.selvoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: plays the host's part. It starts the manifest's launcher activity, follows every
 * activity the app starts, prints each screen, and taps the ids named in -Dtaps=Id,Id in turn, at their centre through the window.
 * Run: mvn -B -q test -Dtest=AppRun [-Dtaps=ImageViewStartButton]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Top of the stack is the current screen. settle pushes each in-app activity that was started
     * and pops screens that finished; run and settle only ever read the top.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() {
        // ShadowMediaPlayer gives every data source a 60000 ms duration and no preparation delay,
        // so any sound or music the app prepares gets media info.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // This machine has no network, and the host says so.
        Flow.offline();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Only the first launcher match is used; if the package declares no launcher activity,
        // get(0) throws IndexOutOfBoundsException and the run stops here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, because Flow.open loads the activity class from getComponent.
        launcher.setClassName(pkg, info.activityInfo.name);
        screens.push(Flow.open(launcher));
        settle();
        // With no property the string is empty, and split yields a single empty entry, which the
        // next check skips; "A,,B" likewise skips its empty middle entry.
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            Activity current = screens.peek();
            // getIdentifier returns 0 for an unknown name, so the view stays null; the tap is
            // reported as not on this screen and skipped, but settle still runs.
            int id = current.getResources().getIdentifier(tap.trim(), "id", pkg);
            View view = id == 0 ? null : current.findViewById(id);
            System.out.println("== tap " + tap.trim() + (view == null ? " (not on this screen)" : ""));
            if (view != null) Flow.tap(view);
            settle();
        }
    }

    /** Runs posted work, opens what the app started, drops finished screens, then prints the current one. */
    private void settle() {
        // Stops after 8 quiet rounds in a row or after 200 rounds. Each round gives 500 ms of
        // looper time and 50 ms of real time, so at least about 4 s of looper time pass, and at
        // most about 100 s.
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 8; round++) {
            Flow.idle(500);
            Flow.sleep(50);
            Activity current = screens.peek();
            // getNextStartedActivity consumes the intent, so each started activity is seen only
            // once.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName())) {
                System.out.println("-> " + next.getComponent().getClassName());
                // A screen that finished while starting the next one is popped first, so the stack
                // does not keep a closed screen under the new one.
                if (current.isFinishing()) screens.pop();
                screens.push(Flow.open(next));
                quiet = 0;
            } else if (next != null) {
                System.out.println("-> outside the app: " + next);
            } else if (current.isFinishing() && screens.size() > 1) {
                screens.pop();
                quiet = 0;
            } else {
                quiet++;
            }
        }
        print(screens.peek());
    }

    private static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity, activity.getWindow().getDecorView(), "  ");
    }

    private static void print(Activity activity, View view, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() > 0) {
            String name;
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
            // that are not resources; the raw number is printed instead.
            try {
                name = activity.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = String.valueOf(view.getId());
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            if (!name.startsWith("action_bar") && !name.equals("content")) System.out.println(indent + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so the output is a flat depth-first list.
            for (int i = 0; i < group.getChildCount(); i++) print(activity, group.getChildAt(i), indent);
        }
    }
}
