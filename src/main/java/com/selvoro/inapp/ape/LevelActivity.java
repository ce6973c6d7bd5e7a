/*
 * Shows seven level buttons for levels 3 to 9, where array index i is level i + 3, and keeps which
 * levels are released as booleans in shared preferences. onStart redraws every button from those
 * flags and then releases the level passed in EXTRA_LEVEL, animating its button when the level is
 * newly released. A released level's button starts VideoAd with ApeActivity as the target and with
 * the level number; tapping a locked button does nothing.
 */
package com.selvoro.inapp.ape;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.VideoAd;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LevelActivity extends Activity {

  public  static final String

    EXTRA_LEVEL = "Level";

  /**
   * Formatted with a level number; for example, level 5 gives GameApe_Level5Released.
   */
  private static final String

    PREFERENCES_LEVEL_RELEASED = "GameApe_Level%1dReleased";

  public  static final String

    PREFERENCES_VOLUME         = "GameApe_Volume";

  public  static final int

    LEVEL_MAX       = 7;

  private SharedPreferences preferences;
  private Animation animation[] = new Animation[2];
  private BitmapFactory.Options options;
  private ImageView imageViewLevel[] = new ImageView[LEVEL_MAX];
  /**
   * Drawable ids are looked up by name; for example, index 0 uses inapp_ape_level_level3_clear and
   * inapp_ape_level_level3_active.
   */
  private int
    imagePoolLevelClear[] = new int[LEVEL_MAX],
    imagePoolLevelActive[] = new int[LEVEL_MAX],
    imagePoolLevelLocked;
  /**
   * Holds the single timer for unlockLevel's animation so that onStop can cancel it.
   */
  private Timer timer[] = new Timer[1];

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inapp_ape_level);
    setBackground();
    // These options are shared by setLayout and showLevels: no density scaling and 2 bytes per
    // pixel.
    options = new BitmapFactory.Options();
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    for (int i = 0; i < LEVEL_MAX; i++) {
      imageViewLevel[i] = (ImageView)findViewById(getResources().getIdentifier("ImageViewLevelLevel" + (i + 3), "id", getPackageName()));
    }
    // Zurück
    findViewById(R.id.ImageViewInAppApeLevelBack).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
    // Informationen
    findViewById(R.id.ImageViewInAppApeLevelInfo).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(view.getContext(), InfoActivity.class));
        }
      });
    imagePoolLevelLocked  = R.drawable.inapp_ape_level_locked;
    for (int i = 0; i < LEVEL_MAX; i++) {
      imagePoolLevelClear [i] = getResources().getIdentifier("inapp_ape_level_level" + (i + 3) + "_clear" , "drawable", getPackageName());
      imagePoolLevelActive[i] = getResources().getIdentifier("inapp_ape_level_level" + (i + 3) + "_active", "drawable", getPackageName());
    }
    // Level setzen
    setLayout();
    // Voreinstellungen
    preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    // Level Animationen
    animation[0] = AnimationUtils.loadAnimation(this, R.anim.inapp_ape_fade_out);
    animation[1] = AnimationUtils.loadAnimation(this, R.anim.inapp_ape_fade_in);
    // Levelklick
    for (int i = 0; i < LEVEL_MAX; i++) {
      final int levelNumber = i + 3;
      imageViewLevel[i].setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The flag is read on each tap, so a level released later in onStart becomes playable
            // without a new listener.
            if (preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, levelNumber), false)) {
              Intent intent = new Intent(v.getContext(), VideoAd.class);
              intent.putExtra("ExtraActivityTarget", ApeActivity.class.getName());
              intent.putExtra(EXTRA_LEVEL, levelNumber);
              startActivity(intent);
            }
          }
        });
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.activityStart(this);
    // Drawing before unlocking means a newly released level is still drawn locked, and the unlock
    // animation then swaps in its image. Because this runs in onStart, the flags are read again
    // whenever the screen comes back.
    showLevels();
    // Level freischalten
    int levelToUnlock = getIntent().getIntExtra(EXTRA_LEVEL, 3);
    // Without the extra this releases level 3, so the first level is open on first launch; a level
    // that is already released is left unchanged.
    unlockLevel(levelToUnlock);
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.activityStop(this);
    // Stops an unlock animation from touching views after the screen has stopped.
    for (Timer t : timer) if (t != null) t.cancel();
  }

  private void setLayout() {
    // Locked images act as placeholders until preferences are read; showLevels in onStart replaces
    // them.
    for (int i = 0; i < LEVEL_MAX; i++) imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), imagePoolLevelLocked, options));
  }

  private void showLevels() {
    for (int i = 0; i < LEVEL_MAX; i++) {
      final int levelPosition = i;
      // A level is drawn locked if its own flag is unset, cleared if the next level's flag is set,
      // and active otherwise. Example: with levels 3 and 4 released, level 3 is cleared, 4 is
      // active, and 5 to 9 are locked.
      if (!preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, levelPosition + 3), false)) {
        imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), imagePoolLevelLocked, options));
      } else if (preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, levelPosition + 3 + 1), false)) {
        imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), imagePoolLevelClear[i], options));
      } else {
        imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), imagePoolLevelActive[i], options));
      }
    }
  }

  private void unlockLevel(final int level) {
    // level must be 3 to 9 so that level - 3 indexes the button arrays.
    if (!preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, level), false)) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(String.format(PREFERENCES_LEVEL_RELEASED, level), true);
      // commit writes the flag synchronously, before the animation is scheduled.
      editor.commit();
      final Handler handler = new Handler();
      timer[0] = new Timer();
      // The first run comes after 800 ms and then every 200 ms. At 800 ms the button fades out; at
      // 1000 ms the previous level turns cleared, this one turns active and fades in; at 1200 ms
      // the timer is cancelled. Example: level 5 animates index 2 and marks index 1, level 4, as
      // cleared.
      timer[0].schedule(
        new TimerTask() {
          int
            levelPosition = level - 3,
            timerRun = 0;
          @Override
          public void run() {
            handler.post(new Runnable() {
              @Override
              public void run() {
                switch (timerRun) {
                  case 0 :
                    imageViewLevel[levelPosition].startAnimation(animation[0]);
                    timerRun++;
                    break;
                  case 1 :
                    // Level 3 has no previous button to mark as cleared.
                    if (levelPosition > 0) imageViewLevel[levelPosition-1].setImageResource(imagePoolLevelClear[levelPosition-1]);
                    imageViewLevel[levelPosition].setImageResource(imagePoolLevelActive[levelPosition]);
                    imageViewLevel[levelPosition].startAnimation(animation[1]);
                    timerRun = -1;
                    break;
                  case -1 :
                    timer[0].cancel();
                    // Moving timerRun to -2 leaves no case matching, so any run already queued
                    // does nothing.
                    timerRun--;
                    break;
                }
              }
            });
          }
        }, 800, 200);
    }
  }

  private void setBackground() {
    ImageView imageView = (ImageView)findViewById(R.id.ImageViewInAppApeBackground);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    try {
      // Uses the same decode settings as the level buttons; an unreadable asset leaves the
      // background empty.
      imageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(ApeActivity.ASSETS_PATH + File.separator + "background_level.jpg"), null, options));
    } catch (IOException e) {
    }
  }

}
