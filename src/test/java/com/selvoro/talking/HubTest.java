/*
 * Robolectric tests for the Hub screen, a grid of tiles built from Hub.INTENT_POOL and
 * Hub.INTENT_EXTRA_POOL. tiles() collects the tiles in grid order, and each tile is tapped on a
 * fresh hub, then traced through the ad gate to its target screen. The device is offline for every
 * test and every media source reports 1000 ms, so target screens with sound can open.
 */
package com.selvoro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selvoro.Flow;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Before
    public void setUp() {
        // Every MediaPlayer source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Flow.offline();
    }

    /**
     * Walks each row of the hub layout and keeps only children that carry a tag, in
     * row-then-column order; this order must match the pool indexes.
     */
    private static List<View> tiles(Activity hub) {
        List<View> tiles = new ArrayList<>();
        ViewGroup rows = hub.findViewById(R.id.LinearLayoutHub);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getTag() != null) tiles.add(row.getChildAt(c));
            }
        }
        return tiles;
    }

    @Test
    public void everyTileOpensItsScreenWithItsExtras() {
        int count = tiles(Robolectric.buildActivity(Hub.class).setup().get()).size();
        // Without premium, there is one tile for each pool entry.
        assertEquals(Hub.INTENT_POOL.length, count);
        for (int i = 0; i < count; i++) {
            // A new hub is built for each tile, because tapping a tile finishes the hub.
            Activity hub = Robolectric.buildActivity(Hub.class).setup().get();
            Flow.tap(tiles(hub).get(i));
            assertTrue(hub.isFinishing());
            Intent target = Flow.throughGate(hub);
            assertNotNull("tile " + i, target);
            assertEquals("tile " + i, Hub.INTENT_POOL[i], target.getComponent().getClassName());
            // Only pool entries with a key and a value pair are checked for an extra; shorter
            // entries carry none.
            if (Hub.INTENT_EXTRA_POOL[i].length == 2) {
                assertEquals(Hub.INTENT_EXTRA_POOL[i][1], target.getStringExtra(Hub.INTENT_EXTRA_POOL[i][0]));
            }
            ActivityController<Activity> screen = open(target);
            Flow.idle(1000);
            // Each opened target is torn down before the next loop pass so that its screens and
            // sounds do not overlap.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Loads the target class by name; a missing class becomes an AssertionError, so the test fails
     * without declaring a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(Intent intent) {
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backgroundAndCloseButtonJustClose() {
        // Both the background and the close button finish the hub and start nothing.
        for (int id : new int[]{R.id.FrameLayoutHub, R.id.ButtonHubClose}) {
            Activity hub = Robolectric.buildActivity(Hub.class).setup().get();
            Flow.tapAt(hub.findViewById(id), 10, 10); // near the corner: the background is clear of the tiles there
            assertTrue(hub.isFinishing());
            assertEquals(null, org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity());
        }
    }

    @Test
    public void withoutAdsShopAndAppPreviewAreGone() {
        MyApplication.setPremium();
        Activity hub = Robolectric.buildActivity(Hub.class).setup().get();
        List<View> tiles = tiles(hub);
        // Premium removes exactly two tiles.
        assertEquals(Hub.INTENT_POOL.length - 2, tiles.size());
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < tiles.size(); i++) {
            Activity fresh = Robolectric.buildActivity(Hub.class).setup().get();
            Flow.tap(tiles(fresh).get(i));
            Intent gate = Flow.next(fresh, 1000);
            // Joins target and category; a missing category appears as "null", which is how the
            // preview entry is matched below.
            targets.add(gate.getStringExtra("ExtraActivityTarget") + ":" + gate.getStringExtra("ExtraCategory"));
        }
        assertFalse(targets.contains("com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity:Shop1"));
        assertFalse(targets.contains("com.selvoro.marketing.AppPreview:null"));
        assertTrue(targets.contains("com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity:Space1"));
    }
}
