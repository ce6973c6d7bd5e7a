/*
 * Drives the quiz, reaction, slide show, sliding puzzle, text viewer, funny sounds and house
 * screens under Robolectric, one test per game, with each test walking the screens a player would
 * reach. Activities come from the helpers in GameTest, private game state is read with Flow.field,
 * and timed events such as countdowns and delayed dialogs are waited for by polling Flow.until
 * with a time limit. Records are checked only after the last controller is removed from opened and
 * taken through pause, stop and destroy, so each score must be stored by the end of that sequence.
 * Dialogs are read through ShadowAlertDialog and started screens through the shadow's next started
 * intent.
 */
package com.selvoro.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
public class GamesThreeTest extends GameTest {

    // Quiz

    @Test
    public void quizCategoryIsAnsweredRankedAndItsBestScoreKeptAMissingFileCloses() {
        // The category screen is opened without an intent; its list holds one row per category.
        Activity categories = open(com.selvoro.inapp.quiz.CategoryActivity.class, null);
        ViewGroup list = (ViewGroup) byName(categories, "LinearLayoutInAppQuizCategories");
        assertEquals(2, list.getChildCount());
        // With no score stored, the second child of a row reads "Best\n0/40", so a full run is
        // worth 40.
        assertEquals("Best\n0/40", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        touch(list.getChildAt(0));
        Activity quiz = through(categories);
        // Touching row 0 starts the quiz with ExtraCategory 1, so categories here are counted from
        // 1.
        assertEquals(1, quiz.getIntent().getIntExtra("ExtraCategory", -1));

        ViewGroup answers = (ViewGroup) byName(quiz, "LinearLayoutInAppQuizMainAnswers");
        View wrongOverlay = byName(quiz, "LinearLayoutInAppQuizWrong");
        // Four questions are answered: the first one wrongly, the other three rightly.
        for (int q = 0; q < 4; q++) {
            Object question = Flow.field(quiz, "question");
            int right = (Integer) Flow.field(question, "correctAnswerId");
            if (q == 0) {
                // Answer ids are 1-based, since child right - 1 is the correct one. To miss, child
                // 1 (id 2) is touched when the right id is 1; otherwise child 0 (id 1) is touched,
                // e.g. right = 3 gives child 0.
                touch(answers.getChildAt(right == 1 ? 1 : 0));
                assertEquals(View.VISIBLE, wrongOverlay.getVisibility());
                // Touching the wrong overlay must hide it again before the quiz goes on.
                touch(wrongOverlay);
                assertTrue(wrongOverlay.getVisibility() != View.VISIBLE);
            } else {
                touch(answers.getChildAt(right - 1));
            }
        }
        assertEquals(View.VISIBLE, byName(quiz, "LinearLayoutInAppQuizSummary").getVisibility());
        // One miss in four must give the summary that starts with the third ranking text.
        assertTrue(((TextView) byName(quiz, "TextViewInAppQuizSummary")).getText().toString().startsWith(quiz.getString(R.string.inapp_quiz_main_summary_ranking3)));
        // The highscore is read only after destroy, so it must be written by then.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // Three right answers out of four are expected to store 30 of the 40 points.
        assertEquals(30L, preferences(quiz).getLong("Highscore_2_quiz-cat1-en", 0));

        // Category 9 has no data, so create alone must finish the activity and show a toast
        // starting "Data missing".
        Activity missing = Robolectric.buildActivity(com.selvoro.inapp.quiz.QuizActivity.class, new Intent().putExtra("ExtraCategory", 9).putExtra("ExtraLanguage", "en")).create().get();
        assertTrue(missing.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data missing"));
    }

    // Reaction

    @Test
    public void reactionWhiteObjectsClearTheLevelAndAnEmptyFieldLoses() {
        Activity levels = open(com.selvoro.inapp.reaction.LevelActivity.class, null);
        // Level 1 is released by opening the level screen, even with no stored progress.
        assertTrue(preferences(levels).getBoolean("GameReaction_Level1Released", false));
        touch(byName(levels, "ImageViewLevelLevel2"));
        // Level 2 is still locked, so touching it must start no activity.
        assertEquals("locked", null, shadowOf(levels).getNextStartedActivity());
        touch(byName(levels, "ImageViewLevelLevel1"));
        Activity game = through(levels);
        Object[] fields = Flow.field(game, "gameField");
        // The game only takes touches once gameRun turns true after the countdown, which may take
        // up to 6000 ms.
        assertTrue("countdown ends", Flow.until(() -> (Boolean) Flow.field(game, "gameRun"), 6000));
        // Each poll presses every field whose status is 1, the white objects, and stops once any
        // dialog shows; the whole level has 30000 ms.
        assertTrue("every white object touched in time", Flow.until(() -> {
            for (int i = 0; i < fields.length; i++) {
                if ((Integer) Flow.field(fields[i], "status") == 1) press(byName(game, "ImageViewGameReactionField" + (i + 1)), MotionEvent.ACTION_DOWN);
            }
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 30000));
        AlertDialog cleared = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.inapp_reaction_game_alertdialog_level_cleared_title), shadowOf(cleared).getTitle().toString());
        // The positive button of the cleared dialog leads back to the level list with Level 2 in
        // the intent.
        touch(cleared.getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(2, back.getIntExtra("Level", -1));
        // The level screen must release level 2 when it is opened with that intent.
        open(com.selvoro.inapp.reaction.LevelActivity.class, back);
        assertTrue(preferences(game).getBoolean("GameReaction_Level2Released", false));

        Activity second = open(com.selvoro.inapp.reaction.ReactionActivity.class, new Intent().putExtra("Level", 2));
        Object[] secondFields = Flow.field(second, "gameField");
        assertTrue(Flow.until(() -> (Boolean) Flow.field(second, "gameRun"), 6000));
        for (int i = 0; i < secondFields.length; i++) {
            // Pressing the first field with status 0, an empty one, is the wrong touch that loses
            // the level.
            if ((Integer) Flow.field(secondFields[i], "status") == 0) { press(byName(second, "ImageViewGameReactionField" + (i + 1)), MotionEvent.ACTION_DOWN); break; }
        }
        opened.get(opened.size() - 1).pause().stop().restart().resume(); // away and back before the dialog
        // The latest dialog is still the cleared one from the first game, so the wait is for any
        // newer dialog; it must come even after the screen was left and shown again.
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != cleared, 3000));
        assertEquals(second.getString(R.string.inapp_reaction_game_alertdialog_level_missed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // Slide shows

    @Test
    public void slideShowLoadsItsStartPageKeepsItsSlidesAndStepsThroughThem() {
        Activity viewer = open(com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity.class, new Intent().putExtra("ExtraCategory", "Space1"));
        android.webkit.WebView web = (android.webkit.WebView) byName(viewer, "WebViewInAppSlideShowViewer");
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow WebView loads nothing, so page events are sent to the client by hand.
        client.onPageStarted(web, "file:///android_asset/slideshowviewer/Space1/index.html", null);
        assertEquals("no slide navigation on the start page", View.GONE, byName(viewer, "LinearLayoutInAppSlideShowViewerNav").getVisibility());
        String slide = "file:///android_asset/slideshowviewer/Space1/slide.html?show=Space1&item=1";
        // Either the client leaves the slide URL to the WebView by returning false, or it loads
        // the URL itself; in both cases no other screen may open.
        assertTrue("slides stay in the viewer", client.shouldOverrideUrlLoading(web, slide) == false || shadowOf(web).getLastLoadedUrl().equals(slide));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        // A link outside the show is handed to another app as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
        // With checkActivities on, a start that no activity can take throws, and the test only
        // needs the viewer not to fail.
        shadowOf(viewer.getApplication()).checkActivities(true); // as a device does: no app takes this link
        client.shouldOverrideUrlLoading(web, "nothing-handles:this");
        shadowOf(viewer.getApplication()).checkActivities(false);

        web.loadUrl(slide);
        client.onPageStarted(web, slide, null);
        // On a slide page, unlike the start page, the slide navigation is shown.
        assertEquals(View.VISIBLE, byName(viewer, "LinearLayoutInAppSlideShowViewerNav").getVisibility());
        touch(byName(viewer, "ImageViewInAppSlideShowViewerNavNext"));
        // Next turns item=1 into item=2 in the loaded URL, and prev turns it back to item=1.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&item=2"));
        touch(byName(viewer, "ImageViewInAppSlideShowViewerNavPrev"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&item=1"));

        // A load error must raise the error dialog; its negative button closes the viewer.
        client.onReceivedError(web, -2, "offline", slide);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(viewer.getString(R.string.inapp_slideshowviewer_dialog_error_title), shadowOf(error).getTitle().toString());
        touch(error.getButton(DialogInterface.BUTTON_NEGATIVE));
        Flow.idle(0);
        assertTrue(viewer.isFinishing());
    }

    // Sliding puzzle

    /** A board can be solved when its inversions (and, with an even width, the hole's row from the bottom) have the right parity. */
    private static boolean solvable(List<Integer> tags, int width) {
        // The hole is tagged -1 and is left out of the inversion count.
        int inversions = 0;
        int hole = tags.indexOf(-1);
        for (int i = 0; i < tags.size(); i++) for (int j = i + 1; j < tags.size(); j++)
            if (tags.get(i) != -1 && tags.get(j) != -1 && tags.get(i) > tags.get(j)) inversions++;
        // Rows are counted from the bottom starting at 1: with 12 tags and width 4 there are 3
        // rows, and a hole at index 11 gives 3 - 11 / 4 = 1.
        int holeRowFromBottom = tags.size() / width - hole / width;
        // Odd widths need an even inversion count. Even widths need inversions plus the hole row
        // to be odd: the solved board 0..10 with the hole at index 11 has 0 + 1 = 1, so it is
        // solvable.
        return width % 2 == 1 ? inversions % 2 == 0 : (inversions + holeRowFromBottom) % 2 == 1;
    }

    /**
     * Reads each field's tag as a number, in board order. Going through toString accepts both the
     * String tags the game sets and the Integer tags set below.
     */
    private static List<Integer> tags(List<? extends View> fields) {
        List<Integer> tags = new ArrayList<>();
        for (View field : fields) tags.add(Integer.valueOf(field.getTag().toString()));
        return tags;
    }

    @Test
    public void slidingPuzzleShufflesSolvablyMovesNextToTheHoleAndRecordsTheSolution() {
        Activity categories = open(com.selvoro.inapp.slidingpuzzle.CategoryActivity.class, null);
        ViewGroup list = (ViewGroup) byName(categories, "LinearLayoutInAppSlidingPuzzleCategories");
        // Category tiles show up asynchronously, so the test waits for both of them.
        assertTrue(Flow.until(() -> list.getChildCount() == 2, 3000));
        touch(list.findViewWithTag("1"));
        Activity puzzle = through(categories);
        List<View> fields = Flow.field(puzzle, "fields");
        // Before the first touch the board is shown solved: 4 columns, 3 rows, with the hole last.
        assertEquals("shown solved", java.util.Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1), tags(fields));
        // The first touch starts the game and shuffles the board, and that shuffle must be
        // solvable as well.
        press(fields.get(0), MotionEvent.ACTION_DOWN);
        assertTrue("started", Flow.field(puzzle, "started"));
        assertTrue(solvable(tags(fields), 4));
        // The private setFields(true) is called through reflection 30 more times, and every
        // resulting board is checked for parity.
        for (int i = 0; i < 30; i++) {
            java.lang.reflect.Method shuffle;
            try {
                shuffle = puzzle.getClass().getDeclaredMethod("setFields", boolean.class);
                shuffle.setAccessible(true);
                shuffle.invoke(puzzle, true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertTrue("every shuffle can be solved", solvable(tags(fields), 4));
        }

        // a tile away from the hole does not move; one beside it does
        List<Integer> before = tags(fields);
        int hole = before.indexOf(-1);
        int far = 0;
        while (far == hole || Math.abs(far / 4 - hole / 4) + Math.abs(far % 4 - hole % 4) == 1) far++;
        press(fields.get(far), MotionEvent.ACTION_DOWN);
        assertEquals(before, tags(fields));
        // A horizontal neighbour is taken: the left one, or the right one when the hole is in
        // column 0 (hole 4 gives 5).
        int beside = hole % 4 == 0 ? hole + 1 : hole - 1;
        press(fields.get(beside), MotionEvent.ACTION_DOWN);
        // The touched tile swaps with the hole, so its slot becomes -1, and the try counter reads
        // 1.
        assertEquals(-1, (int) tags(fields).get(beside));
        assertEquals(puzzle.getString(R.string.inapp_slidingpuzzle_try, "1"), ((TextView) byName(puzzle, "TextViewInAppSlidingPuzzleTry")).getText().toString());

        // one move from solved: tiles 0-9 in place, 10 in the hole's place
        for (int i = 0; i < 10; i++) fields.get(i).setTag(i);
        // Tags are set by hand so that tile 10 sits at index 11, next to the hole at index 10.
        fields.get(10).setTag(-1);
        fields.get(11).setTag(10);
        // This second move solves the board, which must bring up the new-record dialog.
        press(fields.get(11), MotionEvent.ACTION_DOWN);
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        assertEquals(puzzle.getString(R.string.inapp_slidingpuzzle_won_newrecord), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The record of 2 tries (the earlier move plus this one) is stored under Highscore_0_cat1
        // by the time the activity is destroyed.
        assertEquals(2L, preferences(puzzle).getLong("Highscore_0_cat1", 0));
    }

    // Text viewer

    @Test
    public void textViewerListsSubcategoriesOffersLanguagesAndReadsTextsInACircle() {
        Activity menu = open(com.selvoro.inapp.textviewer.TextViewerMenuActivity.class, new Intent().putExtra("ExtraCategory", "jokes"));
        // The menu title and its first subcategory come from the jokes category data.
        assertEquals("Jokes", ((TextView) byName(menu, "TextViewTextViewerMenuMainTitle")).getText().toString());
        ViewGroup list = (ViewGroup) byName(menu, "LinearLayoutTextViewerMenuContainer");
        assertEquals("Animal jokes", ((TextView) list.getChildAt(0)).getText().toString());
        touch(byName(menu, "TextViewTextViewerMenuLanguages"));
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // The languages dialog must offer two languages.
        assertEquals(2, languages.getListView().getAdapter().getCount());

        // The second subcategory opens its texts in the detail screen.
        touch(list.getChildAt(1));
        Activity detail = through(menu);
        TextView text = (TextView) byName(detail, "TextViewTextViewerDetailContent");
        String first = text.getText().toString();
        assertTrue(first.startsWith("Why did the student"));
        // Prev from the first text wraps around to the last one, which starts "Why was the music
        // teacher".
        touch(byName(detail, "ImageViewTextViewerDetailNavPrev"));
        assertTrue("wraps to the last", text.getText().toString().startsWith("Why was the music teacher"));
        touch(byName(detail, "ImageViewTextViewerDetailNavNext"));
        // Two nexts go from the last text to the first and then to the second, which starts "What
        // is a math teacher".
        touch(byName(detail, "ImageViewTextViewerDetailNavNext"));
        String second = text.getText().toString();
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The detail screen is opened again with the same intent after the first one was
        // destroyed; the text it shows must start "Why was the music teacher".
        Activity again = open(com.selvoro.inapp.textviewer.TextViewerDetailActivity.class, detail.getIntent());
        assertTrue(second.startsWith("What is a math teacher"));
        assertTrue("goes on after the last text read", ((TextView) byName(again, "TextViewTextViewerDetailContent")).getText().toString().startsWith("Why was the music teacher"));
    }

    // Funny sounds

    @Test
    public void funnySoundsItemsAppearOnceLoadedAndPlayTheirSound() {
        Activity board = open(com.selvoro.inapp.funnysounds.FunnySoundsActivity.class, null);
        View item = byName(board, "ImageViewInAppFunnySoundsItem3");
        // Items stay hidden until their sounds have loaded, so item 3 is waited for.
        assertTrue(Flow.until(() -> item.getVisibility() == View.VISIBLE, 3000));
        press(item, MotionEvent.ACTION_DOWN);
        Object soundFX = Flow.field(board, "soundFX");
        android.media.SoundPool pool = Flow.field(soundFX, "soundPool");
        // Pressing down plays the matching raw sound on the SoundPool kept inside soundFX.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.inapp_funnysounds_3));
        press(item, MotionEvent.ACTION_UP);
        // Releasing the item starts one intent whose ExtraActivityTarget is "*TERMINATE*".
        assertEquals("*TERMINATE*", shadowOf(board).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        // Nothing else is queued, so one tap starts exactly one activity.
        assertNull("once per tap", shadowOf(board).getNextStartedActivity());
    }

    // House

    @Test
    public void houseOwnAnimalScoresOthersCostAVibrationAndTheHighscoreIsKept() {
        Activity house = open(com.selvoro.game.house.GameHouseActivity.class, null);
        View interstitial = byName(house, "ImageViewGameHouseInterstitial");
        // A title interstitial shows first, and touching it lets the game run.
        assertTrue("title interstitial", Flow.until(() -> interstitial.getVisibility() == View.VISIBLE, 3000));
        touch(interstitial);
        List<?> fields = Flow.field(house, "gameField");
        TextView yourscore = (TextView) byName(house, "TextViewGameHouseYourscore");
        Vibrator vibrator = (Vibrator) house.getSystemService(Context.VIBRATOR_SERVICE);
        // seen[1] and seen[2] record that a status-1 field and a status-2 field have each been
        // pressed once; index 0 is never used.
        boolean[] seen = new boolean[3];
        assertTrue(Flow.until(() -> {
            for (int i = 0; i < fields.size(); i++) {
                int status = (Integer) Flow.field(fields.get(i), "status");
                // Touch views are numbered from 0 here, the same as the field list.
                if (status == 1 && !seen[1]) { press(byName(house, "ImageViewGameHouseTouch" + i), MotionEvent.ACTION_DOWN); seen[1] = true; }
                else if (status == 2 && !seen[2]) { press(byName(house, "ImageViewGameHouseTouch" + i), MotionEvent.ACTION_DOWN); seen[2] = true; }
            }
            return seen[1] && seen[2];
        }, 45000));
        // The one status-1 touch scores 100, and the status-2 touch leaves the score as it was.
        assertEquals("Your score: 100", yourscore.getText().toString());
        // The status-2 touch costs a 300 ms vibration.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The score is stored as an int under Highscore by the time the activity is destroyed.
        assertEquals(100, preferences(house).getInt("Highscore", 0));
    }
}
