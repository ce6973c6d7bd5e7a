/*
 * Runs one level of a memory game on a grid of nine text fields. Each round places the numbers 1
 * to N in random fields and hides them after 300 ms, and the player must touch them in ascending
 * order. The start button begins each round through nextRound. Touches go through touchField,
 * which reveals the field and compares it with the running counter touchSort. levelCompleted shows
 * the result dialog and then returns to LevelActivity with the next level or level 3. Timer tasks
 * run off the main thread, so they post their view changes through the shared handler, and onStop
 * cancels every timer.
 */
package com.selvoro.inapp.ape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ApeActivity extends Activity {

  public static final String ASSETS_PATH = "ape";

  public static final int FIELDS_SUMMARY = 9;

  /**
   * Index i holds the view whose id is TextViewInAppApeField followed by i + 1, looked up by name
   * in onCreate; gameField[i] wraps the same view.
   */
  private TextView textViewRound, textViewField[] = new TextView[FIELDS_SUMMARY];
  private ImageView imageViewStart;
  private GameField gameField[] = new GameField[FIELDS_SUMMARY];
  /**
   * Slot 1 is the level-end timer, which touchField also uses as the sign that the level is
   * decided; slot 2 hides the numbers after each deal.
   */
  private Timer timer[] = new Timer[3];
  private LevelPreferences levelPreferences;
  /**
   * round counts started rounds from 0; touchSort counts touches in the current round, and so is
   * the number the next touched field must hold.
   */
  private int

    round = 0,
    touchSort;

  /**
   * Created on the main thread as a field initializer, so runnables posted from Timer threads run
   * on the UI thread.
   */
  private Handler handler = new Handler();
  private Ad ad;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inapp_ape_game);
    setBackground();
    textViewRound = (TextView)findViewById(R.id.TextViewInAppApeRound);
    for (int i = 0; i < FIELDS_SUMMARY; i++) textViewField[i] = (TextView)findViewById(getResources().getIdentifier("TextViewInAppApeField" + (i+1), "id", getPackageName()));
    // A missing extra falls back to level 3, and LevelPreferences also maps unknown levels to the
    // level-3 settings.
    levelPreferences = new LevelPreferences(getIntent().getIntExtra(LevelActivity.EXTRA_LEVEL, 3));
    for (int i = 0; i < FIELDS_SUMMARY; i++) gameField[i] = new GameField(textViewField[i]);
    for (int i = 0; i < FIELDS_SUMMARY; i++) {
      final int fieldIndex = i;
      textViewField[i].setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              // Only the press counts, so one touch is never scored twice; returning true consumes
              // the whole gesture.
              case MotionEvent.ACTION_DOWN : touchField(fieldIndex); break;
            }
            return true;
          }
        });
    }
    // Animation StartButton
    imageViewStart = (ImageView)findViewById(R.id.ImageViewInAppApeStart);
    imageViewStart.setImageResource(R.drawable.inapp_ape_game_start1);
    imageViewStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button stays hidden until a round is fully solved, when touchField shows it again.
        v.setVisibility(View.GONE);
        imageViewStart.setImageResource(R.drawable.inapp_ape_game_start2);
        nextRound();
      }
    });
    // Shows 0/3 before the first round.
    setScore();
    // Werbung
    ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutInAppApeAd));
    // Voreinstellungen
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.activityStart(this);
    ad.start(0L);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ad.resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    ad.pause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.activityStop(this);
    for (Timer t : timer) if (t != null) t.cancel();
    ad.stop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ad.destroy(false);
  }

  /**
   * Resetting touchSort makes the first touch of the new round look for number 1.
   */
  private void nextRound() {
    round++;
    setScore();
    touchSort = 0;
    setFields();
  }

  private void setFields() {
    ArrayList<Integer> numberPool = new ArrayList<Integer>();
    for (int i = 0; i < FIELDS_SUMMARY; i++) {
      numberPool.add(i);
      gameField[i].setStatus(GameField.STATUS_FREE);
      gameField[i].setVisible();
    }
    // Each pass puts number i on a still-free field from the pool and removes that field, so no
    // two numbers share a field; with at most nine numbers the pool of nine never runs empty.
    // Example for level 3: numbers 1, 2 and 3 land in three distinct fields.
    for (int i = 1; i <= levelPreferences.getNumbers(); i++) {
      int randomField = new Random().nextInt(numberPool.size());
      gameField[numberPool.get(randomField)].setStatus(i);
      numberPool.remove(randomField);
    }
    // Felder unsichtbar schalten
    timer[2] = new Timer();
    // After 300 ms the text is cleared, but each field keeps its number, so later touches can
    // still be checked.
    timer[2].schedule(
      new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override public void run() {
              for (int i = 0; i < FIELDS_SUMMARY; i++) gameField[i].setInvisible();
            }
          });
        }
      }, 300);
  }

  private void touchField(int field) {
    // Once the level is decided its dialog is on the way, so later touches count for nothing.
    if (timer[1] != null) return;
    // The counter advances before the check, so touch k must land on the field holding k. A free
    // field, a field touched a second time, or any touch while the start button is showing fails
    // the check and loses the level.
    touchSort++;
    gameField[field].setVisible();
    if (gameField[field].isStatus(touchSort)) {
      // Example at level 4 with 3 rounds: the fourth correct touch in round 3 wins, while in
      // rounds 1 and 2 it only brings back the start button.
      if (levelPreferences.getNumbers() == touchSort) {
        if (round >= levelPreferences.getRound()) {
          levelCompleted(true); // Level gewechselt
        } else {
          imageViewStart.setVisibility(View.VISIBLE); // Animation StartButton
        }
      }
    } else {
        levelCompleted(false); // Level nicht gewechselt
    }
  }

  private void levelCompleted(final boolean win) {
    // Assigning timer[1] is what makes touchField ignore every later touch.
    timer[1] = new Timer();
    timer[1].schedule(
      new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override
            public void run() {
              AlertDialog.Builder builder = new AlertDialog.Builder(ApeActivity.this);
              builder.setIcon(0);
              if (win) {
                builder.setTitle(R.string.inapp_ape_game_alertdialog_level_cleared_title);
                builder.setMessage(String.format(getString(R.string.inapp_ape_game_alertdialog_level_cleared_text), levelPreferences.getLevel()));
              } else {
                builder.setTitle(R.string.inapp_ape_game_alertdialog_level_missed_title);
                builder.setMessage(String.format(getString(R.string.inapp_ape_game_alertdialog_level_missed_text), levelPreferences.getLevel()));
              }
              // Both OK and the back key cancel the dialog, so all navigation happens in the
              // cancel listener.
              builder.setPositiveButton(R.string.all_ok,
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                    }
                  });
              builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    Intent intent = new Intent(ApeActivity.this, LevelActivity.class);
                    // A win passes the next level, which LevelActivity then releases; a loss
                    // passes 3, the first level.
                    if (win) intent.putExtra(LevelActivity.EXTRA_LEVEL, levelPreferences.nextLevel()); else intent.putExtra(LevelActivity.EXTRA_LEVEL, 3);
                    // CLEAR_TOP removes activities above an existing LevelActivity in the task,
                    // and finish closes this game screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                  }
                });
                builder.create().show();
              }
            });
        }
      }, 300);
  }

  private void setScore() {
    textViewRound.setText(round + "/" + levelPreferences.getRound());
  }

  private void setBackground() {
    ImageView imageView = (ImageView)findViewById(R.id.ImageViewInAppApeBackground);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The image is decoded at the asset's own pixel size, with no density scaling, at 2 bytes per
    // pixel instead of 4; if the asset cannot be opened, the view stays without a bitmap.
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    try {
      imageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(ASSETS_PATH + File.separator + "background_game.jpg"), null, options));
    } catch (IOException e) {
    }
  }

}
