/*
 * Shows the level selection screen. It initializes the Scoreloop manager that GameActivity later
 * reaches through ScoreloopManagerSingleton.get(), and it destroys the manager in onDestroy. Nine
 * level views each launch VideoAd, passing GameActivity's class name under "ExtraActivityTarget"
 * and the zero-based level. The highscore view opens the Scoreloop leaderboard in the mode of the
 * last level chosen.
 */
package com.selvoro.inapp.a1to60;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.VideoAd;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.File;
import java.io.IOException;

public class StartActivity
extends Activity {
	
    /**
     * Number of level views. Their ids are numbered 1 to 9 and found by name, so the layout must
     * contain every one.
     */
    public static final int LEVEL_SUMMARY = 9;
    
	private View[] view = new View[LEVEL_SUMMARY];
	private View viewHighscore;
	/**
	 * Zero until a level is chosen. It matches the level that GameActivity passes as the mode to
	 * onGamePlayEnded, so the leaderboard opens on that level.
	 */
	private int scoreloopMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_1to60_start);

		ScoreloopManagerSingleton.init(StartActivity.this, "YOUR_SCORELOOP_GAME_SECRET");
		
		setBackground();

        findViewById(R.id.ImageViewInApp1to60GameBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
		
		viewHighscore = findViewById(R.id.ViewInApp1to60StartHighscore);
		viewHighscore.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(final View view) {
				Intent intent = new Intent(view.getContext(), LeaderboardsScreenActivity.class);
				intent.putExtra("mode", scoreloopMode);
				intent.putExtra("leaderboard", 0);
				startActivity(intent);
			}
		});
		for (int i = 0; i < LEVEL_SUMMARY; i++) {
			final int LEVEL = i;
			view[i] = findViewById(getResources().getIdentifier("ViewInApp1to60StartLevel" + (i+1), "id", getPackageName()));
			view[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Recorded before the launch, so returning to this screen and opening the
					// highscores shows the level just played.
					scoreloopMode = LEVEL;
					Intent intent = new Intent();
					intent.setClass(view.getContext(), VideoAd.class);
					intent.putExtra("ExtraActivityTarget", GameActivity.class.getName());
					intent.putExtra(GameActivity.EXTRA_LEVEL, LEVEL);
					startActivity(intent);
				}
			});
		}

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(StartActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(StartActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScoreloopManagerSingleton.destroy();
	}
	
    /**
     * Same decoding as in GameActivity, but with the start background; an IOException leaves the
     * image empty.
     */
    private void setBackground() {
		ImageView imageView = (ImageView) findViewById(R.id.ImageViewInApp1to60Background);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
			imageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(GameActivity.ASSETS_PATH + File.separator + "background_start.jpg"), null, options));
		} catch (IOException e) {}
    }

}
