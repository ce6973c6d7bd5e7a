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
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesOneTest extends GameTest {

    // 1-to-60

    @Test
    public void oneToSixtyLevelIsPlayedInOrderAndTheTimeSubmitted() {
        com.selvoro.inapp.a1to60.StartActivity start = open(com.selvoro.inapp.a1to60.StartActivity.class, null);
        byName(start, "ViewInApp1to60StartHighscore").performClick();
        Intent leaderboard = shadowOf(start).getNextStartedActivity();
        assertEquals("com.scoreloop.client.android.ui.LeaderboardsScreenActivity", leaderboard.getComponent().getClassName());
        byName(start, "ViewInApp1to60StartLevel1").performClick();
        Activity game = through(start);
        assertEquals(0, game.getIntent().getIntExtra("Level", -1));

        String[] content = game.getResources().getStringArray(R.array.inapp_1to60_level1);
        assertTrue("countdown ends", Flow.until(() -> (Boolean) Flow.field(game, "gameStarted"), 6000));
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        for (int position = 0; position < content.length; position++) {
            final String target = content[position];
            final View[] field = new View[2];
            assertTrue("entry " + target + " on the board", Flow.until(() -> {
                field[0] = null;
                for (int i = 1; i <= 25; i++) {
                    TextView view = (TextView) byName(game, "TextViewInApp1to60Field" + i);
                    if (target.equals(view.getText().toString())) field[0] = view;
                    else field[1] = view;
                }
                return field[0] != null;
            }, 2000));
            if (position == 0) {
                touch(field[1]);
                assertEquals("a wrong tap vibrates", 100, shadowOf(vibrator).getMilliseconds());
                assertEquals(0, (int) Flow.field(game, "contentPosition"));
            }
            touch(field[0]);
            if (position + 2 < content.length) {
                assertEquals(content[position + 1], ((TextView) byName(game, "TextViewInApp1to60ItemPreview1")).getText().toString());
            }
        }
        assertTrue("closes once the score is submitted", Flow.until(game::isFinishing, 3000));
    }

    // Ape

    @Test
    public void apeLevelIsWonAndUnlocksTheNextOneAMissUnlocksNothing() {
        com.selvoro.inapp.ape.LevelActivity levels = open(com.selvoro.inapp.ape.LevelActivity.class, null);
        assertTrue(preferences(levels).getBoolean("GameApe_Level3Released", false));
        byName(levels, "ImageViewLevelLevel4").performClick();
        assertEquals("a locked level does not open", null, shadowOf(levels).getNextStartedActivity());
        byName(levels, "ImageViewInAppApeLevelInfo").performClick();
        assertEquals("com.selvoro.inapp.ape.InfoActivity", shadowOf(levels).getNextStartedActivity().getComponent().getClassName());

        byName(levels, "ImageViewLevelLevel3").performClick();
        Activity game = through(levels);
        Object[] fields = Flow.field(game, "gameField");
        for (int round = 1; round <= 3; round++) {
            byName(game, "ImageViewInAppApeStart").performClick();
            assertEquals(round + "/3", ((TextView) byName(game, "TextViewInAppApeRound")).getText().toString().replace(" ", ""));
            for (int number = 1; number <= 3; number++) {
                for (int i = 0; i < fields.length; i++) {
                    if ((Integer) Flow.field(fields[i], "number") == number) touch(byName(game, "TextViewInAppApeField" + (i + 1)));
                }
            }
        }
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.inapp_ape_game_alertdialog_level_cleared_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle(0);
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(4, back.getIntExtra("Level", -1));
        open(com.selvoro.inapp.ape.LevelActivity.class, back);
        assertTrue(preferences(game).getBoolean("GameApe_Level4Released", false));

        Intent replay = new Intent().putExtra("Level", 4);
        Activity missed = open(com.selvoro.inapp.ape.ApeActivity.class, replay);
        byName(missed, "ImageViewInAppApeStart").performClick();
        Object[] missedFields = Flow.field(missed, "gameField");
        for (int i = 0; i < missedFields.length; i++) {
            if ((Integer) Flow.field(missedFields[i], "number") == 2) touch(byName(missed, "TextViewInAppApeField" + (i + 1)));
        }
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 2000));
        AlertDialog missedDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.inapp_ape_game_alertdialog_level_missed_title), shadowOf(missedDialog).getTitle().toString());
        missedDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle(0);
        assertEquals(3, shadowOf(missed).getNextStartedActivity().getIntExtra("Level", -1));
        assertFalse(preferences(game).getBoolean("GameApe_Level5Released", false));
    }

    // Balloons

    @Test
    public void balloonsTargetWinsAndSixMissesLose() {
        Activity balloons = open(com.selvoro.inapp.balloons.BalloonsActivity.class, null);
        assertEquals("*TERMINATE*", shadowOf(balloons).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        assertEquals("the tutorial balloon popped", View.GONE, byName(balloons, "img_tutorialBalloon").getVisibility());
        int target = Flow.field(balloons, "targetBalloon");
        View targetView = byName(balloons, String.format("img_balloon%02d", target));
        targetView.performClick();
        ImageView end = (ImageView) byName(balloons, "img_end");
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(R.drawable.win_balloons, shadowOf(end.getDrawable()).getCreatedFromResId());

        balloons.findViewById(android.R.id.content).findViewWithTag("new").performClick();
        assertEquals(View.GONE, end.getVisibility());
        assertEquals("*TERMINATE*", shadowOf(balloons).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        int newTarget = Flow.field(balloons, "targetBalloon");
        int misses = 0;
        for (int b = 1; b <= 20 && misses < 6; b++) {
            if (b == newTarget) continue;
            byName(balloons, String.format("img_balloon%02d", b)).performClick();
            assertEquals(View.INVISIBLE, byName(balloons, String.format("img_balloon%02d", b)).getVisibility());
            misses++;
        }
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(R.drawable.lose_balloons, shadowOf(end.getDrawable()).getCreatedFromResId());
        byName(balloons, String.format("img_balloon%02d", newTarget)).performClick();
        assertEquals("no taps after the round ended", View.VISIBLE, byName(balloons, String.format("img_balloon%02d", newTarget)).getVisibility());
        balloons.findViewById(android.R.id.content).findViewWithTag("back").performClick();
        assertTrue(balloons.isFinishing());
    }

    // Duel reaction

    @Test
    public void duelReactionTilesOpenTheDuelAndTheScoringPlayerWins() {
        Activity categories = open(com.selvoro.inapp.duelreaction.CategoryActivity.class, null);
        ViewGroup tiles = (ViewGroup) byName(categories, "LinearLayoutInAppDuelReactionCategories");
        assertTrue(Flow.until(() -> tiles.getChildCount() == 3, 3000));
        View easy = null;
        for (int i = 0; i < tiles.getChildCount(); i++) if (Integer.valueOf(1).equals(tiles.getChildAt(i).getTag())) easy = tiles.getChildAt(i);
        easy.performClick();
        Activity duel = through(categories);
        assertEquals(1, duel.getIntent().getIntExtra("ExtraLevel", -1));
        assertEquals(View.INVISIBLE, byName(duel, "LinearLayoutInAppDuelReactionScreenPlayer1").getVisibility());
        assertEquals(180f, byName(duel, "TextViewInAppDuelReactionScreenPlayer1").getRotation(), 0f);

        List<List<View>> fields = Flow.field(duel, "fields");
        assertTrue("countdown ends", Flow.until(() -> fields.size() == 2, 6000));
        for (int round = 1; round <= 10; round++) {
            final int r = round;
            assertTrue(Flow.until(() -> (Integer) Flow.field(duel, "round") == r, 4000));
            View open = null;
            for (View field : fields.get(1)) {
                Object item = Flow.field(field, "item");
                if (!"IDLE".equals(String.valueOf((Object) Flow.field(item, "object")))) open = field;
            }
            touch(open);
            assertEquals(View.VISIBLE, byName(duel, "LinearLayoutInAppDuelReactionScreenPlayer2").getVisibility());
        }
        assertTrue(Flow.until(() -> (Boolean) Flow.field(duel, "gameFinished"), 4000));
        assertEquals(duel.getString(R.string.inapp_duelreaction_won), ((TextView) byName(duel, "TextViewInAppDuelReactionScreenPlayer2")).getText().toString());
        assertEquals(duel.getString(R.string.inapp_duelreaction_lost), ((TextView) byName(duel, "TextViewInAppDuelReactionScreenPlayer1")).getText().toString());
    }

    /** What a device does once each queued sound has decoded: reports it loaded, which lets the game load the next. */
    private static void soundsLoaded(Object soundPool, int[] resources) {
        for (int resource : resources) shadowOf((android.media.SoundPool) soundPool).notifyResourceLoaded(resource, true);
    }

    private static void drag(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, y, 0));
    }

    // Fishing

    @Test
    public void fishingCatchesScoreALevelIsSavedAndLockedLevelsStayShut() {
        com.selvoro.inapp.fishing.LevelsActivity levels = open(com.selvoro.inapp.fishing.LevelsActivity.class, null);
        Intent current = shadowOf(levels).getNextStartedActivity();
        assertEquals("opens the current level at once", "com.selvoro.inapp.fishing.FishingActivity", current.getStringExtra("ExtraActivityTarget"));
        ViewGroup rows = (ViewGroup) byName(levels, "lay_levels_container");
        assertEquals(15, rows.getChildCount());
        TextView first = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        TextView second = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals("1", first.getText().toString());
        assertEquals("", second.getText().toString());
        second.performClick();
        assertEquals("a locked level stays shut", null, shadowOf(levels).getNextStartedActivity());

        first.performClick();
        Activity fishing = through(levels);
        soundsLoaded(Flow.field(fishing, "sp"), com.selvoro.inapp.fishing.FishGlobals.fishSounds);
        assertTrue("tutorial, then the game", Flow.until(() -> Flow.field(fishing, "hook") != null, 5000));
        com.selvoro.inapp.fishing.Hook hook = Flow.field(fishing, "hook");
        View sea = byName(fishing, "lay_sea");
        drag(sea, sea.getHeight() / 2f);
        assertEquals(sea.getHeight() / 2, (int) hook.getCoords()[2]);

        TextView score = (TextView) byName(fishing, "txt_score");
        TextView worms = (TextView) byName(fishing, "txt_worms");
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_FISH01);
        drag(sea, 0);
        assertEquals("50", score.getText().toString().trim());
        Flow.idle(200);
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_CAN);
        drag(sea, sea.getHeight() / 2f);
        drag(sea, 0);
        assertEquals("4", worms.getText().toString().trim());
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_FISH03);
        drag(sea, sea.getHeight() / 2f);
        drag(sea, 0);
        assertEquals("the catch that clears the level counts once", "250", score.getText().toString().trim());
        assertEquals(View.VISIBLE, byName(fishing, "txt_level").getVisibility());
        assertEquals("Level 1 Completed!", ((TextView) byName(fishing, "txt_level")).getText().toString());
        assertEquals(1, preferences(fishing).getInt("inapp_fishing_level", 0));
    }

    // Quick match

    private static boolean correct(View shape) {
        return Flow.field(shadowOf(shape).getOnClickListener(), "val$correct");
    }

    @Test
    public void quickMatchStagesWinTheLevelAndAWrongTapLoses() {
        // The shapes restart their effects whenever they end; Robolectric's own animation stepping
        // would end each restart at once and never let the clock move, so animations are left to
        // drawing here.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        com.selvoro.inapp.quickmatch.LevelsActivity levels = open(com.selvoro.inapp.quickmatch.LevelsActivity.class, null);
        Activity game = through(levels);
        soundsLoaded(Flow.field(game, "sp"), com.selvoro.inapp.quickmatch.QMGlobals.sounds);
        View tutorial = byName(game, "lay_tutorial");
        assertEquals("tutorial on level 1", View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        ViewGroup[] rows = {(ViewGroup) byName(game, "lay_row1"), (ViewGroup) byName(game, "lay_row2"), (ViewGroup) byName(game, "lay_row3"), (ViewGroup) byName(game, "lay_row4")};
        View splash = byName(game, "lay_qm_event");
        assertTrue(Flow.until(() -> rows[0].getChildCount() == 4, 3000));
        for (int i = 0; i < 4; i++) if (!correct(rows[0].getChildAt(i))) { rows[0].getChildAt(i).performClick(); break; }
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.lose, shadowOf(splash.getBackground()).getCreatedFromResId());
        Flow.idle(3000);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals("*TERMINATE*", shadowOf(game).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        assertEquals("the level is replayed", "1", ((TextView) byName(game, "txtLevel")).getText().toString());

        int stages = com.selvoro.inapp.quickmatch.QMGlobals.levelData.get(0)[3];
        for (int stage = 0; stage < stages; stage++) {
            assertTrue(Flow.until(() -> rows[0].getChildCount() == 4, 3000));
            assertEquals(String.valueOf(stages - stage), ((TextView) byName(game, "txtStage")).getText().toString());
            tap:
            for (ViewGroup row : rows) for (int i = 0; i < row.getChildCount(); i++) if (correct(row.getChildAt(i))) { row.getChildAt(i).performClick(); break tap; }
        }
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.win, shadowOf(splash.getBackground()).getCreatedFromResId());
        assertEquals(1, preferences(game).getInt("inapp_qm_level", 0));
        assertEquals(1, com.selvoro.inapp.quickmatch.QMGlobals.currentLevel);
    }
}
