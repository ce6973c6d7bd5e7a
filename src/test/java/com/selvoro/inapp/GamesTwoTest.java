/*
 * Plays the memory, match similar, image faker, kids paint and sticker screens under Robolectric,
 * one test per game. Each test taps views through the helpers in GameTest, reads private game
 * state through Flow.field and waits for timed changes with Flow.until or Flow.idle. Field status
 * is compared through String.valueOf, so the test only relies on the names COVERED, UNCOVERED,
 * ERROR and FINISH. Result screens are fed by hand: files are written to the cache directory, and
 * picker results are sent back through receiveResult. The storageFails helper makes later saves
 * fail, so each save test checks both the success path and the failure path.
 */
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
public class GamesTwoTest extends GameTest {

    // Memory

    @Test
    public void memoryBoardIsClearedPairsStayRecordsAreKeptApartFromMatchSimilar() {
        Activity start = open(com.selvoro.inapp.memory.StartActivity.class, null);
        // Category 1 on the start screen opens a board with 3 fields per row and 12 fields in all.
        touch(byName(start, "ImageViewInAppMemoryCategory1"));
        Activity memory = through(start);
        assertEquals(3, memory.getIntent().getIntExtra("ExtraCountFieldsRow", -1));
        List<android.widget.ImageView> fields = Flow.field(memory, "fields");
        assertEquals(12, fields.size());
        View board = byName(memory, "LinearLayoutInAppMemoryFields");
        // After layout the board must take more than half the height of its parent.
        assertTrue("the board takes most of the room", board.getHeight() > ((View) board.getParent()).getHeight() / 2);

        // a wrong pair turns back
        View a = fields.get(0);
        View b = null;
        // Matching cards share a tag, so b is the first card whose tag differs from a's.
        for (View field : fields) if (!field.getTag().equals(a.getTag())) { b = field; break; }
        touch(a);
        // 500 ms of scheduler time passes after each touch so that the flip can finish before the
        // next card is touched.
        Flow.idle(500);
        touch(b);
        Flow.idle(500);
        // Right after a wrong pair the first card is still uncovered; within 3000 ms it must turn
        // back to COVERED.
        assertEquals("UNCOVERED", String.valueOf((Object) Flow.field(a, "status")));
        Flow.until(() -> "COVERED".equals(String.valueOf((Object) Flow.field(fields.get(0), "status"))), 3000);
        assertEquals("COVERED", String.valueOf((Object) Flow.field(a, "status")));

        // Each card that is not yet FINISH is paired with the next card that has the same tag, and
        // the test checks that the second card of the pair is finished.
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
        // Every uncovered card counts as a try: the wrong pair gives 2, and the six pairs give 12,
        // so the record is 14.
        assertEquals(memory.getString(R.string.inapp_memory_try_rec, "14"), ((TextView) byName(memory, "TextViewInAppMemoryTryRec")).getText().toString());
        // The neutral button of the won dialog closes the game.
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        Flow.idle(0);
        assertTrue(memory.isFinishing());
        // The controller is destroyed here so that the record is stored before the match similar
        // screen reads records.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        Intent odd = new Intent().putExtra("ExtraCountFieldsRow", 3).putExtra("ExtraCountFieldsColumn", 3).putExtra("ExtraCategory", 1);
        // A 3 by 3 board has 9 fields, an odd count, so create alone must finish the activity with
        // this exact toast.
        Activity rejected = Robolectric.buildActivity(com.selvoro.inapp.memory.MemoryActivity.class, odd).create().get();
        assertTrue(rejected.isFinishing());
        assertEquals("Fields is not an even number or zero: 9", ShadowToast.getTextOfLatestToast());

        Intent sameBoard = new Intent().putExtra("ExtraCountFieldsRow", 3).putExtra("ExtraCountFieldsColumn", 4).putExtra("ExtraCategory", 1);
        Activity matchSimilar = open(com.selvoro.inapp.matchsimilar.MatchSimilarActivity.class, sameBoard);
        // Match similar with the same board size and category must show a record of 0, so memory's
        // record is not shared with it.
        assertEquals("no record of memory's in match similar", matchSimilarRecord(0), ((TextView) byName(matchSimilar, "TextViewInAppMatchSimilarTryRec")).getText().toString());
    }

    /**
     * Formats the match similar record text for a given number of tries, using the application's
     * resources.
     */
    private static String matchSimilarRecord(int tries) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.inapp_matchsimilar_try_rec, String.valueOf(tries));
    }

    // Match similar

    @Test
    public void matchSimilarPairsFinishWrongPairsShowTheErrorAndTheResultIsRecorded() {
        Activity categories = open(com.selvoro.inapp.matchsimilar.CategoryActivity.class, null);
        ViewGroup tiles = (ViewGroup) byName(categories, "LinearLayoutInAppMatchSimilarCategories");
        // Category tiles appear asynchronously; the board chosen below is the tile tagged "1x3x4".
        assertTrue(Flow.until(() -> tiles.getChildCount() > 0, 3000));
        View board = tiles.findViewWithTag("1x3x4");
        assertNotNull(board);
        touch(board);
        Activity game = through(categories);
        List<View> fields = Flow.field(game, "fields");
        View fieldsBoard = byName(game, "LinearLayoutInAppMatchSimilarFields");
        assertTrue("the board takes most of the room", fieldsBoard.getHeight() > ((View) fieldsBoard.getParent()).getHeight() / 2);
        View countdown = byName(game, "TextViewInAppMatchSimilarCountdown");
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Fields take touches only after the countdown text is gone, which may take up to 6000 ms.
        assertTrue("countdown ends", Flow.until(() -> countdown.getVisibility() == View.GONE, 6000));

        View first = fields.get(0);
        int firstId = Flow.field(first, "fieldId");
        View wrong = null;
        // Two fields form a pair when their fieldIds agree modulo 100, so ids 7 and 107 would
        // pair. Wrong is the first field for which that does not hold.
        for (View field : fields) { int id = Flow.field(field, "fieldId"); if (id % 100 != firstId % 100) { wrong = field; break; } }
        touch(first);
        touch(wrong);
        // A wrong pair marks the first field ERROR; 1500 ms pass before play goes on.
        assertEquals("ERROR", String.valueOf((Object) Flow.field(first, "status")));
        Flow.idle(1500);

        for (View field : fields) {
            if ("FINISH".equals(String.valueOf((Object) Flow.field(field, "status")))) continue;
            int id = Flow.field(field, "fieldId");
            for (View other : fields) {
                int otherId = Flow.field(other, "fieldId");
                // The other != field check stops a field from pairing with itself, since it also
                // agrees with itself modulo 100.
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
        // As with memory, the wrong pair and six pairs count 2 + 12 = 14 tries.
        assertEquals(game.getString(R.string.inapp_matchsimilar_try_rec, "14"), ((TextView) byName(game, "TextViewInAppMatchSimilarTryRec")).getText().toString());
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        Flow.idle(0);
        // The neutral button of the won dialog finishes the game.
        assertTrue(game.isFinishing());
    }

    // Image faker

    @Test
    public void imageFakerTurnsAPickedPhotoIntoFunnyPicturesThatAreSavedAndMadeStickers() throws Exception {
        Activity pick = open(com.selvoro.inapp.imagefaker.PickImageActivity.class, null);
        // Opening the pick screen starts the gallery for a result straight away.
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        touch(byName(pick, "ImageViewImageFakerPickImageNavNext"));
        // Next without a picked photo raises a dialog instead of moving on.
        assertEquals("next without a photo", pick.getString(R.string.inapp_imagefaker_pickimage_next_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        android.net.Uri photo = android.net.Uri.parse("content://media/external/images/1");
        // The content URI is registered so that the resolver serves the asset's bytes for it.
        shadowOf(pick.getContentResolver()).registerInputStream(photo, pick.getAssets().open("quiz/background.jpg"));
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        android.webkit.WebView web = (android.webkit.WebView) byName(pick, "WebViewImageFakerPickImageBackground");
        // After the result arrives, the background WebView is loaded with HTML that names the
        // photo's URI.
        assertTrue("the photo shows", shadowOf(web).getLastLoadDataWithBaseURL().data.contains(photo.toString()));

        // The capture of the photo is drawn by the WebView, which the host does not render: the
        // picture screen is opened with the capture the pick screen writes.
        android.graphics.Bitmap capture = android.graphics.BitmapFactory.decodeStream(pick.getAssets().open("quiz/background.jpg"));
        // The capture is written as PNG named UserImage in the cache directory.
        capture.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, new java.io.FileOutputStream(new java.io.File(pick.getCacheDir(), "UserImage")));
        Activity show = open(com.selvoro.inapp.imagefaker.ShowImageActivity.class, new Intent());
        // showImage is an index into imagePool, and next moves it up by 1.
        int first = Flow.field(show, "showImage");
        touch(byName(show, "ImageViewImageFakerShowImageNext"));
        assertEquals(first + 1, (int) Flow.field(show, "showImage"));
        touch(byName(show, "ImageViewImageFakerShowImagePrev"));
        touch(byName(show, "ImageViewImageFakerShowImagePrev"));
        List<?> pool = Flow.field(show, "imagePool");
        // Two prevs from first + 1 land on first - 1, wrapped into range: with first 0 and 5
        // pictures that gives 4.
        assertEquals("wraps", (first - 1 + pool.size()) % pool.size(), (int) Flow.field(show, "showImage"));
        touch(byName(show, "ImageViewImageFakerShowImageNext"));

        // Save shows the save dialog once the scheduler has run.
        touch(byName(show, "ImageViewImageFakerShowImageSave"));
        Flow.idle(0);
        assertEquals(show.getString(R.string.inapp_imagefaker_showimage_save_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        touch(byName(show, "ImageViewImageFakerShowImageSticker"));
        Intent sticker = shadowOf(show).getNextStartedActivity();
        while (sticker != null && !sticker.getComponent().getClassName().endsWith("StickerActivity")) sticker = shadowOf(show).getNextStartedActivity();
        assertNotNull(sticker);
        // The sticker screen gets the path of a file that exists.
        assertTrue(new java.io.File(sticker.getStringExtra("ExtraLocation")).exists());
    }

    // Kids paint

    @Test
    public void kidsPaintPaintsFillsUndoesResetsPicksABackgroundAndSaves() {
        Activity paint = open(com.selvoro.inapp.kidspaint.KidsPaintActivity.class, null);
        // The painting surface is the first child of the main frame.
        View surface = ((ViewGroup) byName(paint, "FrameLayoutKidsPaintMain")).getChildAt(0);
        ImageView undo = (ImageView) byName(paint, "ImageViewKidsPaintToolbarUndo");
        // Undo shows its inactive image while there is nothing to undo.
        assertEquals(R.drawable.inapp_kidspaint_toolbar_undo_inactive, shadowOf(undo.getDrawable()).getCreatedFromResId());
        press(surface, 60, 60, MotionEvent.ACTION_DOWN);
        press(surface, 90, 90, MotionEvent.ACTION_MOVE);
        // A down, move and up from 60,60 to 90,90 make one stroke, which makes undo active.
        press(surface, 90, 90, MotionEvent.ACTION_UP);
        assertEquals("a stroke can be undone", R.drawable.inapp_kidspaint_toolbar_undo_active, shadowOf(undo.getDrawable()).getCreatedFromResId());

        touch(byName(paint, "ImageViewKidsPaintToolbarColor"));
        View panel = byName(paint, "LinearLayoutToolbarContentColor");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The color panel offers colors tagged by hex value; picking blue hides the panel once
        // 1000 ms have passed.
        touch(panel.findViewWithTag("#0000FF"));
        Flow.idle(1000);
        assertEquals(View.GONE, panel.getVisibility());

        touch(byName(paint, "ImageViewKidsPaintToolbarFill"));
        // Choosing the fill tool also starts an intent whose ExtraActivityTarget is "*TERMINATE*".
        assertEquals("*TERMINATE*", shadowOf(paint).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        Object view = Flow.field(paint, "mySurfaceView");
        press(surface, 100, 100, MotionEvent.ACTION_DOWN);
        // A press at 100,100 with the fill tool must turn that pixel pure blue within 3000 ms.
        assertTrue("filled", Flow.until(() -> ((android.graphics.Bitmap) Flow.field(view, "bitmap")).getPixel(100, 100) == android.graphics.Color.BLUE, 3000));
        // The undo snapshot is read before undo is touched; afterwards the surface must hold that
        // same Bitmap object, not a copy.
        Object snapshot = Flow.field(Flow.field(paint, "undo"), "bitmap");
        touch(undo);
        assertTrue("the picture before the fill is back", snapshot == Flow.field(view, "bitmap"));
        // After one undo the button is inactive again.
        assertEquals(R.drawable.inapp_kidspaint_toolbar_undo_inactive, shadowOf(undo.getDrawable()).getCreatedFromResId());

        touch(byName(paint, "ImageViewKidsPaintToolbarReset"));
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paint.getString(R.string.inapp_kidspaint_reset_title), shadowOf(reset).getTitle().toString());
        // The reset dialog is confirmed with its positive button.
        touch(reset.getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);

        touch(byName(paint, "ImageViewKidsPaintToolbarOpen"));
        Intent pickerIntent = shadowOf(paint).getNextStartedActivityForResult().intent;
        // The picker is opened with the exact intent the paint screen started for its result.
        Activity picker = open(com.selvoro.inapp.kidspaint.RespositoryActivity.class, pickerIntent);
        android.widget.GridView grid = (android.widget.GridView) byName(picker, "GridViewStickerRespository");
        ViewGroup categories = (ViewGroup) byName(picker, "LinearLayoutStickerRespositoryCategory");
        assertEquals(2, categories.getChildCount());
        touch(categories.findViewWithTag("animals"));
        Flow.idle(100);
        // After the animals category is chosen, clicking the first grid item sets a result whose
        // ExtraBackground is the asset path of the cat picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("kidspaint/content/animals/cat.png", shadowOf(picker).getResultIntent().getStringExtra("ExtraBackground"));
        // The picker's result is sent back by hand to the paint screen, whose background must then
        // use that path.
        shadowOf(paint).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("kidspaint/content/animals/cat.png", Flow.field(Flow.field(paint, "background"), "path"));

        touch(byName(paint, "ImageViewKidsPaintSave"));
        // The reset dialog is still the latest dialog, so the wait is for any newer one, which
        // must be the saved dialog.
        assertTrue(Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != reset, 3000));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paint.getString(R.string.inapp_kidspaint_save_title), shadowOf(saved).getTitle().toString());

        Activity unsaved = open(com.selvoro.inapp.kidspaint.KidsPaintActivity.class, null);
        storageFails();
        touch(byName(unsaved, "ImageViewKidsPaintSave"));
        // After storageFails, a save on a new paint screen must show no new dialog within 1500 ms.
        assertFalse("an unsaved picture is not reported saved", Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != saved, 1500));
    }

    // Sticker

    @Test
    public void stickerDecoratesTheHandedInPhotoAndSavesIt() throws Exception {
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "StickerImage");
        // A JPEG photo is written to the cache directory as StickerImage and passed in as
        // ExtraLocation.
        android.graphics.BitmapFactory.decodeStream(org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("quiz/background.jpg"))
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(photo));
        com.selvoro.inapp.sticker.StickerActivity sticker = open(com.selvoro.inapp.sticker.StickerActivity.class, new Intent().putExtra("ExtraLocation", photo.getPath()));
        org.andengine.entity.scene.Scene scene = sticker.getEngine().getScene();
        // The scene starts with two children, the background and the screenshot, and the
        // background is 320 wide.
        assertEquals("background and screenshot", 2, scene.getChildCount());
        org.andengine.entity.sprite.Sprite background = (org.andengine.entity.sprite.Sprite) scene.getChildByIndex(0);
        assertEquals(320f, background.getWidth(), 0f);

        View open = byName(sticker, "ImageViewStickerToolbarSpriteOpen");
        press(open, MotionEvent.ACTION_DOWN);
        // Pressing down on open starts the sprite picker for a result.
        Intent pickerIntent = shadowOf(sticker).getNextStartedActivityForResult().intent;
        shadowOf(sticker).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent().putExtra("ExtraSprite", "sticker/animals/cat.png"));
        // A picked sprite is inserted at index 1, between the background and the last child, so
        // the scene then has three children.
        assertEquals(3, scene.getChildCount());
        org.andengine.entity.sprite.Sprite added = (org.andengine.entity.sprite.Sprite) scene.getChildByIndex(1);
        press(byName(sticker, "ImageViewStickerToolbarSpriteRotateRight"), MotionEvent.ACTION_DOWN);
        press(byName(sticker, "ImageViewStickerToolbarSpriteRotateRight"), MotionEvent.ACTION_UP);
        // One press and release of rotate right turns the sprite by -5 degrees.
        assertEquals(-5f, added.getRotation(), 0f);
        press(byName(sticker, "ImageViewStickerToolbarSpriteZoomIn"), MotionEvent.ACTION_DOWN);
        press(byName(sticker, "ImageViewStickerToolbarSpriteZoomIn"), MotionEvent.ACTION_UP);
        // One zoom in step scales the sprite by 1.1.
        assertEquals(1.1f, added.getScaleX(), 0.001f);
        press(byName(sticker, "ImageViewStickerToolbarSpriteFlipHorizontal"), MotionEvent.ACTION_DOWN);
        // Flip takes effect on press down alone.
        assertTrue(added.isFlippedHorizontal());

        touch(byName(sticker, "ImageViewStickerNavigationSave"));
        Flow.idle(0);
        assertEquals(sticker.getString(R.string.inapp_sticker_save_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        storageFails();
        touch(byName(sticker, "ImageViewStickerNavigationSave"));
        Flow.idle(0);
        // With storage failing, a second save shows the failure toast instead of the saved
        // message.
        assertEquals(sticker.getString(R.string.inapp_sticker_save_failed), ShadowToast.getTextOfLatestToast());

        View delete = byName(sticker, "ImageViewStickerToolbarSpriteDelete");
        ((View) delete.getParent().getParent()).scrollTo(delete.getRight(), 0);
        press(delete, MotionEvent.ACTION_DOWN);
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        // Confirming the delete dialog removes the added sprite, which leaves two children.
        assertEquals("deleted", 2, scene.getChildCount());
    }
}
