/*
 * Runs a timed shape-matching game: each board hides one target shape among 16 tiles, and the
 * player must tap the matching tile before the board's timer runs out. Setup waits for the first
 * layout to size the shapes, then loads the sounds one after another, and only then builds the
 * first board, after a tutorial on level 0. Taps and timeouts go through processEvent. It either
 * builds the next board of the same level or shows a win or lose panel for three seconds, followed
 * by an interstitial and the next board. Level progress lives in static QMGlobals fields that
 * LevelsActivity also uses.
 */
package com.selvoro.inapp.quickmatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoro.inapp.quickmatch.QMShapes.OnShapeListener;
import com.selvoro.inapp.quickmatch.QMTutorial.OnTutorialListener;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

import java.util.Random;

public class GameActivity extends Activity {

	private static final int	EVENT_TIMEOUT	= 0;
	private static final int	EVENT_CORRECT	= 1;
	private static final int	EVENT_INCORRECT	= 2;

	private QMShapes			shapes;

	// Timer Animation
	private AnimationDrawable	timerAni;
	/**
	 * The pending timeout posted by runTimer. It is removed on any answer, on each restart in
	 * runTimer, and on stop or destroy.
	 */
	private Runnable			TimerRun;
	private Handler				TimerHandler;
	/**
	 * Seconds allowed per board, taken from element 2 of the current level's data.
	 */
	private int					timerTime;
	/**
	 * Tells setUpGrid whether it may start the countdown itself. It is false while paused or
	 * behind the interstitial, and in that case onResume starts the countdown instead.
	 */
	private boolean				timerOn;

	// 0 = timeout
	// 1 = correct answer
	// 2 = incorrect answer

	private boolean				eventFreeze;
	private Handler				levelHandler;

	// Level Management
	private int					levelStage;

	private MediaPlayer			mp;
	private Random				rnd;

	private SoundPool			sp;
	private int[]				sounds;

	private Ad					ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game);

		// init the shape generating class
		shapes = new QMShapes(this);

		// init level stage
		levelStage = 0;

		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());

		if (QMGlobals.MUSIC_RESOURCE > 0) {
			mp = MediaPlayer.create(this, QMGlobals.MUSIC_RESOURCE);
			mp.setLooping(true);
			mp.start();
		}

		ad = new Ad(this, (LinearLayout) findViewById(R.id.lay_qm_ad));

		// wait for the layout so the measurements are known;
		// only gets executed once, removes itself
		final RelativeLayout gameLayout = (RelativeLayout) findViewById(R.id.lay_game);
		ViewTreeObserver vto = gameLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// The shape size must be known before any board is built, which is why sound
				// loading, and with it the first setUpGrid, starts only from here.
				QMGlobals.shapeLength = getShapeLength();
				timerOn = true;
				loadSound();
			}
		});
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
		ad.start(0);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mp != null) {
			mp.start();
		} else if (QMGlobals.MUSIC_RESOURCE > 0) {
			mp = MediaPlayer.create(this, QMGlobals.MUSIC_RESOURCE);
			mp.setLooping(true);
			mp.start();
		}

		// Does nothing before the first board exists, because timerAni is still null. After that
		// it restarts the timeout with the board's full time.
		runTimer();

		ad.resume();
	}

	@Override
	protected void onPause() {
		if (mp != null) {
			mp.pause();
		}
		timerOn = false;
		
		ad.pause();
		
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (TimerHandler != null) {
			TimerHandler.removeCallbacks(TimerRun);
		}
		if (timerAni != null) {
			timerAni.stop();
		}
		
		ad.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (TimerHandler != null) {
			TimerHandler.removeCallbacks(TimerRun);
		}
		if (levelHandler != null) {
			levelHandler.removeCallbacksAndMessages(null);
		}
		if (timerAni != null) {
			timerAni.stop();
		}
		
		ad.destroy(false);
	}

	private void setUpGrid() {
		// restart the music if it was stopped
		if (mp != null && !mp.isPlaying()) {
			mp.start();
		}

		// Element 2 of the level data is the seconds per board and element 3 is the number of
		// boards needed to clear the level.
		int[] data = QMGlobals.levelData.get(QMGlobals.currentLevel);

		TextView levelLevelLbl = (TextView) findViewById(R.id.txtLevel);
		levelLevelLbl.setText(String.valueOf(QMGlobals.currentLevel + 1));
		TextView levelStageLbl = (TextView) findViewById(R.id.txtStage);
		// Shows how many boards are left in the level; with 5 boards and 2 cleared it reads 3.
		levelStageLbl.setText(String.valueOf(data[3] - levelStage));

		ImageView target = (ImageView) findViewById(R.id.img_target);
		LinearLayout l1 = (LinearLayout) findViewById(R.id.lay_row1);
		LinearLayout l2 = (LinearLayout) findViewById(R.id.lay_row2);
		LinearLayout l3 = (LinearLayout) findViewById(R.id.lay_row3);
		LinearLayout l4 = (LinearLayout) findViewById(R.id.lay_row4);
		// Maps tile slots 0 to 15 onto their rows, four slots per row, so slot 6 lands in row 2.
		LinearLayout[] grid = { l1, l1, l1, l1, l2, l2, l2, l2, l3, l3, l3, l3, l4, l4, l4, l4 };
		// clear previous board and recreate
		shapes.clearAllShapes();
		l1.removeAllViews();
		l2.removeAllViews();
		l3.removeAllViews();
		l4.removeAllViews();

		// start a new shape class to reset all the screen elements
		shapes = new QMShapes(this);

		// The target's kind and its slot are chosen at random, and every other slot gets a random
		// kind different from the target, so the target appears exactly once.
		int targetId = rnd.nextInt(QMGlobals.shapes.length);
		int targetPos = rnd.nextInt(16);
		int counter = 0;
		QMHelper h = new QMHelper(this);

		target.setImageBitmap(h.getImageBitmap(QMGlobals.shapes[targetId]));
		shapes.setOnShapeListener(new OnShapeListener() {
			@Override
			public void onShapeClicked(boolean correct) {

				if (!eventFreeze) {
					if (correct) {
						// Sound index 2 is the correct-tap effect; splashScreen uses 0 for the win
						// effect and 1 for the lose effect.
						playSound(2);
						processEvent(EVENT_CORRECT);
					} else {
						processEvent(EVENT_INCORRECT);
					}
				}
			}
		});

		// A draw that hits the target kind is retried without advancing the counter, so this loop
		// needs at least two shape kinds to finish.
		while (counter < 16) {
			if (counter == targetPos) {
				shapes.addShape(targetId, grid[counter], true);
				counter++;
			} else {
				int newShape = rnd.nextInt(QMGlobals.shapes.length);
				if (newShape != targetId) {
					shapes.addShape(newShape, grid[counter], false);
					counter++;
				}
			}
		}

		timerAni = new AnimationDrawable();
		// Nine frames each last one eighth of the board time, so the last frame appears just as
		// the timeout fires. With 4 seconds, each frame lasts 500 ms and timer8 shows at 4000 ms;
		// integer division truncates, so 3 seconds gives 375 ms frames.
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer0), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer1), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer2), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer3), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer4), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer5), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer6), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer7), data[2] * 1000 / 8);
		timerAni.addFrame(getResources().getDrawable(R.drawable.timer8), data[2] * 1000 / 8);
		timerAni.setOneShot(true);
		ImageView imgTimer = (ImageView) findViewById(R.id.img_timer);
		imgTimer.setImageDrawable(null);
		imgTimer.setImageDrawable(timerAni);
		timerTime = data[2];

		// Only report on level 1
		if (QMGlobals.currentLevel == 0) {
			h.reportToServer();
		}

		// run the timer unless its still processing the previous state

		if (timerOn) {
			runTimer();
		}

	}

	private void runTimer() {
		timerOn = true;
		if (timerAni != null) {
			// A timeout still posted from before a pause is dropped, so only one runs.
			if (TimerHandler != null) TimerHandler.removeCallbacks(TimerRun);
			timerAni.start();
			TimerHandler = new Handler();
			TimerRun = new Runnable() {
				public void run() {
					processEvent(EVENT_TIMEOUT);
				}
			};
			TimerHandler.postDelayed(TimerRun, ((timerTime * 1000)));
		}
	}

	private int getShapeLength() {

		LinearLayout gameArea = (LinearLayout) findViewById(R.id.lay_gamearea);

		// Divides the shorter side of the game area by slightly more than 4 so four tiles fit
		// across with a little room to spare; an 800×1200 area gives 197 pixels.
		return (gameArea.getHeight() > gameArea.getWidth()) ? (int) (gameArea.getWidth() / 4.05f) : (int) (gameArea.getHeight() / 4.05f);

	}

	/**
	 * Every event first cancels the pending timeout and stops the timer animation. Timeouts and
	 * wrong taps show the lose panel but keep the level and stage counters, so the player stays on
	 * the same level. A correct tap counts one cleared board, then either builds the next board at
	 * once or, after the level's last board, advances the level.
	 */
	private void processEvent(int correct) {

		if (correct == EVENT_TIMEOUT) {
			TimerHandler.removeCallbacks(TimerRun);

			timerAni.stop();
			splashScreen(EVENT_TIMEOUT);
		} else if (correct == EVENT_INCORRECT) {

			TimerHandler.removeCallbacks(TimerRun);
			timerAni.stop();
			splashScreen(EVENT_INCORRECT);

		} else if (correct == EVENT_CORRECT) { // correct response
			TimerHandler.removeCallbacks(TimerRun);
			timerAni.stop();
			levelStage++;
			int[] data = QMGlobals.levelData.get(QMGlobals.currentLevel);
			// check to see if shapes for the level have been cleared
			if (levelStage >= data[3]) { // level progression
				QMGlobals.currentLevel++;
				// reset the stage counter
				levelStage = 0;
				// report on the progress
				QMHelper h = new QMHelper(this);
				// The stored highest level only ever rises, so replaying an earlier level never
				// lowers it.
				if (h.getMaxLevel() < QMGlobals.currentLevel) {
					h.setMaxLevel(QMGlobals.currentLevel);
				}
				h.reportToServer();
				splashScreen(EVENT_CORRECT);

			} else { // stage progression
				setUpGrid();
			}
		}
	}

	private void splashScreen(int event) {
		final LinearLayout l = (LinearLayout) findViewById(R.id.lay_qm_event);

		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);

		// Slides the panel up into place from one full screen height below, over 500 ms.
		Animation ani = new TranslateAnimation(l.getX(), l.getX(), d.heightPixels, 0);
		ani.setDuration(500);
		final TextView dialog = (TextView) findViewById(R.id.txt_event);

		if (event == EVENT_CORRECT) {
			l.setBackgroundResource(R.drawable.win);
			dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			playSound(0);
		} else if (event == EVENT_INCORRECT) {
			l.setBackgroundResource(R.drawable.lose);
			dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			playSound(1);
		} else {
			l.setBackgroundResource(R.drawable.lose);
			dialog.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			if (timerOn) {
				playSound(1);
			}
		}
		dialog.setVisibility(View.GONE);

		levelHandler = new Handler();

		final Runnable levelRunnable = new Runnable() {
			public void run() {
				l.setVisibility(View.GONE);
				eventFreeze = false;

				showInterstitial();

				// set up the next board; once the last level is cleared, back to the level list
				if (QMGlobals.currentLevel < QMGlobals.levelData.size()) setUpGrid(); else finish();
			}
		};

		l.setVisibility(View.VISIBLE);
		l.startAnimation(ani);
		// Taps are ignored until the posted step runs three seconds later.
		eventFreeze = true;
		levelHandler.postDelayed(levelRunnable, 3000);
	}

	private void showInterstitial() {
		// Stops setUpGrid from starting the countdown behind the ad; onResume starts it when this
		// screen comes back.
		timerOn = false;
		Intent i = new Intent(this, VideoAd.class);
		i.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(i);
	}

	private void loadSound() {

		// Sounds load one at a time. Each completed load starts the entry of QMGlobals.sounds at
		// the index equal to the finished sample's id, and the first completion whose id reaches
		// the array length ends the chain and builds the first board.
		if (QMGlobals.sounds.length > 0) {
			sounds = new int[QMGlobals.sounds.length];
			sp = new SoundPool(QMGlobals.sounds.length, AudioManager.STREAM_MUSIC, 0);
			sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool sp, int sampleId, int status) {
					if (sampleId < QMGlobals.sounds.length) {
						sounds[sampleId] = sp.load(getApplicationContext(), QMGlobals.sounds[sampleId], 1);
					} else {
						// On the first level a cancellable tutorial runs first; whether it ends or
						// is cancelled, the board is built.
						if (QMGlobals.currentLevel == 0) {
							QMTutorial t = new QMTutorial(GameActivity.this);
							t.isCancellable(true);
							t.setOnTutorialListener(new OnTutorialListener() {
								@Override
								public void onTutorialEnded() {
									setUpGrid();
								}

								@Override
								public void onTutorialCancelled() {
									setUpGrid();
								}
							});
							t.runTutorial();
						} else {
							setUpGrid();
						}
					}
				}
			});

			// load the first sound to kick off the load sequence
			sounds[0] = sp.load(this, QMGlobals.sounds[0], 1);

		} else {
			// With no sounds configured, the board is built immediately and sp stays null.
			setUpGrid();
		}

	}

	private void playSound(int soundId) {
		// Out-of-range ids and a missing sound set are ignored, so nothing plays when no sounds
		// were configured.
		if ((sounds != null) && (soundId < sounds.length)) {
			sp.play(sounds[soundId], 1, 1, 1, 0, 1f);
		}
	}
}
