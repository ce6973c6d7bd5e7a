/*
 * Common base for the game tests. Before each test it gives every media source fixed media info
 * and takes the network away, so the VideoAd gate hands on at once. After each test it destroys
 * every activity opened through open. Subclasses open screens directly or through the gate, find
 * views by resource entry name and send touches through Flow, so they travel the window's dispatch
 * path. storageFails turns the saved folders into plain files; preferences reads the default
 * preferences file.
 */
package com.selvoro.inapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.selvoro.Flow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What the game tests share: the host's media and network, and opening screens as the app does. */
public abstract class GameTest {

    /**
     * Controllers in opening order. A test that destroys a screen early removes its controller
     * from this list, so tearDown does not destroy it a second time.
     */
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // 60000 ms duration, no preparation delay, for every data source.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Flow.offline();
    }

    @After
    public void tearDown() {
        // Screens are paused, stopped and destroyed, so their posted work and timers do not run on
        // into the next test.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        // The real-animation setting is static. Tests that switch it on would otherwise leave it
        // on for the tests that follow.
        ShadowView.setUseRealViewAnimations(false);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the window visible, so views are laid out and
        // touches can land.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Follows the app from the opener through the VideoAd gate and opens the target. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T through(Activity opener) {
        Intent target = Flow.throughGate(opener);
        // Fails the test when no target intent arrives within the waits of Flow.throughGate.
        assertNotNull(target);
        try {
            // Registered through open, so tearDown closes the target like any other opened screen.
            return open((Class<T>) Class.forName(target.getComponent().getClassName()), target);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static View byName(Activity activity, String name) {
        // An unknown name makes getIdentifier return 0.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    protected static void touch(View view) {
        // A full tap: down, up, then the main looper runs the click it posted.
        Flow.tap(view);
    }

    protected static void press(View view, int action) {
        // A single touch action; the looper is not run afterwards.
        Flow.touch(view, action);
    }

    protected static void press(View view, float x, float y, int action) {
        Flow.touchAt(view, x, y, action);
    }

    /** Storage that takes no file, as a full or missing card does: each folder the app saved into becomes a plain file. */
    protected static void storageFails() {
        try {
            // Takes each top-level folder of external storage. Its contents are deleted deepest
            // first: reverse order sorts "dir/sub/file" before "dir/sub" and "dir", and
            // File.delete removes only empty folders. The folder itself is deleted last and
            // replaced by an empty file of the same name.
            for (java.io.File folder : android.os.Environment.getExternalStorageDirectory().listFiles(java.io.File::isDirectory)) {
                try (java.util.stream.Stream<java.nio.file.Path> inside = java.nio.file.Files.walk(folder.toPath())) {
                    inside.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
                folder.createNewFile();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static SharedPreferences preferences(Activity activity) {
        // The package name followed by "_preferences" is the file that
        // PreferenceManager.getDefaultSharedPreferences uses.
        return activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
