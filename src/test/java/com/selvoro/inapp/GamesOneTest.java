/*
 * Each test plays one of six in-app games through its screens. It opens the game's start or level
 * screen and follows the VideoAd gate into the game with through. It then plays by reading the
 * game's private state with Flow.field, to know which view is the right one, and tapping that view
 * through the window. Assertions check what is shown, what is saved in the default preferences and
 * which intent is started next. Timed games are waited on with Flow.until, which runs the looper
 * and sleeps in real time, because their timers are threads that post back to the main looper.
 */
package com.selvoro.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import org.robolectric.shadows.ShadowDialog;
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
        touch(byName(start, "ViewInApp1to60StartHighscore"));
        Intent leaderboard = shadowOf(start).getNextStartedActivity();
        // The leaderboard intent is only checked by class name and never opened.
        assertEquals("com.scoreloop.client.android.ui.LeaderboardsScreenActivity", leaderboard.getComponent().getClassName());
        touch(byName(start, "ViewInApp1to60StartLevel1"));
        Activity game = through(start);
        // Level 1 is passed as index 0.
        assertEquals(0, game.getIntent().getIntExtra("Level", -1));

        // The expected order of entries on the board.
        String[] content = game.getResources().getStringArray(R.array.inapp_1to60_level1);
        assertTrue("countdown ends", Flow.until(() -> (Boolean) Flow.field(game, "gameStarted"), 6000));
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        for (int position = 0; position < content.length; position++) {
            final String target = content[position];
            final View[] field = new View[2];
            // The board can change after each tap, so it is scanned again for every entry.
            // field[0] gets the view showing the target; field[1] keeps the last view that does
            // not, which serves as a wrong tap.
            assertTrue("entry " + target + " on the board", Flow.until(() -> {
                field[0] = null;
                for (int i = 1; i <= 25; i++) {
                    TextView view = (TextView) byName(game, "TextViewInApp1to60Field" + i);
                    if (target.equals(view.getText().toString())) field[0] = view;
                    else field[1] = view;
                }
                return field[0] != null;
            }, 2000));
            // Only for the first entry: a wrong tap vibrates for 100 ms and leaves contentPosition
            // at 0.
            if (position == 0) {
                touch(field[1]);
                assertEquals("a wrong tap vibrates", 100, shadowOf(vibrator).getMilliseconds());
                assertEquals(0, (int) Flow.field(game, "contentPosition"));
            }
            if (position == content.length - 1) {
                // the chronometer's ticks wait on the main looper when the last entry stops it
                Flow.idle(0);
                // Idling first runs the ticks already queued, and the 150 ms of real time lets the
                // clock thread queue more. A bare ACTION_DOWN then hits the last entry without
                // running the looper, so any stale tick is still pending when the shown time is
                // read.
                Flow.sleep(150);
                press(field[0], MotionEvent.ACTION_DOWN);
                TextView clock = Flow.field(game, "textViewChronometer");
                String stopped = clock.getText().toString();
                Flow.sleep(10);
                // This runs the pending ticks; the text must not change, so ticks queued before
                // the stop do not overwrite the stopped time.
                Flow.idle(0);
                assertEquals("the stopped time stays shown", stopped, clock.getText().toString());
            } else touch(field[0]);
            // The preview is checked while the next entry is not the last one; with 60 entries
            // that is positions 0 to 57.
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
        // Level 3 is already released on fresh preferences.
        assertTrue(preferences(levels).getBoolean("GameApe_Level3Released", false));
        touch(byName(levels, "ImageViewLevelLevel4"));
        // Level 4 is locked, so the tap starts nothing.
        assertEquals("a locked level does not open", null, shadowOf(levels).getNextStartedActivity());
        touch(byName(levels, "ImageViewInAppApeLevelInfo"));
        // The info screen opens directly, not through the gate.
        assertEquals("com.selvoro.inapp.ape.InfoActivity", shadowOf(levels).getNextStartedActivity().getComponent().getClassName());

        touch(byName(levels, "ImageViewLevelLevel3"));
        Activity game = through(levels);
        // One object per board field; each holds a number read below.
        Object[] fields = Flow.field(game, "gameField");
        for (int round = 1; round <= 3; round++) {
            touch(byName(game, "ImageViewInAppApeStart"));
            // Spaces are removed before comparing, so "1 / 3" matches "1/3".
            assertEquals(round + "/3", ((TextView) byName(game, "TextViewInAppApeRound")).getText().toString().replace(" ", ""));
            for (int number = 1; number <= 3; number++) {
                // For each number from 1 to 3 the whole board is scanned and the field holding it
                // is tapped, which plays the round in order.
                for (int i = 0; i < fields.length; i++) {
                    if ((Integer) Flow.field(fields[i], "number") == number) touch(byName(game, "TextViewInAppApeField" + (i + 1)));
                }
            }
        }
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.inapp_ape_game_alertdialog_level_cleared_title), shadowOf(dialog).getTitle().toString());
        // Confirming the cleared dialog starts the level list with the next level.
        touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(4, back.getIntExtra("Level", -1));
        // Level 4 is checked as released only after the level list has opened with the returned
        // intent.
        open(com.selvoro.inapp.ape.LevelActivity.class, back);
        assertTrue(preferences(game).getBoolean("GameApe_Level4Released", false));

        Intent replay = new Intent().putExtra("Level", 4);
        // Opened directly with Level 4, without the gate.
        Activity missed = open(com.selvoro.inapp.ape.ApeActivity.class, replay);
        touch(byName(missed, "ImageViewInAppApeStart"));
        Object[] missedFields = Flow.field(missed, "gameField");
        // Taps the field holding 2 before the one holding 1, then one field holding 0. Two wrong
        // taps, yet exactly one new dialog is expected.
        for (int i = 0; i < missedFields.length; i++) {
            if ((Integer) Flow.field(missedFields[i], "number") == 2) touch(byName(missed, "TextViewInAppApeField" + (i + 1)));
        }
        for (int i = 0; i < missedFields.length; i++) {
            if ((Integer) Flow.field(missedFields[i], "number") == 0) { touch(byName(missed, "TextViewInAppApeField" + (i + 1))); break; }
        }
        // The count is taken after the taps, while the dialog is not shown yet.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 2000));
        // Extra real and looper time lets any second dialog appear before the count is checked.
        Flow.sleep(500);
        Flow.idle(100);
        assertEquals("a touch after the miss shows no second dialog", shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog missedDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.inapp_ape_game_alertdialog_level_missed_title), shadowOf(missedDialog).getTitle().toString());
        touch(missedDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        // A miss on level 4 returns to the list with Level 3, and level 5 stays locked.
        assertEquals(3, shadowOf(missed).getNextStartedActivity().getIntExtra("Level", -1));
        assertFalse(preferences(game).getBoolean("GameApe_Level5Released", false));
    }

    // Balloons

    @Test
    public void balloonsTargetWinsAndSixMissesLose() {
        Activity balloons = open(com.selvoro.inapp.balloons.BalloonsActivity.class, null);
        // Opening starts, at once, an intent whose target is "*TERMINATE*". The test reads it and
        // does not open it.
        assertEquals("*TERMINATE*", shadowOf(balloons).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        assertEquals("the tutorial balloon popped", View.GONE, byName(balloons, "img_tutorialBalloon").getVisibility());
        int target = Flow.field(balloons, "targetBalloon");
        // Balloon numbers map to two-digit ids, e.g. 7 gives img_balloon07.
        View targetView = byName(balloons, String.format("img_balloon%02d", target));
        touch(targetView);
        ImageView end = (ImageView) byName(balloons, "img_end");
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(R.drawable.win_balloons, shadowOf(end.getDrawable()).getCreatedFromResId());

        // The view tagged "new" starts another round. It hides the end image and starts the
        // "*TERMINATE*" intent again.
        touch(balloons.findViewById(android.R.id.content).findViewWithTag("new"));
        assertEquals(View.GONE, end.getVisibility());
        assertEquals("*TERMINATE*", shadowOf(balloons).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        int newTarget = Flow.field(balloons, "targetBalloon");
        int misses = 0;
        // Pops balloons 1 to 20, skipping the target, until 6 misses; with target 3 that taps 1,
        // 2, 4, 5, 6 and 7. Each popped balloon becomes INVISIBLE.
        for (int b = 1; b <= 20 && misses < 6; b++) {
            if (b == newTarget) continue;
            touch(byName(balloons, String.format("img_balloon%02d", b)));
            assertEquals(View.INVISIBLE, byName(balloons, String.format("img_balloon%02d", b)).getVisibility());
            misses++;
        }
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(R.drawable.lose_balloons, shadowOf(end.getDrawable()).getCreatedFromResId());
        // Once the round has ended, a tap on the target does nothing, so the balloon stays
        // VISIBLE.
        touch(byName(balloons, String.format("img_balloon%02d", newTarget)));
        assertEquals("no taps after the round ended", View.VISIBLE, byName(balloons, String.format("img_balloon%02d", newTarget)).getVisibility());
        // The view tagged "back" finishes the screen.
        touch(balloons.findViewById(android.R.id.content).findViewWithTag("back"));
        assertTrue(balloons.isFinishing());
    }

    // Duel reaction

    @Test
    public void duelReactionTilesOpenTheDuelAndTheScoringPlayerWins() {
        Activity categories = open(com.selvoro.inapp.duelreaction.CategoryActivity.class, null);
        ViewGroup tiles = (ViewGroup) byName(categories, "LinearLayoutInAppDuelReactionCategories");
        // The category tiles are added after setup, so the test waits for all three.
        assertTrue(Flow.until(() -> tiles.getChildCount() == 3, 3000));
        View easy = null;
        // The easy tile is the one tagged with Integer 1.
        for (int i = 0; i < tiles.getChildCount(); i++) if (Integer.valueOf(1).equals(tiles.getChildAt(i).getTag())) easy = tiles.getChildAt(i);
        touch(easy);
        Activity duel = through(categories);
        assertEquals(1, duel.getIntent().getIntExtra("ExtraLevel", -1));
        assertEquals(View.INVISIBLE, byName(duel, "LinearLayoutInAppDuelReactionScreenPlayer1").getVisibility());
        // Player 1's screen starts hidden, and player 1's text is turned 180 degrees.
        assertEquals(180f, byName(duel, "TextViewInAppDuelReactionScreenPlayer1").getRotation(), 0f);

        Object countdown = Flow.field(duel, "countdown");
        assertTrue(Flow.until(() -> (Boolean) Flow.field(countdown, "running"), 2000));
        Object music = Flow.field(duel, "music");
        // The music's current player is kept, to check after the pause that it was released.
        android.media.MediaPlayer first = Flow.field(music, "mediaPlayer");
        Flow.sleep(3600); // the countdown's ticks, the last one too, wait on the main looper
        // The last controller opened is the duel screen, since through registered it. A pause and
        // resume must end the first MediaPlayer.
        ActivityController<?> duelScreen = opened.get(opened.size() - 1);
        duelScreen.pause();
        Flow.idle(100);
        duelScreen.resume();
        assertEquals("the former player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        List<List<View>> fields = Flow.field(duel, "fields");
        // fields holds one list per player once the countdown has ended.
        assertTrue("countdown ends", Flow.until(() -> fields.size() == 2, 6000));
        for (int round = 1; round <= 10; round++) {
            final int r = round;
            // Each round is waited for, then player 2's field whose item object is not IDLE is
            // tapped; player 2's screen must then be showing.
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
        // Player 2 scored all ten rounds, so player 2 is shown as won and player 1 as lost.
        assertEquals(duel.getString(R.string.inapp_duelreaction_won), ((TextView) byName(duel, "TextViewInAppDuelReactionScreenPlayer2")).getText().toString());
        assertEquals(duel.getString(R.string.inapp_duelreaction_lost), ((TextView) byName(duel, "TextViewInAppDuelReactionScreenPlayer1")).getText().toString());
    }

    /** What a device does once each queued sound has decoded: reports it loaded, which lets the game load the next. */
    private static void soundsLoaded(Object soundPool, int[] resources) {
        // Each resource id is reported as loaded, in the given order.
        for (int resource : resources) shadowOf((android.media.SoundPool) soundPool).notifyResourceLoaded(resource, true);
    }

    /** A finger put on the view's middle at height y, then moved there. */
    private static void drag(View view, float y) {
        // Down, then a move at the same point, so the game sees both a press and a drag.
        press(view, view.getWidth() / 2f, y, MotionEvent.ACTION_DOWN);
        press(view, view.getWidth() / 2f, y, MotionEvent.ACTION_MOVE);
    }

    // Fishing

    @Test
    public void fishingCatchesScoreALevelIsSavedAndLockedLevelsStayShut() {
        com.selvoro.inapp.fishing.LevelsActivity levels = open(com.selvoro.inapp.fishing.LevelsActivity.class, null);
        // The level screen at once starts an intent whose target is FishingActivity. Reading it
        // here consumes it, so through later picks up the intent from the tap.
        Intent current = shadowOf(levels).getNextStartedActivity();
        assertEquals("opens the current level at once", "com.selvoro.inapp.fishing.FishingActivity", current.getStringExtra("ExtraActivityTarget"));
        ViewGroup rows = (ViewGroup) byName(levels, "lay_levels_container");
        assertEquals(15, rows.getChildCount());
        // Row 0 holds the level cells; level 1 shows "1", and a locked level shows empty text.
        TextView first = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        TextView second = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals("1", first.getText().toString());
        assertEquals("", second.getText().toString());
        touch(second);
        assertEquals("a locked level stays shut", null, shadowOf(levels).getNextStartedActivity());

        touch(first);
        Activity fishing = through(levels);
        soundsLoaded(Flow.field(fishing, "sp"), com.selvoro.inapp.fishing.FishGlobals.fishSounds);
        // The hook exists only once the tutorial has given way to the game.
        assertTrue("tutorial, then the game", Flow.until(() -> Flow.field(fishing, "hook") != null, 5000));
        com.selvoro.inapp.fishing.Hook hook = Flow.field(fishing, "hook");
        View sea = byName(fishing, "lay_sea");
        drag(sea, sea.getHeight() / 2f);
        // Element 2 of the hook's coordinates follows the finger's height, as an int.
        assertEquals(sea.getHeight() / 2, (int) hook.getCoords()[2]);

        TextView score = (TextView) byName(fishing, "txt_score");
        TextView worms = (TextView) byName(fishing, "txt_worms");
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_FISH01);
        drag(sea, 0);
        // A hooked FISH01 pulled to the top scores 50.
        assertEquals("50", score.getText().toString().trim());
        for (View shown : new View[] {score, byName(fishing, "img_level")}) {
            // The score and level image must have a width and end inside the window's width.
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            assertTrue("inside the screen", shown.getWidth() > 0 && at[0] + shown.getWidth() <= fishing.getWindow().getDecorView().getWidth());
        }
        Flow.idle(200);
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_CAN);
        drag(sea, sea.getHeight() / 2f);
        drag(sea, 0);
        // Pulling up the can changes the worm count to 4.
        assertEquals("4", worms.getText().toString().trim());
        hook.hookFish(com.selvoro.inapp.fishing.FishActors.ACTOR_FISH03);
        drag(sea, sea.getHeight() / 2f);
        drag(sea, 0);
        // FISH03 clears the level and adds 200 once: 50 + 200 = 250, where counting it twice would
        // give 450.
        assertEquals("the catch that clears the level counts once", "250", score.getText().toString().trim());
        assertEquals(View.VISIBLE, byName(fishing, "txt_level").getVisibility());
        assertEquals("Level 1 Completed!", ((TextView) byName(fishing, "txt_level")).getText().toString());
        // The cleared level is saved as 1.
        assertEquals(1, preferences(fishing).getInt("inapp_fishing_level", 0));

        // The fish now swim as drawn; Robolectric would otherwise end their 7 s crossings at once.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        com.selvoro.inapp.fishing.FishActors actors = Flow.field(fishing, "actors");
        List<Object> pool = Flow.field(actors, "fishPool");
        Object[] left = new Object[1];
        assertTrue("a fish swims left", Flow.until(() -> {
            // Waits up to 30 s for a fish that swims left and has been laid out.
            for (Object actor : pool) if (!(Boolean) Flow.field(actor, "right") && ((View) Flow.field(actor, "fish")).getWidth() > 0) left[0] = actor;
            return left[0] != null;
        }, 30000));
        ImageView fish = Flow.field(left[0], "fish");
        // The distance covered so far is deltaX times the elapsed share of the 7000 ms crossing;
        // e.g. deltaX -700 after 3500 ms gives -350 px. Adding the left margin and half the width
        // gives the fish's drawn middle.
        float travelled = (Integer) Flow.field(left[0], "deltaX") * (System.currentTimeMillis() - (Long) Flow.field(left[0], "created")) / 7000f;
        float middle = ((android.widget.FrameLayout.LayoutParams) fish.getLayoutParams()).leftMargin + travelled + fish.getWidth() / 2f;
        // A box 2 px wide around that middle, just below the fish's top edge. The first element of
        // a hit is the actor's id.
        int[] hit = actors.scanCollisions(new float[] {middle - 1, middle + 1, fish.getY() + 1, fish.getY() + 2});
        assertNotNull("the hook meets the fish where it is drawn", hit);
        assertEquals(Flow.field(left[0], "id"), (Object) hit[0]);

        // The game is destroyed early and removed from opened, so tearDown does not destroy it
        // again. addCycle must then stay unchanged over 1000 ms of looper time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        int cycle = Flow.field(fishing, "addCycle");
        Flow.idle(1000);
        assertEquals("a closed game adds nothing", cycle, (int) Flow.field(fishing, "addCycle"));
    }

    // Quick match

    private static boolean correct(View shape) {
        // The shape's click listener holds the captured correct flag in its field val$correct,
        // which tells whether tapping the shape is right.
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
        // The tutorial shows only on level 1.
        assertEquals("tutorial on level 1", View.VISIBLE, tutorial.getVisibility());
        ViewGroup[] rows = {(ViewGroup) byName(game, "lay_row1"), (ViewGroup) byName(game, "lay_row2"), (ViewGroup) byName(game, "lay_row3"), (ViewGroup) byName(game, "lay_row4")};
        View hand = byName(game, "img_hand");
        assertTrue(Flow.until(() -> hand.getAnimation() != null, 2000));
        Animation move = hand.getAnimation();
        // Asks for a new layout and runs the looper; the hand must keep the same animation object,
        // so layout passes do not restart its move.
        hand.requestLayout();
        Flow.idle(100);
        assertSame("the hand starts its move once", move, hand.getAnimation());
        moveEnds(move);
        // Once the move has ended, the first shape of row 2 gets the border background.
        assertEquals(R.drawable.border, shadowOf(rows[1].getChildAt(0).getBackground()).getCreatedFromResId());
        touch(tutorial);
        View splash = byName(game, "lay_qm_event");
        // Tapping the tutorial cancels it, and row 1 then fills with four shapes.
        assertTrue(Flow.until(() -> rows[0].getChildCount() == 4, 3000));
        View firstShape = rows[0].getChildAt(0);
        Flow.idle(1000);
        // After 1000 ms of looper time the first shape is the same view, so the cancelled tutorial
        // does not end a second time and rebuild the board.
        assertSame("a cancelled tutorial does not end again", firstShape, rows[0].getChildAt(0));
        // Taps the first wrong shape of row 1; this shows the lose splash, which is gone after
        // 3000 ms.
        for (int i = 0; i < 4; i++) if (!correct(rows[0].getChildAt(i))) { touch(rows[0].getChildAt(i)); break; }
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.lose, shadowOf(splash.getBackground()).getCreatedFromResId());
        Flow.idle(3000);
        assertEquals(View.GONE, splash.getVisibility());
        // After a loss the game starts a "*TERMINATE*" intent and replays level 1.
        assertEquals("*TERMINATE*", shadowOf(game).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        assertEquals("the level is replayed", "1", ((TextView) byName(game, "txtLevel")).getText().toString());

        // Element 3 of a level's data is its number of stages.
        int stages = com.selvoro.inapp.quickmatch.QMGlobals.levelData.get(0)[3];
        for (int stage = 0; stage < stages; stage++) {
            assertTrue(Flow.until(() -> rows[0].getChildCount() == 4, 3000));
            // The stage text counts down; with 5 stages it shows 5, 4, 3, 2, 1.
            assertEquals(String.valueOf(stages - stage), ((TextView) byName(game, "txtStage")).getText().toString());
            tap:
            for (ViewGroup row : rows) for (int i = 0; i < row.getChildCount(); i++) if (correct(row.getChildAt(i))) { touch(row.getChildAt(i)); break tap; }
        }
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.win, shadowOf(splash.getBackground()).getCreatedFromResId());
        // Clearing the first level saves 1 and sets currentLevel to 1.
        assertEquals(1, preferences(game).getInt("inapp_qm_level", 0));
        assertEquals(1, com.selvoro.inapp.quickmatch.QMGlobals.currentLevel);

        Flow.idle(3000);
        int last = com.selvoro.inapp.quickmatch.QMGlobals.levelData.size() - 1;
        // currentLevel is static and is set directly, to jump to the last level.
        com.selvoro.inapp.quickmatch.QMGlobals.currentLevel = last;
        for (int stage = 0; stage < com.selvoro.inapp.quickmatch.QMGlobals.levelData.get(last)[3]; stage++) {
            assertTrue(Flow.until(() -> rows[0].getChildCount() == 4, 3000));
            tap:
            for (ViewGroup row : rows) for (int i = 0; i < row.getChildCount(); i++) if (correct(row.getChildAt(i))) { touch(row.getChildAt(i)); break tap; }
        }
        Flow.idle(3000);
        // Clearing the last level finishes the game, 3000 ms after the win.
        assertTrue("the last level cleared, back to the level list", game.isFinishing());

        // Set back to 1 before the next game. The static value outlives this screen and the later
        // tests.
        com.selvoro.inapp.quickmatch.QMGlobals.currentLevel = 1;
        Activity again = open(com.selvoro.inapp.quickmatch.GameActivity.class, null);
        soundsLoaded(Flow.field(again, "sp"), com.selvoro.inapp.quickmatch.QMGlobals.sounds);
        ViewGroup againRow = (ViewGroup) byName(again, "lay_row1");
        assertTrue(Flow.until(() -> againRow.getChildCount() == 4, 3000));
        // A wrong tap in the new game shows the splash.
        for (int i = 0; i < 4; i++) if (!correct(againRow.getChildAt(i))) { touch(againRow.getChildAt(i)); break; }
        assertEquals(View.VISIBLE, byName(again, "lay_qm_event").getVisibility());
        while (shadowOf(again).getNextStartedActivity() != null) ;
        // The game is destroyed while the splash shows. The 3000 ms that would end the splash must
        // then start no activity.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        Flow.idle(3000);
        assertEquals("a closed game opens nothing", null, shadowOf(again).getNextStartedActivity());
    }

    /** What drawing does once the tutorial hand's move has run its time: the move reports its end. */
    private static void moveEnds(Animation move) {
        try {
            // Reads the listener Animation keeps in its private mListener field and calls its
            // onAnimationEnd. A missing field fails the test with an AssertionError.
            java.lang.reflect.Field listener = Animation.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((Animation.AnimationListener) listener.get(move)).onAnimationEnd(move);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
