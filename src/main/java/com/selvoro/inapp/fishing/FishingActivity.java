/*
 * Runs a fishing mini-game: onCreate builds the labels, music and a sound pool, and once every
 * sound has loaded it shows the tutorial (first run only) or calls startGame. A 200 ms loop checks
 * the hook against the actors and periodically adds new actors and bubbles. Hook callbacks and
 * collisions feed updateScoreUI and updateWormsUI, which drive level progress, the animated level
 * dialog and the game-over dialog. FishGlobals holds the level and pause state; the static flags
 * carry the tutorial and win state over to later instances.
 */
package com.selvoro.inapp.fishing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.inapp.fishing.FishingTutorial.OnTutorialListener;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

import java.util.Random;

public class FishingActivity extends Activity {
	private Ad				ad;
	private DisplayMetrics	dm;
	private Typeface		font;

	private FrameLayout	sea;
	private TextView	wormsLbl;
	private TextView	scoreLbl;
	private ImageView	scoreMeter;
	
	private Hook		hook;
	private FishActors	actors;

	/**
	 * Running totals; each update method adds a delta to these and then redraws its label.
	 */
	private int wormsScore;
	private int scoreScore;
	
	/**
	 * Time in ms of the last surface splash; shark hits also set it.
	 */
	private long	splashTime;
	/**
	 * Static, so it outlives the activity; startGame resets it, and it stops checkLevel from
	 * showing the final win dialog a second time.
	 */
	private static boolean	gameEnded = false;

	private MediaPlayer	mp;
	private SoundPool	sp;
	private int[]		sounds;
	
	private FishingHelper h; 

	/**
	 * Posts popRun every 200 ms; onDestroy removes it to stop the loop.
	 */
	private Handler	populate = new Handler();
	/**
	 * Counts 200 ms ticks since the last actor was added.
	 */
	private int		addCycle = 5;

	/**
	 * Static, so the tutorial runs only once per process, not once per activity.
	 */
	private static boolean	tutorialShown = false;
	
	private Runnable	popRun;

	/********************************************************************************************
	 * LIFE CYCLE
	 ********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fishing);
		
		h = new FishingHelper(this);
		font = h.getFont();

		FishGlobals.init();
		FishGlobals.paused = false;
		addCycle = 0;

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mp = MediaPlayer.create(FishingActivity.this, R.raw.music);
		mp.setLooping(true);

		sea = (FrameLayout) findViewById(R.id.lay_sea);

		wormsLbl = (TextView) findViewById(R.id.txt_worms);
		wormsLbl.setTypeface(font);
		wormsLbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		wormsLbl.setTextColor(Color.BLACK);

		scoreLbl = (TextView) findViewById(R.id.txt_score);
		scoreLbl.setTypeface(font);
		scoreLbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
		scoreLbl.setTextColor(Color.BLACK);

		TextView wormsTitle = (TextView) findViewById(R.id.txt_lbl_worms);
		wormsTitle.setTypeface(font);
		wormsTitle.setTextColor(Color.BLACK);
		wormsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

		TextView scoreTitle = (TextView) findViewById(R.id.txt_lbl_score);
		scoreTitle.setTypeface(font);
		scoreTitle.setTextColor(Color.BLACK);
		scoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);

		scoreMeter = (ImageView) findViewById(R.id.img_level);

		// Slots in sounds match FishGlobals.fishSounds by index; the play calls below use fixed
		// indices into it.
		sounds = new int[FishGlobals.fishSounds.length];
		sp = new SoundPool(FishGlobals.fishSounds.length, AudioManager.STREAM_MUSIC, 0);
		final Activity self = this;
		// Sounds are loaded one after another; once all are in, the game starts
		sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The finished sample's id is used as the index of the next sound to load, so each
				// load triggers the next one until the id reaches the sound count.
				if (sampleId < FishGlobals.fishSounds.length) {
					sounds[sampleId] = sp.load(self, FishGlobals.fishSounds[sampleId], 1);
				} else {
					Handler	loader = new Handler();
					Runnable	game = new Runnable() {
						@Override
						public void run() {
							if (tutorialShown) {
								startGame();
							} else {
								runTutorial();
							}
						}
					};
					// The game or tutorial starts 500 ms after the chain ends.
					loader.postDelayed(game, 500);
				}
			}
		});
		// Starts the load chain; nothing further happens in onCreate until a load completes.
		sounds[0] = sp.load(this, FishGlobals.fishSounds[0], 1);

		ad = new Ad(this, (LinearLayout) findViewById(R.id.lay_fishing_ad));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ad.start(0);
	}

	@Override 
	protected void onResume(){
		super.onResume();
		// start() on a player in the wrong state, such as one already released by the back button,
		// throws IllegalStateException; it is only logged here.
		try {if (sp != null) mp.start();} catch (IllegalStateException e) {FishingHelper.logMessage(e.getMessage());}
		FishGlobals.paused = false;
		ad.resume();
	}

	@Override protected void onPause() {
		try {if (sp != null) mp.pause();} catch (IllegalStateException e) {FishingHelper.logMessage(e.getMessage());}
		FishGlobals.paused = true;
		ad.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		ad.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		populate.removeCallbacks(popRun);
		ad.destroy(false);
		if (sp != null) sp.release();
	}

	@Override
	public void onBackPressed() {
		// Releases the music before finishing, so onResume and onPause may later hit its
		// IllegalStateException path.
		if (sp != null) mp.release();
		finish();
	}

	public void onButtonClick(View v) {
		if (sp != null) mp.release();
		finish();
	}
	
	/**
	 * A delta of 0 only redraws the label. The game ends only when the total lands exactly on 0;
	 * then sound 4 plays and the lose dialog (status -1) appears.
	 */
	private void updateWormsUI(int score) {
		wormsScore += score;
		wormsLbl.setText(" " + String.valueOf(wormsScore) + " ");
		animateScore(wormsLbl);
		if (wormsScore == 0) {
			sp.play(sounds[4], 1, 1, 1, 0, 1);
			showDialog("Game Over", -1);
		}
	}

	private void updateScoreUI(int score) {
		scoreScore += score;
		scoreLbl.setText(" " + String.valueOf(scoreScore) + " ");
		animateScore(scoreLbl);
		// checkLevel runs first, so after a level-up the meter below measures progress within the
		// new level.
		checkLevel();	
		if (FishGlobals.currentLevel < FishGlobals.MAX_LEVELS - 1) {
			int floor;
			if (FishGlobals.currentLevel == 0)
				floor = 0;
			else
				floor = FishGlobals.fishLevels[FishGlobals.currentLevel - 1];
			int roof = FishGlobals.fishLevels[FishGlobals.currentLevel];
			// Progress inside the current level. Example: floor 100, roof 300, score 180 gives
			// (80*100)/200 = 40, so meter_60pc shows.
			int percent = ((scoreScore - floor) * 100) / (roof - floor);
			if (percent < 20)
				scoreMeter.setImageResource(R.drawable.meter_00pc);
			else if (percent < 40 && percent >= 20)
				scoreMeter.setImageResource(R.drawable.meter_20pc);
			else if (percent < 60 && percent >= 40)
				scoreMeter.setImageResource(R.drawable.meter_60pc);
			else if (percent < 80 && percent >= 60)
				scoreMeter.setImageResource(R.drawable.meter_80pc);
			else if (percent >= 100)
				scoreMeter.setImageResource(R.drawable.meter_100pc);
		}
	}
	
	/**
	 * FishingTutorial animates over the sea; startGame runs only from its end callback.
	 */
	private void runTutorial() {
		FishingTutorial	t = new FishingTutorial(this, sea);
		t.setOnTutorialListener(new OnTutorialListener() {
			@Override
			public void onAnimationEnd() {
				tutorialShown = true;
				startGame();
			}
		});
		t.runTutorial();
	}
	
	private void startGame() {
		// A game resumed at a later level starts its score at the previous level's threshold, so
		// the meter starts empty.
		wormsScore = FishGlobals.WORMS;	
		scoreScore = FishGlobals.currentLevel == 0 ? 0 : FishGlobals.fishLevels[FishGlobals.currentLevel - 1];
		splashTime = 0;
		gameEnded = false;
		// Reports the start of each game with the current level.
		h.reportToServer();
		
		try {mp.start();} catch (IllegalStateException e) {}

		hook = new Hook(FishingActivity.this, sea);
		hook.setOnHookListener(new Hook.OnHookListener() {
			@Override public void onReachesTop(int catchType) {
				// splashTime moves forward only when more than 1000 ms have passed since the last
				// splash.
				long m = System.currentTimeMillis();
				if (m > (splashTime + 1000)) {
					// Splash on the surface?
					splashTime = m;
				}
				// Only a hook that carries something scores, plays a sound and is emptied. The
				// three fish add their score, and a can returns a worm.
				if (catchType > FishActors.ACTOR_NONE) {
					// The hook is emptied before scoring, so each catch counts once.
					hook.unhookFish();
					switch (catchType) {
						case FishActors.ACTOR_FISH01:
							sp.play(sounds[5], 1, 1, 1, 0, 1);
							updateScoreUI(FishGlobals.fishScores[0]);
							break;
						case FishActors.ACTOR_FISH02:
							sp.play(sounds[5], 1, 1, 1, 0, 1);
							updateScoreUI(FishGlobals.fishScores[1]);
							break;
						case FishActors.ACTOR_FISH03:
							sp.play(sounds[5], 1, 1, 1, 0, 1);
							updateScoreUI(FishGlobals.fishScores[2]);
							break;
						case FishActors.ACTOR_CAN:
							sp.play(sounds[5], 1, 1, 1, 0, 1);
							updateWormsUI(1);			
							break;
						case FishActors.ACTOR_BOTTLE:
							sp.play(sounds[6], 1, 1, 1, 0, 1);							
							break;
						case FishActors.ACTOR_PENGUIN:
							sp.play(sounds[13], 1, 1, 1, 0, 1);							
							break;							
						case FishActors.ACTOR_SHOE:
							sp.play(sounds[6], 1, 1, 1, 0, 1);							
							break;
						case FishActors.ACTOR_BOMB:
							sp.play(sounds[15], 1, 1, 1, 0, 1);							
							break;
						case FishActors.ACTOR_FROG:
							sp.play(sounds[10], 1, 1, 1, 0, 1);							
							break;
						case FishActors.ACTOR_HAT:
							sp.play(sounds[11], 1, 1, 1, 0, 1);
							break;
						case FishActors.ACTOR_PIG:
							sp.play(sounds[14], 1, 1, 1, 0, 1);
							break;
						case FishActors.ACTOR_CAKE:
							sp.play(sounds[9], 1, 1, 1, 0, 1);
							break;
						default:
							sp.play(sounds[6], 1, 1, 1, 0, 1);
							break;
					}
				}
			}
		});

		ImageView	surface = (ImageView) findViewById(R.id.img_surface);
		// The surface image is two bands tall, each band being the sea height split into MAX_BANDS
		// + 2 equal parts. Bubble uses the same band size.
		surface.setLayoutParams(new FrameLayout.LayoutParams(surface.getWidth(), (sea.getHeight() * 2) / (FishGlobals.MAX_BANDS + 2)));
		
		// Zero deltas paint the starting worms, score and meter.
		updateWormsUI(0);
		updateScoreUI(0);

		actors = new FishActors(FishingActivity.this, sea);
		popRun = new Runnable() {
			@Override public void run() {
				checkCollisions();

				// With ADD_CYCLE_LENGTH 5, the counter goes 0..6 before the first add (seven
				// ticks), then 1..6 (six ticks, 1.2 s) between adds.
				if (addCycle > FishGlobals.ADD_CYCLE_LENGTH) {
					addCycle = 0;
					actors.addActor();

					Bubble	b = new Bubble(FishingActivity.this);
					b.blow();				
				}
				addCycle++;

				// Restart the thread
				populate.postDelayed(popRun, 200);
			}
		};
		// The first tick; each run posts the next one.
		populate.postDelayed(popRun, 200);
	}
	
	private void checkCollisions() {	
		// scanCollisions returns null when nothing touches the hook, else {actor id, actor type}.
		int[]	collision = actors.scanCollisions(hook.getCoords());
		if (collision != null) {
			int	id = collision[0];
			int	type = collision[1];
			// The shark costs a worm and sends the hook up over 1500 ms without hooking anything.
			if (type == FishActors.ACTOR_SHARK) {
				// Worms
				splashTime = System.currentTimeMillis();
				hook.sendToTop(1500);
				sp.play(sounds[1], 1, 1, 1, 0, 1);
				updateWormsUI(-1);
			} else {
				// Fish
				if (hook.hookFish(type)) {
					switch (type) {
						case FishActors.ACTOR_FISH01:
						case FishActors.ACTOR_FISH02:
						case FishActors.ACTOR_FISH03:
							sp.play(sounds[2], 1, 1, 1, 0, 1);
							break;
						case FishActors.ACTOR_CAN:
							sp.play(sounds[2], 1, 1, 1, 0, 1);							
							break;
						case FishActors.ACTOR_BOTTLE:
						case FishActors.ACTOR_PENGUIN:
						case FishActors.ACTOR_SHOE:
						case FishActors.ACTOR_BOMB:
						case FishActors.ACTOR_FROG:
						case FishActors.ACTOR_HAT:
						case FishActors.ACTOR_PIG:
						case FishActors.ACTOR_CAKE:
							sp.play(sounds[12], 1, 1, 1, 0, 1);							
							break;
					}
					actors.killFish(id);
				}		
			}
		}
	}
	
	private void checkLevel() {
		// Moves up at most one level per call. The level index starts at 0, and fishLevels[n] is
		// the score that completes level n.
		if (FishGlobals.currentLevel < FishGlobals.MAX_LEVELS && scoreScore >= FishGlobals.fishLevels[FishGlobals.currentLevel]) {
			FishGlobals.currentLevel++;			
			sp.play(sounds[3], 1, 1, 1, 0, 1);
			if (FishGlobals.currentLevel >= FishGlobals.MAX_LEVELS) {
				showDialog("You've Won the Game!", 1);
			} else {
				h.reportToServer();
				showDialog("Level " + String.valueOf(FishGlobals.currentLevel) + " Completed!", 0);
			}
			// Saves the highest level reached to preferences.
			if (h.getMaxLevel() < FishGlobals.currentLevel) h.setMaxLevel(FishGlobals.currentLevel);
		} else if (FishGlobals.currentLevel >= FishGlobals.MAX_LEVELS && !gameEnded && scoreScore >= FishGlobals.fishLevels[FishGlobals.MAX_LEVELS - 1]) {
			// This case covers a game that is already past the last level: the win dialog shows
			// once, then gameEnded blocks it.
			gameEnded = true;
			sp.play(sounds[3], 1, 1, 1, 0, 1);
			showDialog("You've Won the Game!", 1);
		}
	}

	/**
	 * gameStatus -1 means lost, 0 means a level is complete, 1 means the game is won.
	 */
	private void showDialog(String text, int gameStatus) {
		LevelDialog dialog = new LevelDialog(this);
		dialog.showLevelDialog(text, gameStatus);
	}
	
	private void showInterstitial() {
		Intent	i = new Intent(this, VideoAd.class);
		// Starts VideoAd with the target extra set to "*TERMINATE*".
		i.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(i);
	}

	private void animateScore(final View v) {		
		// The view must carry a tag, or equals throws. The score label scales from its right edge
		// and other views from the left.
		final int	pivotX = v.getTag().equals("txt_lbl_score") ? v.getWidth() : 0;
		// Grows to 150% in 125 ms, then the listener shrinks it back in another 125 ms.
		Animation	ani = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, pivotX, (v.getWidth() / 2));
		ani.setDuration(125);
		ani.setAnimationListener(new AnimationListener() {			
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}					
			@Override public void onAnimationEnd(Animation animation) {
				Animation	ani = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, pivotX, (v.getWidth() / 2));
				ani.setDuration(125);
				v.startAnimation(ani);
			}
		});
		v.startAnimation(ani);
	}

	/**
	 * Reuses the txt_level view from the layout, not a real Dialog.
	 */
	private class LevelDialog {
		Activity	activity;
		
		public LevelDialog(Activity owner) {
			this.activity = owner;
		}
		
		public void showLevelDialog(String text, final int gameStatus) {
			final TextView dialog = (TextView) activity.findViewById(R.id.txt_level);
			// Slides in from the bottom of the screen (heightPixels) to its place in 500 ms.
			TranslateAnimation	ani = new TranslateAnimation(dialog.getX(), dialog.getX(), dm.heightPixels, 0f);
			dialog.setTypeface(font);
			dialog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);
			dialog.setTextColor(0xffff00ff);
			// The lose state shows no text, only the lose background.
			if (gameStatus > -1)
				dialog.setText(text);
			else
				dialog.setText("");
			dialog.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Only the lose dialog reacts to a tap, by closing the activity.
					if (gameStatus == -1) {
						dismissDialog(dialog);
						finish();						
					}
				}
			});
			ani.setDuration(500);
			dialog.setVisibility(View.VISIBLE);
			if (gameStatus == -1)
				dialog.setBackgroundResource(R.drawable.lose);
			else
				dialog.setBackgroundResource(R.drawable.fishing_win);
			dialog.startAnimation(ani);
			// Pulls the hook straight up while the dialog shows.
			hook.sendToTop(0);

			// Level dialogs close themselves after 3 s. The win dialog stays, since it has no
			// timer and taps do nothing.
			if (gameStatus == 0) {
				// Remove the dialog in three seconds
				Handler	levelHandler = new Handler();
				Runnable	levelRunnable = new Runnable() {
					@Override
					public void run() {
						dismissDialog(dialog);
					}
				};
				levelHandler.postDelayed(levelRunnable, 3000);
			}
		}
		
		private void dismissDialog(View v) {
			// The visibility check means a second call does nothing, so the hook move and the
			// interstitial each happen once.
			if (v.getVisibility() == View.VISIBLE) {
				hook.sendToTop(1000);
				v.setVisibility(View.GONE);
				showInterstitial();
			}
		}

	}

	/**
	 * Each instance tries a single bubble that rises across the sea and removes itself.
	 */
	private class Bubble {
		private static final int DIAMETER = 50;
		private static final float PROB = 0.3f;
		private static final long LIFETIME = 15 * 1000;
		private Activity	activity;
		private ImageView	bubble;
		private int			band;
		private Random		rnd;

		private int	x;

		public Bubble(Activity owner) {
			this.activity = owner;
			// The same band height as the surface, one of MAX_BANDS + 2 parts of the sea.
			band = sea.getHeight() / (FishGlobals.MAX_BANDS + 2);
			rnd = new Random();
			rnd.setSeed(System.currentTimeMillis());
			// The bound is width - 25, so a 1000 px sea gives x in 0..974. The sea must be wider
			// than 25 px or nextInt throws.
			x = rnd.nextInt(sea.getWidth() - DIAMETER + (DIAMETER / 2));
		}

		public void blow() {
			// 30% chance per attempt, and none while paused.
			if (rnd.nextFloat() <= Bubble.PROB && !FishGlobals.paused) {
				bubble = new ImageView(activity);
				bubble.setTag("bubble");
				bubble.setImageResource(R.drawable.bubble1);
				android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DIAMETER, DIAMETER);
				params.leftMargin = x;
				params.topMargin = sea.getHeight() + DIAMETER;
				bubble.setLayoutParams(params);

				// Starts just below the sea and rises linearly for 15 s. Example: height 1000 and
				// band 100 give an end offset of -(1000 + 100 - 200) = -900.
				Animation	ani = new TranslateAnimation(x, 0f, sea.getHeight() + DIAMETER, -(sea.getHeight() + (DIAMETER * 2) - (band * 2)));
				ani.setDuration(LIFETIME);
				ani.setInterpolator(new LinearInterpolator());
				ani.setAnimationListener(new AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {
						// Play the bubble sound
						sp.play(sounds[8], 1, 1, 1, 0, 1);
					}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Removes the view once the rise ends, so finished bubbles do not pile up
						// in the sea.
						sea.removeView(bubble);
						bubble = null;
					}
				});
				sea.addView(bubble);
				bubble.startAnimation(ani);
			}
		}
	}
}
