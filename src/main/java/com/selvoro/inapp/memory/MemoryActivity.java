/*
 * Runs one memory game. It builds a grid of Field cards from image pairs in a per-category asset
 * folder, times play with a Chronometer, counts tries and keeps the best try count and best time
 * in two Highscore records. Fields call back when a card has flipped face up, when a face-up card
 * is pressed, and when a flip starts, which plays a sound. timers[1] covers a mismatched pair
 * after two seconds and timers[0] shows the win dialog. These timers, the fields' timers, the
 * chronometer, the sounds and the ad are all released in onDestroy.
 */
package com.selvoro.inapp.memory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.settings.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryActivity extends Activity implements
        Field.OnFieldListener
{
    public static final String          EXTRA_COUNT_FIELDS_ROW = "ExtraCountFieldsRow";
    public static final String          EXTRA_COUNT_FIELDS_COLUMN = "ExtraCountFieldsColumn";
    public static final String          EXTRA_CATEGORY = "ExtraCategory";
    public static final String          ASSETS_PATH = "memory";
    private static final String         IMAGE_BACKGROUND = "background.jpg";
    /**
     * Static so Field can build asset paths. Because it is also the intent default, a later game
     * keeps the previous category when no extra is given.
     */
    static int                          category = 0;
    private Ad                          ad;
    private int                         countRow = 4;
    private int                         countColumn = 3;
    /**
     * Number of cards actually dealt, at most the grid size; the win check compares the count of
     * finished cards against it.
     */
    private int                         maxFields;
    private ArrayList<Field>            fields = new ArrayList<Field> ();
    private ArrayList<String>           cards = new ArrayList<String> ();
    private int                         tries = 0;
    private TextView                    textViewTry;
    private TextView[]                  textViewHighscore = new TextView[2];
    private Chronometer                 chronometer;
    private Highscore[]                 highscores = new Highscore[2];
    private SoundFX                     soundFx;
    private Handler                     handler = new Handler ();
    /**
     * Index 0 delays the win dialog and index 1 covers a mismatched pair; only the latest timer of
     * each kind is kept.
     */
    private Timer[]                     timers = new Timer[2];
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.inapp_memory_activity);
        
        countRow = getIntent ().getIntExtra (EXTRA_COUNT_FIELDS_ROW, countRow);
        countColumn = getIntent ().getIntExtra (EXTRA_COUNT_FIELDS_COLUMN, countColumn);
        
        // Cards come in pairs, so an odd or empty grid cannot be dealt. For example, 3 by 3 gives
        // 9 and closes the screen.
        if (countRow * countColumn % 2 != 0 || countRow * countColumn == 0)
        {
            Toast.makeText (this, "Fields is not an even number or zero: " + countRow * countColumn,
                    Toast.LENGTH_SHORT).show ();
            finish ();
            return;
        }
        
        category = getIntent ().getIntExtra (EXTRA_CATEGORY, category);
        
        // getCards also sets maxFields and fills cards, which setLayout and setFields below depend
        // on.
        if (getCards () == 0)
        {
            Toast.makeText (this, "Category " + category + " not available", Toast.LENGTH_LONG).show ();
            finish ();
            return;
        }
        
        soundFx = new SoundFX (getApplicationContext ());
        setLayout ();
        setTry ();
        setBackground ();
        // The fields must exist before setFields hands them their cards, and the shuffle comes
        // first so each card lands at a random place.
        shuffle ();
        setFields ();
        
        chronometer = new Chronometer ((TextView)findViewById (R.id.TextViewInAppMemoryTime));
        
        // Keyed per game, category and grid size, e.g. "memory-2-4x3", so each board has its own
        // records and match similar's records of the same board stay apart.
        highscores[0] = new Highscore (getApplicationContext (), Highscore.CATEGORY_TRY, Highscore.TYPE_ASCENDING, "memory-" + category + "-" + countRow + "x" + countColumn);
        highscores[1] = new Highscore (getApplicationContext (), Highscore.CATEGORY_TIME, Highscore.TYPE_ASCENDING, "memory-" + category + "-" + countRow + "x" + countColumn);
        setHighscore ();
        
        findViewById (R.id.ImageViewInAppMemoryBack).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                finish ();
            }
        });
        
        ad = new Ad (this, (LinearLayout)findViewById (R.id.LinearLayoutInAppMemoryAd));
        
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream (AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onStart ()
    {
        super.onStart ();
        GoogleAnalytics.activityStart (this);
        
        // With ads, the field area gets weight 0.25 and the spacer is shown; otherwise it gets
        // 0.15 and the spacer is removed.
        if (MyApplication.Ads)
        {
            LinearLayout layout = (LinearLayout)findViewById (R.id.LinearLayoutInAppMemoryFields);
            ((LinearLayout.LayoutParams)layout.getLayoutParams ()).weight = 0.25f;
            findViewById (R.id.LinearLayoutInAppMemorySpace).setVisibility (View.VISIBLE);
        }
        else
        {
            LinearLayout layout = (LinearLayout)findViewById (R.id.LinearLayoutInAppMemoryFields);
            ((LinearLayout.LayoutParams)layout.getLayoutParams ()).weight = 0.15f;
            findViewById (R.id.LinearLayoutInAppMemorySpace).setVisibility (View.GONE);
        }
        
        if (ad != null)
            ad.start (0);
    }
    
    @Override
    protected void onResume ()
    {
        super.onResume ();
        
        // Restarts the clock only if onPause froze it mid-game.
        if (chronometer != null)
            chronometer.resume ();
        
        if (ad != null)
            ad.resume ();
    }
    
    @Override
    protected void onPause ()
    {
        super.onPause ();
        
        if (chronometer != null)
            chronometer.pause ();
        
        if (soundFx != null)
            soundFx.stopAll ();
        
        // Records are written on every pause, so a finish after a win also stores them.
        for (Highscore highscore : highscores)
            highscore.save ();
        
        if (ad != null)
            ad.pause ();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop ();
        GoogleAnalytics.activityStop (this);
        
        if (ad != null)
            ad.stop ();
    }
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        
        for (Field field : fields)
            field.destroy ();
        
        for (Timer timer : timers)
        {
            if (timer != null)
                timer.cancel ();
        }
        
        if (chronometer != null)
            chronometer.destroy ();
        
        if (soundFx != null)
            soundFx.destroy ();
        
        if (ad != null)
            ad.destroy (false);
    }
    
    /**
     * The asset folder's files are shuffled and the covered, finish and background pictures are
     * skipped. Each remaining file is added twice in a row. A missing or empty folder returns 0.
     */
    private int getCards ()
    {
        List<String> files = new ArrayList<String> ();
        
        try
        {
            files = Arrays.asList (getAssets ().list (ASSETS_PATH + File.separator + category));
        }
        catch (IOException e) {}
        
        Collections.shuffle (files);
        List<String> tmp = new ArrayList<String> ();
        
        for (String file : files)
        {
            if (file.equals (Field.IMAGE_COVERED) ||
                    file.equals (Field.IMAGE_FINISH) ||
                    file.equals (IMAGE_BACKGROUND))
                continue;
            
            tmp.add (file);
            tmp.add (file);
        }
        
        if (tmp.size () == 0)
            return 0;
        
        // The grid size is even and the doubled list is even, so the first maxFields entries are
        // whole pairs. Example: a 4 by 3 grid with 10 images gives 20 entries and maxFields 12, so
        // 6 random images are dealt. With 4 images, maxFields drops to 8.
        maxFields = countRow * countColumn > tmp.size () ? tmp.size () : countRow * countColumn;
        
        for (int i = 0; i < maxFields; i++)
            cards.add (tmp.get (i));
        
        return cards.size ();
    }
    
    /**
     * A new horizontal row starts every countRow cards, and every card has equal weight. Example:
     * 8 cards with countRow 3 give rows of 3, 3 and 2. The last row then gets 1 empty weighted
     * view, so its cards keep the same width.
     */
    private void setLayout ()
    {
        LinearLayout layout;
        ArrayList<LinearLayout> rows = new ArrayList<LinearLayout> ();
        
        for (int i = 0; i < maxFields; i++)
        {
            if (i % countRow == 0)
            {
                layout = new LinearLayout (getApplicationContext ());
                layout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                layout.setOrientation (LinearLayout.HORIZONTAL);
                rows.add (layout);
            }
            
            Field field = new Field (getApplicationContext ());
            field.setOnFieldListener (this);
            fields.add (field);
            rows.get (rows.size () - 1).addView (field);
        }
        
        if (maxFields % countRow > 0)
        {
            for (int i = maxFields % countRow; i < countRow; i++)
            {
                View view = new View (getApplicationContext ());
                view.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                rows.get (rows.size () - 1).addView (view);
            }
        }
        
        for (LinearLayout row : rows)
            ((LinearLayout)findViewById (R.id.LinearLayoutInAppMemoryFields)).addView (row);
    }
    
    private void setBackground ()
    {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options ();
        bitmapFactoryOptions.inScaled = false;
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        try
        {
            ((ImageView)findViewById (R.id.ImageViewInAppMemoryBackground)).setImageBitmap (BitmapFactory.decodeStream (getAssets ().open(
                    ASSETS_PATH + File.separator + category + File.separator + IMAGE_BACKGROUND),null, bitmapFactoryOptions));
        }
        catch (IOException e) { }
    }
    
    private void setTry ()
    {
        if (textViewTry == null)
            textViewTry = (TextView)findViewById (R.id.TextViewInAppMemoryTry);
        
        textViewTry.setText (String.format (getString (R.string.inapp_memory_try), tries));
    }
    
    private void shuffle ()
    {
        Collections.shuffle (cards);
    }
    
    /**
     * The digits in a card's file name become its tag, and two cards match when their tags are
     * equal. The index becomes the card's id, which tells the pressed card apart from the others.
     */
    private void setFields ()
    {
        for (int i = 0; i < fields.size (); i++)
        {
            String card = cards.get (i);
            int id = Integer.valueOf(card.replaceAll ("[^0-9]", ""));
            fields.get (i).setTag (id);
            fields.get (i).setImageField (card);
            fields.get (i).setId (i);
        }
    }
    
    /**
     * A missing record reads as 0, so 0 and 0.0 show until a game is won. The time record is
     * stored in milliseconds and shown in seconds.
     */
    private void setHighscore ()
    {
        if (textViewHighscore[0] == null)
            textViewHighscore[0] = (TextView)findViewById (R.id.TextViewInAppMemoryTryRec);
        
        textViewHighscore[0].setText (String.format (getString (R.string.inapp_memory_try_rec),
                (int)highscores[0].getValue ()));
        
        if (textViewHighscore[1] == null)
            textViewHighscore[1] = (TextView)findViewById (R.id.TextViewInAppMemoryTimeRec);
        
        textViewHighscore[1].setText (String.format(getString (R.string.inapp_memory_time_rec),
                new DecimalFormat ("0.0").format (highscores[1].getValue () / 1000f)));
    }
    
    /**
     * Runs after a card has finished flipping face up. Every such flip counts as a try, and the
     * first one of the game starts the clock.
     */
    @Override
    public void onFieldClickCovered (View view)
    {
        if (!chronometer.isRunning ())
            chronometer.start ();
        
        // A pending cover-back of a mismatched pair is dropped. If that pair is still face up, the
        // branch for more than two uncovered cards covers it in this call.
        if (timers[1] != null)
            timers[1].cancel ();
        
        tries++;
        setTry ();
        
        final ArrayList<Field> fieldsUncovered = new ArrayList<Field> ();
        
        int finish = 0;
        
        // count finished fields and collect the uncovered ones
        for (Field field : fields)
        {
            if (field.getStatus () == Field.Status.FINISH)
                finish++;
            else if (field.getStatus () == Field.Status.UNCOVERED)
                fieldsUncovered.add (field);
        }
        
        // With exactly two cards face up, equal tags turn both to FINISH and add them to the
        // count. The correct sound is skipped when this pair ends the game, because the win sound
        // plays instead.
        if (fieldsUncovered.size () == 2)
        {
            if (Integer.valueOf (fieldsUncovered.get (0).getTag ().toString ()).equals (
                Integer.valueOf (fieldsUncovered.get (1).getTag ().toString ())))
            {
                // set finish images
                for (Field field : fieldsUncovered)
                {
                    finish++;
                    field.setStatus (Field.Status.FINISH);
                }
                
                if (finish != maxFields)
                    soundFx.play (SoundFX.CORRECT);
            }
            else
            {
                // close them again after some time
                timers[1] = new Timer ();
                // The covering is posted to the handler's thread two seconds later, unless a
                // following press cancels the timer first.
                timers[1].schedule(new TimerTask ()
                {
                    @Override
                    public void run ()
                    {
                        handler.post (new Runnable ()
                        {
                            @Override
                            public void run ()
                            {
                                for (Field field : fieldsUncovered)
                                    field.setStatus (Field.Status.COVERED);
                            }
                        });
                    }
                }, 2000);
            }
        }
        else if (fieldsUncovered.size () > 2)
        {
            // cover all other uncovered fields
            for (Field field : fieldsUncovered)
            {
                // The card that triggered this call, found by its id, stays face up.
                if (field.getId () != view.getId ())
                    field.setStatus (Field.Status.COVERED);
            }
        }
        
        // Example: with 12 cards, 10 already finished and a matching last pair, finish reaches 12
        // and the game is won.
        if (finish == maxFields)
        {
            soundFx.play (SoundFX.WON);
            
            // Both records use TYPE_ASCENDING, so fewer tries or a shorter time counts as a new
            // record.
            boolean newRecordTry = highscores[0].setValue (tries);
            
            // stop freezes the displayed time and returns the elapsed milliseconds that the dialog
            // shows.
            final long time = chronometer.stop ();
            
            boolean newRecordTime = highscores[1].setValue (time);
            
            final boolean newRecord = newRecordTry || newRecordTime;
            
            setHighscore ();
            
            // The dialog appears 200 ms later on the handler's thread. It cannot be cancelled, and
            // its button closes the activity.
            timers[0] = new Timer ();
            timers[0].schedule(new TimerTask ()
            {
                @Override
                public void run ()
                {
                    handler.post (new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder (MemoryActivity.this);
                            builder.setCancelable (false);
                            
                            if (newRecord)
                                builder.setTitle (R.string.inapp_memory_won_newrecord);
                            else
                                builder.setTitle (R.string.inapp_memory_won_title);
                            
                            StringBuilder content = new StringBuilder ();
                            content.append (String.format (getString (R.string.inapp_memory_try), tries) + "\n");
                            content.append (String.format (getString (R.string.inapp_memory_time),
                                    new DecimalFormat ("0.0").format (time / 1000f)));
                            builder.setMessage (content);
                            
                            builder.setNeutralButton (R.string.inapp_memory_won_button, new DialogInterface.OnClickListener ()
                            {
                                @Override
                                public void onClick (DialogInterface dialog, int i)
                                {
                                    finish ();
                                }
                            });
                            
                            builder.create().show();
                        }
                    });
                }
            }, 200);
        }
    }
    
    @Override
    public void onFlip (Field.Status status)
    {
        // Flips to face up and to face down have separate sounds; any other status is silent.
        switch (status)
        {
        case COVERED:
            soundFx.play (SoundFX.FLIPBACK);
            break;
            
        case UNCOVERED:
            soundFx.play (SoundFX.FLIP);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Runs when a face-up card is pressed, and the pending cover-back is always dropped. With two
     * cards face up, the press counts as a try and the other card flips back at once, leaving the
     * pressed one up.
     */
    @Override
    public void onFieldClickUncovered (View view)
    {
        if (timers[1] != null)
            timers[1].cancel ();
        
        ArrayList<Field> fieldsUncovered = new ArrayList<Field> ();
        
        for (Field field : fields)
        {
            if (field.getStatus () != Field.Status.FINISH &&
                    field.getStatus () == Field.Status.UNCOVERED)
                fieldsUncovered.add (field);
        }
        
        if (fieldsUncovered.size () == 2)
        {
            tries++;
            setTry ();
            
            for (Field field : fieldsUncovered)
            {
                if (field.getId () != view.getId ())
                    field.setStatus (Field.Status.COVERED);
            }
        }
    }
}
