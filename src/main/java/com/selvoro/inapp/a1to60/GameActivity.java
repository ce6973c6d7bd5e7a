/*
 * Runs one level: the player must tap the level's strings in array order on a 5x5 board that holds
 * 25 of them at a time. onCreate loads the level's array and shuffles its first 25 entries onto
 * the GameField cells. onResume runs a 3-2-1 countdown, then startGame starts the Chronometer and
 * sets gameStarted, which enables touches. Each correct tap advances contentPosition, refills the
 * tapped cell with the next unplaced entry and restarts a 3-second hint. The last tap stops the
 * clock and submits the time to Scoreloop before the activity finishes.
 */
package com.selvoro.inapp.a1to60;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity
extends Activity {
	
    /**
     * Zero-based level index; the resource array name uses level+1.
     */
    public static final String EXTRA_LEVEL = "Level";
    public static final String ASSETS_PATH = "1to60";
	private static final int GAME_FIELDS = 25;
	private static final int ITEM_PREVIEW = 3;
	/**
	 * Static so that GameField can read it; it is reloaded from the preferences on each onStart.
	 */
	static boolean vibration = true;
	
    private Chronometer chronometer;
    private Ad ad;
    private LinearLayout linearLayoutItemPreview;
    private LinearLayout linearLayoutGameInfo;
    private TextView textViewChronometer;
    private TextView[] textViewItemPreview = new TextView[ITEM_PREVIEW];
    private TextView[] textViewField = new TextView[GAME_FIELDS];
    private TextView[] textViewGameInfo = new TextView[2];
    private SoundFX soundFX;
    private GameField[] gameField = new GameField[GAME_FIELDS];
    private Handler handler = new Handler();
    /**
     * Index 0 drives the countdown, 1 the hint mark, and 2 the delay after the level is completed.
     */
    private Timer[] timer = new Timer[3];
    private Animation[] animation = new Animation[2];
	private int level;
	private String[] content;
    private int contentPosition = 0;
    private boolean gameStarted = false;
    /**
     * Once set, later resumes skip the countdown and restart the game at once.
     */
    private boolean countdownFinished = false;
    private boolean levelCompleted = false;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_1to60_game);
		setBackground();

    	linearLayoutItemPreview = (LinearLayout) findViewById(R.id.LinearLayoutInApp1to60ItemPreview);
		for (int i = 0; i < ITEM_PREVIEW; i++) {
			textViewItemPreview[i] = (TextView) findViewById(getResources().getIdentifier("TextViewInApp1to60ItemPreview" + (i + 1), "id", getPackageName()));
		}
		textViewChronometer = (TextView) findViewById(R.id.TextViewInApp1to60Chronometer);
		linearLayoutGameInfo = (LinearLayout) findViewById(R.id.LinearLayoutInApp1to60Info);
		textViewGameInfo[0] = (TextView) findViewById(R.id.TextViewInApp1to60Countdown);
		textViewGameInfo[1] = (TextView) findViewById(R.id.TextViewInApp1to60GameOver);
		for (int i = 0; i < GAME_FIELDS; i++) {
			textViewField[i] = (TextView) findViewById(getResources().getIdentifier("TextViewInApp1to60Field" + (i + 1), "id", getPackageName()));
		}
		
		soundFX = new SoundFX(GameActivity.this);
		chronometer = new Chronometer(textViewChronometer);
		animation[0] = AnimationUtils.loadAnimation(this, R.anim.inapp_1to60_fade_in);
		animation[1] = AnimationUtils.loadAnimation(this, R.anim.inapp_1to60_slide_in_right);
		
		level = getIntent().getIntExtra(EXTRA_LEVEL, 0);
    	// The array order is the order of taps, and it must hold at least GAME_FIELDS entries,
    	// because setGameFields reads the first 25.
    	content = getResources().getStringArray(getResources().getIdentifier("inapp_1to60_level" + (level+1), "array", getPackageName()));
    	
    	for (int i = 0; i < GAME_FIELDS; i++) {
    		final int FIELD = i;
			gameField[FIELD] = new GameField(textViewField[FIELD], soundFX);
    		// Returning true consumes every event. Only ACTION_DOWN counts as a tap, and only
    		// while gameStarted is set.
    		textViewField[FIELD].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gameStarted) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchField(FIELD);
								break;
						}
					}
					return true;
				}
			});
    	}
    	
		// Both calls read content, so they must follow the line that loads it.
		setItemPreview();
    	setGameFields();
    	
    	ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInApp1to60Ad));
    	
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(GameActivity.this);
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		vibration = sharedPreferences.getBoolean("VibrationSet", true);
		ad.start(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A completed level is not replayed; coming back to the activity simply closes it.
		if (levelCompleted) {
			finish();
			return;
		}
		if (countdownFinished) {
			// The Chronometer continues from the time it saved in onPause, so paused time is not
			// counted.
			startGame();
		} else {
	    	textViewGameInfo[0].setText("");
	    	textViewGameInfo[0].setVisibility(View.VISIBLE);
	    	textViewGameInfo[1].setVisibility(View.GONE);
	    	linearLayoutGameInfo.setVisibility(View.VISIBLE);
	    	timer[0] = new Timer();
	    	timer[0].schedule(new TimerTask() {
				// The first tick comes at 500 ms and then one every second, showing 3, 2 and 1; at
				// 3.5 s the value reaches 0 and the game starts. Decrementing to -1 makes any tick
				// that was already posted do nothing, so startGame cannot run twice.
				Integer countdown = 3;
				@Override
				public void run() {
			        handler.post(new Runnable() {
			            public void run() {
			            	if (countdown == 0) {
			            		timer[0].cancel();
			            		countdown--;
			            		countdownFinished = true;
			            		startGame();
			            	} else if (countdown > 0) {
								textViewGameInfo[0].startAnimation(animation[0]);
								soundFX.play(SoundFX.SOUND_COUNTDOWN);
			            		textViewGameInfo[0].setText(countdown.toString());
			            		countdown--;
			            	}
			            }
			        });
				}
	    	}, 500, 1000);
		}
		ad.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Cancels only timer[0] and timer[1], the countdown and the hint.
        for (int i = 0; i < timer.length - 1; i++) {
        	if (timer[i] != null) timer[i].cancel();
        }
		soundFX.stopAll();
		chronometer.pause();
        for (int i = 0; i < GAME_FIELDS; i++) {
        	gameField[i].cancel();
        }
		ad.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(GameActivity.this);
		ad.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundFX.destroy();
		ad.destroy(false);
	}
	
	private void startGame() {
		linearLayoutGameInfo.setVisibility(View.GONE);
		textViewGameInfo[0].setVisibility(View.GONE);
		textViewGameInfo[1].setVisibility(View.GONE);
		gameStarted = true;
		chronometer.start();
		markField();
	}
	
    private void setItemPreview() {
    	// The third preview slot stays hidden until the slide-in ends. The slots show
    	// content[contentPosition] and the next two entries, and are blank past the end of the
    	// array.
    	textViewItemPreview[ITEM_PREVIEW-1].setVisibility(View.INVISIBLE);
		for (int i=0; i < ITEM_PREVIEW; i++) {
			String s = (contentPosition+i < content.length) ? content[contentPosition+i] : "";
			textViewItemPreview[i].setText(s);
	    }
		linearLayoutItemPreview.startAnimation(animation[1]);
		animation[1].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				textViewItemPreview[ITEM_PREVIEW-1].setVisibility(View.VISIBLE);
			}
		});
    }
    
    private void setGameFields() {
		// The first 25 entries are copied and shuffled, so the same level has a different layout
		// on each play.
		ArrayList<String> contentTmp = new ArrayList<String>();
		for (int i=0; i < GAME_FIELDS; i++) {
			contentTmp.add(content[i]);
		}
		Collections.shuffle(contentTmp);
		for (int i=0; i < GAME_FIELDS; i++) {
			gameField[i].setValue(contentTmp.get(i));
		}
    }
    
    private void touchField(final int FIELD) {
		if (gameField[FIELD].equals(content[contentPosition])) {
        	if (timer[1] != null) timer[1].cancel();
			contentPosition++;
			setItemPreview();
			// After the advance, the board holds the entries contentPosition through
			// contentPosition+24, so this index is the first entry not yet placed. With 60
			// entries, the first correct tap makes contentPosition 1 and refills the cell with
			// content[25]. From contentPosition 36 the index reaches 60, and cells are blanked. At
			// 60 the level is complete.
			int contentPositionNewItem = contentPosition+GAME_FIELDS-1;
			if (contentPositionNewItem < content.length) {
				gameField[FIELD].playStatus(GameField.STATUS_CORRECT, content[contentPositionNewItem]);
			} else if (contentPosition == content.length) {
				Long score = chronometer.stop();
				gameField[FIELD].playStatus(GameField.STATUS_LAST, "");
				levelCompleted(score);
				return;
			} else {
				gameField[FIELD].playStatus(GameField.STATUS_CORRECT, "");
			}
			// Only reached while contentPosition < content.length, which markField needs for its
			// lookup.
			markField();
		} else {
			// A wrong tap adds no time penalty; it only plays the wrong-tap feedback.
			gameField[FIELD].playStatus(GameField.STATUS_WRONG, "");
		}
    }
    
    /**
     * Finds the cell holding the current target and flashes it after 3 s without a correct tap.
     * Every call cancels the previous hint first, so at most one is pending.
     */
    private void markField() {
    	if (timer[1] != null) timer[1].cancel();
    	for (int i = 0; i < GAME_FIELDS; i++) {
    		if (gameField[i].equals(content[contentPosition])) {
    			final int contentPositionNext = i;
    			timer[1] = new Timer();
    	    	timer[1].schedule(new TimerTask() {
	    			@Override
	    			public void run() {
	    		        handler.post(new Runnable() {
	    		            public void run() {
	    						gameField[contentPositionNext].playStatus(GameField.STATUS_MARK, "");
	    		            }
	    		        });
	    			}
	        	}, 3000);
    			break;
    		}
		}
    }
    
    private void levelCompleted(long scoreValue) {
		levelCompleted = true;
		// Clearing gameStarted stops the touch listeners from reacting while the result is shown.
		gameStarted = false;
    	textViewGameInfo[0].setVisibility(View.GONE);
    	textViewGameInfo[1].setVisibility(View.VISIBLE);
    	linearLayoutGameInfo.setVisibility(View.VISIBLE);
    	timer[2] = new Timer();
    	timer[2].schedule(new TimerTask() {
			@Override
			public void run() {
		        handler.post(new Runnable() {
		            public void run() {
						// After 1 s: if the user has not rejected the terms, the score is
						// submitted and the activity finishes in the submit callback; otherwise it
						// finishes at once.
						if (!ScoreloopManagerSingleton.get().userRejectedTermsOfService(null)) {
							ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(new OnScoreSubmitObserver() {
	    						@Override
								public void onScoreSubmit(int status, Exception e) {
	    							finish();
								}
							});
							// Milliseconds are sent as seconds, with the level as the mode; for
							// example, 83456 ms is sent as 83.456.
							ScoreloopManagerSingleton.get().onGamePlayEnded((double)scoreValue/1000, level);
						} else {
							finish();
						}
					}
		        });
			}
    	}, 1000);
    }

    /**
     * RGB_565 with no density scaling keeps the background bitmap small. If the asset cannot be
     * opened, the image is left empty.
     */
    private void setBackground() {
		ImageView imageView = (ImageView) findViewById(R.id.ImageViewInApp1to60Background);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
			imageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(GameActivity.ASSETS_PATH + File.separator + "background_game.jpg"), null, options));
		} catch (IOException e) {}
    }
	
}
