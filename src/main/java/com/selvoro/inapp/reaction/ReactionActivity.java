/*
 * Runs a timed tap game over twelve image fields. After a three-step countdown, a 50 ms tick on
 * the UI thread spawns white objects to tap and, by chance, black objects to avoid, and each
 * object gets its own expiry timer. Touch listeners route taps to touchField, which either scores
 * a white hit or ends the level. levelCompleted stops spawning, cancels the field timers and shows
 * a dialog that returns to LevelActivity. Level settings come from LevelPreferences, built from
 * the "Level" intent extra, and all timer callbacks are posted through one Handler, so the
 * counters and GameField states are changed only on the UI thread.
 */
package com.selvoro.inapp.reaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ReactionActivity extends Activity {
	public static final String	ASSETS_PATH					= "reaction";
	public static final String	ASSETS_CHARACTER			= "character";

	// Anzahl der Spielfelder
	public static final int		FIELDS_SUMMARY				= 12; // [count]

	/**
	 * Parallel per-field arrays indexed 0 to FIELDS_SUMMARY - 1: a field's view, its game state
	 * and its pending expiry timer share one index.
	 */
	private ImageView				imageViewField[]			= new ImageView[FIELDS_SUMMARY];
	private GameField				gameField[]					= new GameField[FIELDS_SUMMARY];
	private Timer					timerField[]				= new Timer[FIELDS_SUMMARY];
	/**
	 * Slots by role: 1 is the countdown, 2 the spawner tick, 3 the end-of-level dialog delay and 5
	 * the character reset after a touch.
	 */
	private Timer					timer[]						= new Timer[6];
	private TextView				textView[]					= new TextView[2];
	private Animation				animationFadeIn;
	private Ad						ad;
	private BitmapFactory.Options	bitmapFactoryOptions;
	private LevelPreferences		levelPreferences;
	private ImageView				imageViewCharacter;
	private TextView				textViewCountdown;
	private boolean				gameRun						= false;
	private int						fieldsActive;
	private int						fieldsShown;
	private int						fieldsTouched;
	private Handler				handler						= new Handler();
	private boolean				countdownFinished			= false;
	/**
	 * Tick counter of the spawner in 50 ms units. At -1 the next tick cancels the spawner, and
	 * below -1 ticks do nothing. Being static, it is shared by every instance of this activity.
	 */
	private static int				refreshUnits;
	private static SoundPool		soundPool;
	private int						streamIdAnimCountdown;
	private int						streamIdAnimLaunch;
	private int						streamIdAnimTouchWhite;
	private int						streamIdAnimTouchBlack;
	private int						soundIdAnimCountdown;
	private int						soundIdAnimLaunch;
	private int						soundIdAnimTouchWhite;
	private int						soundIdAnimTouchBlack;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_reaction_game);
		// GUI-Objekte
		textView[0] = (TextView) findViewById(R.id.TextViewGameReactionLevel);
		textView[1] = (TextView) findViewById(R.id.TextViewGameReactionScore);
		for (int n = 0; n < FIELDS_SUMMARY; n++) {
			imageViewField[n] = (ImageView) findViewById(getResources()
					.getIdentifier("ImageViewGameReactionField" + (n + 1),
							"id", getPackageName()));
		}
		imageViewCharacter = (ImageView) findViewById(R.id.ImageViewGameReactionCharacter);
		textViewCountdown = (TextView) findViewById(R.id.TextViewGameReactionCountdown);
		// Grafiken
		bitmapFactoryOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops transparency, and inScaled false decodes
		// assets at their file size without density scaling.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565; // Bitmaps
																			// ohne
																			// ALPHA-Kanal
		bitmapFactoryOptions.inScaled = false; // "drawable-nodpi"-Features
		// Sound
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// play() needs the sound ids returned here. The stream ids that play() returns later are
		// kept only so onStop can stop those sounds.
		soundIdAnimCountdown = soundPool.load(this, R.raw.inapp_reaction_countdown, 1);
		soundIdAnimLaunch = soundPool.load(this, R.raw.inapp_reaction_launch, 1);
		soundIdAnimTouchWhite = soundPool.load(this, R.raw.inapp_reaction_touch_white, 1);
		soundIdAnimTouchBlack = soundPool.load(this, R.raw.inapp_reaction_touch_black, 1);
		// Spiellevel
		levelPreferences = new LevelPreferences(getIntent().getIntExtra(
				"Level", 1));
		// Starting at the interval maximum lets the first spawner tick place an object at once,
		// provided the maximum is not below getObjectsIntervalShow and the other limits allow a
		// spawn.
		refreshUnits = levelPreferences.getObjectsIntervalMax();
		// fieldsTouched is still 0 here, so for a level of 20 objects the score reads "0/20".
		setScore(); // Anzeige auf 0 setzen
		try {
			((ImageView) findViewById(R.id.ImageViewGameReactionBackground))
					.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(
							levelPreferences.getBackgroundImage()), null,
							bitmapFactoryOptions));
		} catch (IOException e) {
			// keine Anzeige, wenn Asset nicht ladbar
		}
		// Spielobjekte initialisieren
		for (int n = 0; n < FIELDS_SUMMARY; n++) {
			gameField[n] = new GameField(imageViewField[n],
					levelPreferences.getObjectImage("white"),
					levelPreferences.getObjectImage("black"));
		}
		// Anzeige bei Levelbeginn
		textView[0].setText(String.format(
				getString(R.string.inapp_reaction_game_level),
				levelPreferences.getLevel()));
		// Animationen
		animationFadeIn = AnimationUtils.loadAnimation(this,
				R.anim.inapp_reaction_fade_in);
		// Touch-Listener der Spielfelder
		for (int n = 0; n < FIELDS_SUMMARY; n++) {
			// The loop index is copied into a final local so the anonymous listener can capture
			// the field number.
			final int FIELD = n; // async. Vermaed. Variabl. verst.
			imageViewField[n].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// gameRun is false before the countdown ends and after a level ends, so taps
					// in those phases are consumed without effect.
					if (gameRun) {
						switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							// A new press cancels the reset pending from the previous release, so
							// the picture for this touch is not overwritten by an earlier lift's
							// 250 ms reset.
							if (timer[5] != null) {
								timer[5].cancel(); // Hintergrund-Dekodierung abbrechen
							}
							touchField(FIELD);
							break;
						}
						case MotionEvent.ACTION_UP: {
							// Each release schedules the character picture back to the neutral
							// image 250 ms later, decoded and set through the handler on the UI
							// thread.
							timer[5] = new Timer();
							timer[5].schedule(new TimerTask() { // start
								@Override
								public void run() {
									handler.post(new Runnable() { // run
										@Override
										public void run() {
											try (InputStream in = getAssets().open(
																ASSETS_PATH
																+ File.separator
																+ ASSETS_CHARACTER
																+ File.separator
																+ "game_reaction_background"
																+ 0
																+ ".png")) { // normaler Hintergrund
												imageViewCharacter.setImageBitmap(BitmapFactory.decodeStream(in, null,
																bitmapFactoryOptions));
											} catch (IOException e) {
												// keine Anzeige, wenn Asset nicht ladbar
											}
										}
									});
								}
							}, 250);
							break;
						}
						}
					}
					// true : Event wird nicht an andere Handler uebergeben
					return true;
				}
			});
		}
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutGameReactionAd)); // Werbung
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // kein "Screen timeout"
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}



	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		ad.start(0L);
		// The neutral character picture is asset index 0. touchField uses index field + 1, so
		// field 0 shows picture 1 and field 11 shows picture 12.
		try { // normaler Hintergrund
			imageViewCharacter.setImageBitmap(BitmapFactory.decodeStream(
					getAssets().open(
							ASSETS_PATH + File.separator + ASSETS_CHARACTER
							+ File.separator + "game_reaction_background"
							+ 0 + ".png"), null, bitmapFactoryOptions));
		} catch (IOException e) {
			// keine Anzeige, wenn Asset nicht ladbar
		}
		// After the countdown has run once, returning to the activity restarts the game loop
		// directly without counting down again. The countdown and spawner cancelled in onStop are
		// recreated here.
		if (countdownFinished) {
			startGame();
		} else {
			textViewCountdown.setVisibility(View.GONE);
			// Ticks at 400, 1400 and 2400 ms show 3, 2 and 1, and the tick at 3400 ms hides the
			// text and starts the game.
			timer[1] = new Timer(); // Timer fuer Zaehlanimation erstellen
			timer[1].schedule(new TimerTask() { // start
				// This counter is read and changed only inside the posted runnable, so all access
				// happens on the UI thread.
				Integer	countdown	= 3;

				@Override
				public void run() {
					handler.post(new Runnable() { // run - Ausfuehrung im UI-Thread
						@Override
						public void run() {
							if (countdown == 0) {
								timer[1].cancel(); // Zaehlanimation beenden
								textViewCountdown.setVisibility(View.GONE);
								// Moving to -1 means a tick already posted before the cancel
								// matches neither branch, so startGame runs once per countdown.
								countdown--;
								countdownFinished = true;
								startGame();
							} else if (countdown > 0) {
								streamIdAnimCountdown = soundPool.play(soundIdAnimCountdown, 1, 1, 1, 0, 1f);
								// Only the first tick makes the hidden text visible. Later ticks
								// just replace the number and replay the fade-in.
								if (countdown == 3) {
									textViewCountdown.setVisibility(View.VISIBLE);
								}
								textViewCountdown.startAnimation(animationFadeIn);
								textViewCountdown.setText(countdown.toString());
								countdown--;
							}
						}
					});
				}
			}, 400, 1000);
		}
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
		// The timers that onStart starts again are cancelled when hidden. The field timeouts and a
		// pending end dialog run on, and are cancelled in onDestroy before the sound pool is
		// released.
		for (Timer timerEach : timer) {
			// timer[3] is left running so a level-end dialog still appears if the activity is
			// hidden during its 500 ms delay. Null slots are skipped.
			if (timerEach != null && timerEach != timer[3]) {
				timerEach.cancel();
			}
		}
		soundPool.stop(streamIdAnimCountdown);
		soundPool.stop(streamIdAnimLaunch);
		soundPool.stop(streamIdAnimTouchWhite);
		soundPool.stop(streamIdAnimTouchBlack);
		ad.stop();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer[3] != null) {
			timer[3].cancel();
		}
		for (Timer timerEach : timerField) {
			if (timerEach != null) {
				timerEach.cancel();
			}
		}
		soundPool.release();
		ad.destroy(false);
	}



	// gemeinsamer Einstieg in das Spiel, unabhaengig vom Starter
	private void startGame() {
		// Setting gameRun enables the touch listeners. The spawner then ticks every 50 ms,
		// starting at once.
		gameRun = true;
		timer[2] = new Timer(); // Timer fuer Objektanzeige erstellen
		timer[2].schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The cancel happens one tick after refreshUnits is set to -1, and the
						// further decrement keeps ticks that were already posted from acting
						// again.
						if (refreshUnits == -1) {
							timer[2].cancel(); // Hauptprogrammrahmen beenden
							refreshUnits--;
						} else if (refreshUnits >= 0) {
							// Example with two objects at the same time, a show interval of 10, a
							// random bound of 4 and a maximum of 30. While two objects are up, the
							// counter is held at 0. Once a slot frees, ticks 0 to 9 only count up,
							// ticks 10 to 29 each spawn with a 1 in 4 chance, and tick 30 (1.5 s)
							// forces a spawn.
							if (fieldsActive >= levelPreferences.getObjectsAtSameTime()) {
								refreshUnits = 0; // alle Objekte gleichzeitig verbrauchen, bevor ein neues folgen kann
							} else if (fieldsShown >= levelPreferences.getObjectsSummary()) {
								// Only white objects raise fieldsShown, so the spawner stops once
								// the last white object of the level has been shown.
								refreshUnits = -1;
							} else if (refreshUnits >= levelPreferences.getObjectsIntervalShow()) {
								// Random.nextInt needs a positive bound, so
								// getObjectsIntervalRandom must be at least 1. A value of 1 spawns
								// on the first tick that reaches the show interval.
								if ((new Random().nextInt(levelPreferences.getObjectsIntervalRandom()) == 0)
										|| (refreshUnits >= levelPreferences.getObjectsIntervalMax())) {
									setField();
									refreshUnits = 0;
								} else {
									refreshUnits++;
								}
							} else {
								refreshUnits++;
							}
						}
					}
				});
			}
		}, 0, 50);
	}



	// Spielobjekt erstellen (Status: 0 = frei, 1 = beruehren, 2 = nicht beruehren)
	private void setField() {
		// fieldsActive is raised before a field is picked and lowered again only on the branch
		// where no field was picked.
		if (fieldsActive < levelPreferences.getObjectsAtSameTime()) {
			fieldsActive++;
			int randomField = -1;
			// Up to 99 random draws look for a free field, and the loop stops at the first free
			// one.
			for (int n = 0; n < 99; n++) {
				randomField = new Random().nextInt(FIELDS_SUMMARY);
				if (gameField[randomField].isStatus(GameField.STATUS_FREE)) {
					break;
				}
			}
			if (randomField == -1) {
				fieldsActive--;
			} else {
				// A black possibility of 0 disables black objects, and a value of 5 makes about
				// one spawn in five black. Black objects do not count in fieldsShown.
				if ((levelPreferences.getBlackPossibility() > 0)
						&& (new Random().nextInt(levelPreferences.getBlackPossibility()) == 0)) {
					gameField[randomField].setStatus(GameField.STATUS_BLACK);
					gameField[randomField].startAnimation(GameField.ANIMATION_START);
				} else {
					fieldsShown++;
					gameField[randomField].setStatus(GameField.STATUS_WHITE);
					gameField[randomField].startAnimation(GameField.ANIMATION_START);
				}
				final int RANDOM_FIELD = randomField;
				// This local timer shadows the timer array inside this block. It is also stored in
				// timerField so touchField and levelCompleted can cancel it.
				Timer timer = timerField[randomField] = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// When the timeout fires, a white object still untouched loses
								// the level. A black object just expires and frees its slot.
								switch (gameField[RANDOM_FIELD].getStatus()) {
								case GameField.STATUS_WHITE: {
									gameField[RANDOM_FIELD]
											.startAnimation(GameField.ANIMATION_ERROR);
									// An expired white object plays the same sound as a wrong
									// touch.
									streamIdAnimTouchBlack = soundPool.play(soundIdAnimTouchBlack, 1, 1, 1, 0, 1f);
									levelCompleted(false);
									break;
								}
								case GameField.STATUS_BLACK: {
									gameField[RANDOM_FIELD]
											.setStatus(GameField.STATUS_FREE);
									fieldsActive--;
									break;
								}
								default: {
									// mgl. Ereignis wurde bereits durch ACTION_DOWN behandelt
									break;
								}
								}
							}
						});
					}
				}, levelPreferences.getObjectsTimeCancel());
				// The launch sound plays for both kinds of object, after the expiry timer is
				// scheduled.
				streamIdAnimLaunch = soundPool.play(soundIdAnimLaunch, 1, 1, 1, 0, 1f);
			}
		}
	}



	// Feldberuehrung
	private void touchField(int field) {
		// Loads the character picture for the touched field, so field 4 shows
		// game_reaction_background5.png. If the asset is missing, the current picture stays.
		try (InputStream in = getAssets().open(ASSETS_PATH + File.separator
							+ ASSETS_CHARACTER + File.separator
							+ "game_reaction_background"
							+ (field + 1) + ".png")) { // Started-Hintergrund
			imageViewCharacter.setImageBitmap(BitmapFactory.decodeStream(in, null,
							bitmapFactoryOptions));
		} catch (IOException e) {
			// keine Anzeige, wenn Asset nicht ladbar
		}
		// Only a white field scores. Touching a black field or an empty field ends the level as
		// lost.
		if (gameField[field].isStatus(GameField.STATUS_WHITE)) {
			streamIdAnimTouchWhite = soundPool.play(soundIdAnimTouchWhite, 1, 1, 1, 0, 1f);
			gameField[field].setStatus(GameField.STATUS_FREE);
			// The field's timeout must be cancelled here, or it would later see a free field and do
			// nothing. Cancelling still stops a stale timer from firing into a reused field.
			timerField[field].cancel();
			fieldsTouched++;
			setScore();
			// The level is won when touched white objects reach getObjectsSummary. fieldsActive is
			// not lowered on that touch because levelCompleted ends the game.
			if (fieldsTouched >= levelPreferences.getObjectsSummary()) {
				levelCompleted(true); 
			} else {
				// Freeing the slot lets the spawner, which held refreshUnits at 0 while all slots
				// were full, count towards the next spawn.
				fieldsActive--;
			}
		} else {
			streamIdAnimTouchBlack = soundPool.play(soundIdAnimTouchBlack, 1, 1, 1, 0, 1f);
			gameField[field].startAnimation(GameField.ANIMATION_ERROR);
			levelCompleted(false);
		}
	}



	// Level beendet
	private void levelCompleted(final boolean WIN) {
		// gameRun false blocks further touches, and refreshUnits -1 makes the next spawner tick
		// cancel the spawner. Expiry timers that have not fired yet are cancelled so they cannot
		// call levelCompleted again.
		gameRun = false;
		refreshUnits = -1;
		for (Timer timer : timerField) {
			if (timer != null) {
				timer.cancel();
			}
		}
		// The dialog is built 500 ms later, on the UI thread through the handler.
		timer[3] = new Timer();
		timer[3].schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReactionActivity.this);
						if (WIN) {
							alertDialogBuilder.setTitle(R.string.inapp_reaction_game_alertdialog_level_cleared_title);
							alertDialogBuilder
									.setMessage(String
											.format(getString(R.string.inapp_reaction_game_alertdialog_level_cleared_text),
													levelPreferences.getLevel()));
						} else {
							alertDialogBuilder.setTitle(R.string.inapp_reaction_game_alertdialog_level_missed_title);
							alertDialogBuilder
									.setMessage(String
											.format(getString(R.string.inapp_reaction_game_alertdialog_level_missed_text),
													levelPreferences.getLevel()));
						}
						// OK only cancels the dialog, so this button and a back-key cancel both
						// reach the same OnCancelListener.
						alertDialogBuilder.setPositiveButton(R.string.all_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
								Intent intent = new Intent(ReactionActivity.this,
										LevelActivity.class);
								// On a win, LevelActivity gets the next level number in "Level".
								// On a loss, no extra is set.
								if (WIN) {
									intent.putExtra("Level",
											levelPreferences.nextLevel());
								}
								// With CLEAR_TOP, an existing LevelActivity in the task is brought
								// back with the activities above it closed, and finish() also
								// removes this game.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
						AlertDialog dialog = alertDialogBuilder.create();
						dialog.show();
					}
				});
			}
		}, 500);
	}



	// Punktestand
	private void setScore() {
		// Shows touched white objects over the level total, such as "7/20".
		textView[1].setText(new StringBuilder(String.valueOf(fieldsTouched))
				.append("/").append(levelPreferences.getObjectsSummary())
				.toString());
	}
}
