package com.selvoro.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoro.Flow;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTwoTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowView.setUseRealViewAnimations(false);
        Flow.offline();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Follows the app from the opener through the VideoAd gate and opens the target. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T through(Activity opener) {
        Intent target = Flow.throughGate(opener);
        assertNotNull(target);
        try {
            return open((Class<T>) Class.forName(target.getComponent().getClassName()), target);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View byName(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // Memory

    @Test
    public void memoryBoardIsClearedPairsStayRecordsAreKeptApartFromMatchSimilar() {
        Activity start = open(com.selvoro.inapp.memory.StartActivity.class, null);
        byName(start, "ImageViewInAppMemoryCategory1").performClick();
        Activity memory = through(start);
        assertEquals(3, memory.getIntent().getIntExtra("ExtraCountFieldsRow", -1));
        List<android.widget.ImageView> fields = Flow.field(memory, "fields");
        assertEquals(12, fields.size());

        // a wrong pair turns back
        View a = fields.get(0);
        View b = null;
        for (View field : fields) if (!field.getTag().equals(a.getTag())) { b = field; break; }
        touch(a);
        Flow.idle(500);
        touch(b);
        Flow.idle(500);
        assertEquals("UNCOVERED", String.valueOf((Object) Flow.field(a, "status")));
        Flow.until(() -> "COVERED".equals(String.valueOf((Object) Flow.field(fields.get(0), "status"))), 3000);
        assertEquals("COVERED", String.valueOf((Object) Flow.field(a, "status")));

        for (int i = 0; i < fields.size(); i++) {
            if ("FINISH".equals(String.valueOf((Object) Flow.field(fields.get(i), "status")))) continue;
            for (int j = i + 1; j < fields.size(); j++) {
                if (fields.get(i).getTag().equals(fields.get(j).getTag())) {
                    touch(fields.get(i));
                    Flow.idle(500);
                    touch(fields.get(j));
                    Flow.idle(500);
                    assertEquals("FINISH", String.valueOf((Object) Flow.field(fields.get(j), "status")));
                    break;
                }
            }
        }
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals(memory.getString(R.string.inapp_memory_won_newrecord), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(memory.getString(R.string.inapp_memory_try_rec, "14"), ((TextView) byName(memory, "TextViewInAppMemoryTryRec")).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Flow.idle(0);
        assertTrue(memory.isFinishing());
        opened.remove(opened.size() - 1).pause().stop().destroy();

        Intent odd = new Intent().putExtra("ExtraCountFieldsRow", 3).putExtra("ExtraCountFieldsColumn", 3).putExtra("ExtraCategory", 1);
        Activity rejected = Robolectric.buildActivity(com.selvoro.inapp.memory.MemoryActivity.class, odd).create().get();
        assertTrue(rejected.isFinishing());
        assertEquals("Fields is not an even number or zero: 9", ShadowToast.getTextOfLatestToast());

        Intent sameBoard = new Intent().putExtra("ExtraCountFieldsRow", 3).putExtra("ExtraCountFieldsColumn", 4).putExtra("ExtraCategory", 1);
        Activity matchSimilar = open(com.selvoro.inapp.matchsimilar.MatchSimilarActivity.class, sameBoard);
        assertEquals("no record of memory's in match similar", matchSimilarRecord(0), ((TextView) byName(matchSimilar, "TextViewInAppMatchSimilarTryRec")).getText().toString());
    }

    private static String matchSimilarRecord(int tries) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.inapp_matchsimilar_try_rec, String.valueOf(tries));
    }

    // Match similar

    @Test
    public void matchSimilarPairsFinishWrongPairsShowTheErrorAndTheResultIsRecorded() {
        Activity categories = open(com.selvoro.inapp.matchsimilar.CategoryActivity.class, null);
        ViewGroup tiles = (ViewGroup) byName(categories, "LinearLayoutInAppMatchSimilarCategories");
        assertTrue(Flow.until(() -> tiles.getChildCount() > 0, 3000));
        View board = tiles.findViewWithTag("1x3x4");
        assertNotNull(board);
        board.performClick();
        Activity game = through(categories);
        List<View> fields = Flow.field(game, "fields");
        View countdown = byName(game, "TextViewInAppMatchSimilarCountdown");
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue("countdown ends", Flow.until(() -> countdown.getVisibility() == View.GONE, 6000));

        View first = fields.get(0);
        int firstId = Flow.field(first, "fieldId");
        View wrong = null;
        for (View field : fields) { int id = Flow.field(field, "fieldId"); if (id % 100 != firstId % 100) { wrong = field; break; } }
        touch(first);
        touch(wrong);
        assertEquals("ERROR", String.valueOf((Object) Flow.field(first, "status")));
        Flow.idle(1500);

        for (View field : fields) {
            if ("FINISH".equals(String.valueOf((Object) Flow.field(field, "status")))) continue;
            int id = Flow.field(field, "fieldId");
            for (View other : fields) {
                int otherId = Flow.field(other, "fieldId");
                if (other != field && otherId % 100 == id % 100) {
                    touch(field);
                    touch(other);
                    assertEquals("FINISH", String.valueOf((Object) Flow.field(other, "status")));
                    break;
                }
            }
        }
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals(game.getString(R.string.inapp_matchsimilar_won_newrecord), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(game.getString(R.string.inapp_matchsimilar_try_rec, "14"), ((TextView) byName(game, "TextViewInAppMatchSimilarTryRec")).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Flow.idle(0);
        assertTrue(game.isFinishing());
    }
}
