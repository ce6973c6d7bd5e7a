/*
 * Shows a grid of LEVEL_MAX level buttons. Each button is drawn as locked, active or cleared from
 * per-level flags kept in shared preferences. Tapping a released level opens the video ad screen,
 * which is handed the game activity and the level number. onCreate resolves views and drawables by
 * generated names and wires the listeners. onStart redraws every button from the flags, then
 * releases the level named in the launching intent and animates that level if it was new. onStop
 * cancels the animation timer.
 */
package com.selvoro.inapp.reaction;

import android.app.Activity;
import android.content.Context;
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

/**
 * 
 * LevelActivity
 */
public class LevelActivity extends Activity {
	
	public static final String EXTRA_LEVEL = "Level";
	public static final String PREFERENCES_VOLUME = "GameReaction_Volume";
	/**
	 * %1d prints the number with a minimum width of one, so level 7 gives
	 * GameReaction_Level7Released and level 12 gives GameReaction_Level12Released.
	 */
	private static final String PREFERENCES_LEVEL_RELEASED = "GameReaction_Level%1dReleased";
	
	public static final int LEVEL_MAX = 20;
	
	/**
	 * Indexed from zero, so index i holds the button for level i + 1. The two drawable id arrays
	 * below use the same offset.
	 */
	private ImageView imageViewLevel[] = new ImageView[LEVEL_MAX];
	private BitmapFactory.Options options;
	private int
			imagePoolLevelLocked, imagePoolLevelClear[] = new int[LEVEL_MAX], imagePoolLevelActive[] = new int[LEVEL_MAX];
	
	private Animation animation[] = new Animation[2];
	
	private SharedPreferences preferences;
	
	/**
	 * Holds the one timer made by unlockLevel. It is kept in an array so the anonymous task can
	 * reach and cancel it. Each unlock overwrites the slot.
	 */
	private Timer timer[] = new Timer[1];
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_reaction_level);
        
        /** Set background image */
		setBackground();
        
		/** Extract levels images links from layout into pool of links. */
        for (int i = 0; i < LEVEL_MAX; i++)
        	this.imageViewLevel[i] = (ImageView) findViewById(getResources().getIdentifier(
    				"ImageViewLevelLevel" + (i + 1), "id", getPackageName()));
        
        /** Init bitmap factory options */
        options = new BitmapFactory.Options();
        options.inScaled = false; /** Do not use internal resolution scale */
        options.inPreferredConfig = Bitmap.Config.RGB_565; /** Decreasing in 2 times memory size of image in cache */
                
        /** Finish current activity */
		findViewById(R.id.ImageViewLevelBack).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { finish(); }
        });
		
		/** Info activity */
		findViewById(R.id.ImageViewLevelInfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { startActivity(new Intent(v.getContext(), InfoActivity.class)); }
		});
        		
		/** Resources */
		imagePoolLevelLocked = R.drawable.inapp_reaction_level_locked;
		// getIdentifier resolves names at run time and returns 0 for a name that does not exist.
		// Drawables must therefore follow the pattern inapp_reaction_level_levelN_clear and
		// inapp_reaction_level_levelN_active for N from 1 to 20.
		for (int i = 0; i < LEVEL_MAX; i++) {
    		imagePoolLevelClear[i] = getResources().getIdentifier(
    				"inapp_reaction_level_level" + (i + 1) + "_clear", "drawable", getPackageName());
    		imagePoolLevelActive[i] = getResources().getIdentifier(
    				"inapp_reaction_level_level" + (i + 1) + "_active", "drawable", getPackageName());
		}
		
		/** Static images */
		setLayout();
		
		/** Preferences that used as an attribute of opened/completed level/levels */
		preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		
		/** Animations */
		animation[0] = AnimationUtils.loadAnimation(this, R.anim.inapp_reaction_fade_out);
		animation[1] = AnimationUtils.loadAnimation(this, R.anim.inapp_reaction_fade_in);
		
		/** Start the game for a released level through the video ad */
		for (int i = 0; i < LEVEL_MAX; i++) {
			// Copied into a final local so that each listener captures its own level number rather
			// than the shared loop counter.
			final int LEVEL = i + 1;
			this.imageViewLevel[i].setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		// A tap on a level whose released flag is unset does nothing.
	        		if (preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, LEVEL), false)) {
	        			/** Start videoad activity */
	        			Intent intent = new Intent(v.getContext(), VideoAd.class);
		        		// VideoAd receives the game activity's class name under
		        		// ExtraActivityTarget and the level number under EXTRA_LEVEL.
		        		intent.putExtra("ExtraActivityTarget", ReactionActivity.class.getName());
	        			intent.putExtra(EXTRA_LEVEL, LEVEL);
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
				
    	/** Showing levels that were opened/completed */
		showLevels();
    	
        /** Release the level passed in the intent (first level by default) */
		Intent intent = getIntent();
		// This runs on every start. Because showLevels ran first, a newly released level still
		// shows as locked until the timer swaps in its image. On a later start with the same
		// intent the flag is already set, so nothing changes. Without the extra, level 1 is
		// released.
		unlockLevel(intent.getIntExtra(EXTRA_LEVEL, 1));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling stops the unlock timer from firing more ticks while the screen is not
		// visible.
		GoogleAnalytics.activityStop(this);
		
		/** Cancel unreleased timers */
		for (Timer timerItem : timer)
			if (timerItem != null)
				timerItem.cancel();
	}
	
    /**
     * Draws every button as locked before the preferences are read, so the grid already has images
     * before onStart calls showLevels.
     */
    private void setLayout() {
    	/** Static image */
        for (int i = 0; i < LEVEL_MAX; i++)
        	this.imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), 
        		this.imagePoolLevelLocked, this.options));
    }
    
    /**
     * Level n is shown as locked if flag n is unset, as cleared if flags n and n + 1 are both set,
     * and as active if only flag n is set. For example, with flags 1, 2 and 3 set, levels 1 and 2
     * show as cleared, level 3 as active, and levels 4 and up as locked.
     */
    private void showLevels() {
        /** Show levels that previously opened (using preferences) */
        for (int i = 0; i < LEVEL_MAX; i++) {
        	if (!preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, i + 1), false)) {
	        	this.imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	            		this.imagePoolLevelLocked, this.options));
	        }
        	else {
        		if (preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, i + 2), false)) { 
        			this.imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), 
                    		this.imagePoolLevelClear[i], this.options));
	        	}
        		else {
        			this.imageViewLevel[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), 
            		this.imagePoolLevelActive[i], this.options));
        		}
        	}
        }
    }
    
	/**
	 * Acts only when the level's flag is unset. It stores the flag with a synchronous commit, then
	 * starts the animation. The timer thread fires first after 800 ms and then every 200 ms. Each
	 * tick posts to a Handler created on the calling thread, so the views are changed only there.
	 */
	private void unlockLevel(final int level) {
    	if (!preferences.getBoolean(String.format(PREFERENCES_LEVEL_RELEASED, level), false)) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(String.format(PREFERENCES_LEVEL_RELEASED, level), true);
			preferencesEditor.commit();
			/** Animated showing level that has been released */
			final Handler handler = new Handler();
			timer[0] = new Timer();
			timer[0].schedule(new TimerTask() {
		        private int levelPosition = level - 1;
		    	private int timerRun = 0;
					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// timerRun steps from 0 to 1 to -1 to -2. The first tick fades the
								// button out, the second swaps the images and fades it back in,
								// and the third cancels the timer. Moving to -2 leaves any tick
								// posted before the cancel with no matching case.
								switch (timerRun) { 
								case -1:
									/** End demonstration */
									timer[0].cancel();
									timerRun--;
									break;
								case 0:
									/** Fade out the released level */
									imageViewLevel[levelPosition].startAnimation(animation[0]);
									timerRun++;
									break;
								case 1:
									/** Show previous level as clear and the current level as an active */
									if (levelPosition > 0)
										imageViewLevel[levelPosition - 1].setImageResource(imagePoolLevelClear[levelPosition - 1]);
									// For level 1 (position 0) there is no earlier button to mark
									// as cleared, so only the current one changes.
									imageViewLevel[levelPosition].setImageResource(imagePoolLevelActive[levelPosition]);
									imageViewLevel[levelPosition].startAnimation(animation[1]);
									timerRun = -1;
									break;
								}
							}
						});
					}
				}, 800, 200);
		}
	}
	
	/**
	 * Decodes the level background asset with the same options as InfoActivity. A missing file
	 * leaves the layout's own image in place.
	 */
	private void setBackground() {
		ImageView imageViewBackground = (ImageView) findViewById(R.id.ImageViewInAppReactionBackground);
		
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inScaled = false; /** Do not use internal resolution scale */
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565; /** Decreasing in 2 times memory size of image in cache */
        
        /** Set background image */
        try { imageViewBackground.setImageBitmap(BitmapFactory.decodeStream(
        		getAssets().open("reaction" + File.separator + "background_level.jpg"), null, bitmapFactoryOptions));
		} catch (IOException e) {}
	}	
    
}
