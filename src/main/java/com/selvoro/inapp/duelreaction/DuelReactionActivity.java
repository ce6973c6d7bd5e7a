/*
 * Runs a two-player reaction duel on one screen. Each player gets a grid of fields, built once the
 * countdown completes, and both grids receive the same items, with player 0's positions mirrored.
 * The first reported touch on an open field ends the round. Control runs from onCompleted to
 * setLayout and startRound, then from a Field touch to onClick, finishRound and nextRound, which
 * after a delay either starts another round or calls finishGame. Timer tasks hand their work back
 * to the UI thread through the shared handler. The item field keeps the last touched object, which
 * decides whether a bomb or win ends the game early.
 */
package com.selvoro.inapp.duelreaction;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.inapp.duelreaction.view.MyImageView;
import com.selvoro.inapp.duelreaction.view.MyTextView;
import com.selvoro.marketing.Ad;
import com.selvoro.settings.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DuelReactionActivity extends Activity implements Countdown.OnCountdownListener, Field.OnFieldListener {

	static final String ASSETS_PATH = "duelreaction";
	static final String EXTRA_LEVEL = "ExtraLevel";

	private Player player;
	/**
	 * The arrays below are sized by this count, while the loops are bounded by
	 * player.getMaxPlayers(), so the two must agree.
	 */
	private final int players = 2;

	private Score[] scores = new Score[players];

	private SoundFX soundFX;
	private Music music;

	/**
	 * Holds a new Item built from the last touched one and stays null until the first touch;
	 * nextRound, finishGame and finishRound read it.
	 */
	private Item item;

	private Countdown countdown;
	private Ad ad;

	private LevelPreferences levelPreferences;

	private FrameLayout[] frameLayout = new FrameLayout[players];
	private LinearLayout[] linearLayoutScreen = new LinearLayout[players];
	private MyImageView[] imageViewScreen = new MyImageView[players];
	private MyTextView[] textViewScreen = new MyTextView[players];

	/**
	 * The outer index is the player and the inner index is the field, in row-major order;
	 * setLayout fills it.
	 */
	private ArrayList<ArrayList<Field>> fields = new ArrayList<ArrayList<Field>>();

	/**
	 * Row and column are overwritten by the level preferences in onCreate, so these defaults do
	 * not reach the grid.
	 */
	private int row = 3;
	private int column = 4;
	private int maxFields;
	/**
	 * Incremented at the start of each round, so it is 1-based while a round runs and is compared
	 * against the "rounds" preference.
	 */
	private int round = 0;

	private BitmapFactory.Options options;

	/**
	 * Slot 0 delays the countdown start, slot 1 delays the next-round decision and slot 2 restarts
	 * music after the finish; onPause cancels every slot.
	 */
	private Timer[] timer = new Timer[3];
	/**
	 * Created on the main thread, so runnables posted from Timer threads touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Stops onResume from scheduling another round once the result screen is final.
	 */
	private boolean gameFinished = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_duelreaction_main);

		/** player */
		player = new Player(players);

		/** score */
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			scores[i] = new Score();
		}

		/** layout */
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			// The view id is looked up by a name built from the index, so player 0 maps to the id
			// ending in "Player1".
			frameLayout[i] = (FrameLayout) findViewById(getResources().getIdentifier("FrameLayoutInAppDuelReactionContentPlayer" + (i + 1), "id", getPackageName()));
		}

		setBackground();

		/** sound */
		soundFX = new SoundFX(getApplicationContext());
		music = new Music(getApplicationContext(), R.raw.inapp_duelreaction_music);

		/** level */
		levelPreferences = new LevelPreferences(getIntent().getIntExtra(EXTRA_LEVEL, 1));
		row = levelPreferences.getPreferences().get("rows");
		column = levelPreferences.getPreferences().get("columns");
		// For example, 3 rows and 4 columns give 12 fields per player.
		maxFields = row * column;

		/** screen */
		setScreen();

		/** bitmap */
		options = new BitmapFactory.Options();
		// These options are used when decoding the end-of-game screen images in finishGame.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		/** countdown */
		TextView[] textViews = new TextView[player.getMaxPlayers()];
		MyTextView myTextView;
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			myTextView = new MyTextView(this);
			myTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// Only player 0's views get setRotation(true), and only above API level 10.
			if (i == 0 && Build.VERSION.SDK_INT > 10)
				myTextView.setRotation(true);
			myTextView.setTextAppearance(this, R.style.InAppDuelReactionCountdown);
			textViews[i] = myTextView;
			/** countdown to layout */
			frameLayout[i].addView(myTextView);
		}
		countdown = new Countdown(this, textViews, 400, 1000, R.anim.inapp_duelreaction_scale_out);
		// onTime plays a tick sound on each step and onCompleted builds the grids, so no fields
		// exist before completion.
		countdown.setOnCountdownListener(this);

		/** ad */
		if (MyApplication.Ads)
			ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppDuelReactionAd));
		else
			findViewById(R.id.ViewInAppDuelReactionAdSpacer).setVisibility(View.GONE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		/** ad start */
		if (ad != null)
			ad.start(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		music.start();
		// onPause stops the countdown, so an unfinished countdown is restarted 500 ms after each
		// resume.
		if (!countdown.isCompleted()) {
			timer[0] = new Timer();
			timer[0].schedule(new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							countdown.start();
						}
					});
				}
			}, 500);
		}
		// When the round screen is showing, onPause has cancelled the pending next-round timer, so
		// it is rescheduled here.
		if (linearLayoutScreen[0].getVisibility() == View.VISIBLE && !gameFinished)
			nextRound();
		/**
		 * ad
		 */
		if (ad != null)
			ad.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot schedule again, which is why every schedule call creates a new
		// Timer.
		for (Timer t : timer)
			if (t != null)
				t.cancel();
		countdown.stop();
		music.stop();
		soundFX.stopAll();
		/**
		 * ad
		 */
		if (ad != null)
			ad.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		/** ad stop */
		if (ad != null)
			ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		music.destroy();
		soundFX.destroy();
		/** ad destroy */
		if (ad != null)
			ad.destroy(false);
	}

	private void setBackground() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// An IOException is ignored, leaving the background image unset by this method.
		try {
			((ImageView) findViewById(R.id.ImageViewInAppDuelReactionBackground)).setImageBitmap(BitmapFactory.decodeStream(getAssets().open(ASSETS_PATH + File.separator + "background_game.jpg"), null, options));
		} catch (IOException e) {
		}
	}

	/**
	 * set game layout
	 */
	private void setLayout() {
		// Runs once when the countdown completes. It builds one vertical parent per player,
		// holding weighted horizontal rows, then starts the first round.
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			LinearLayout linearLayoutParent = new LinearLayout(getApplicationContext());
			linearLayoutParent.setOrientation(LinearLayout.VERTICAL);
			ArrayList<Field> fields = new ArrayList<Field>();
			ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
			LinearLayout linearLayout;
			Field field;

			int index = 0;
			for (index = 0; index < maxFields; index++) {
				// A new row starts each time the index reaches a multiple of column; with 4
				// columns, rows start at 0, 4 and 8.
				if (index % column == 0) {
					/** create vertical middle layout */
					linearLayout = new LinearLayout(getApplicationContext());
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayouts.add(linearLayout);
				}
				field = new Field(this, i, new Item(this));
				field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				field.setOnFieldListener(this);
				if (i == 0 && Build.VERSION.SDK_INT > 10)
					field.setRotation(true);
				fields.add(field);
				linearLayouts.get(linearLayouts.size() - 1).addView(field);
			}
			/** fill missing view for alignment */
			if (maxFields % column > 0) {
				for (index = maxFields % column; index < column; index++) {
					View view = new View(getApplicationContext());
					view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
					linearLayouts.get(linearLayouts.size() - 1).addView(view);
				}
			}
			// Lists are added in player order, so the outer index of fields matches the player
			// index.
			this.fields.add(fields);

			for (LinearLayout linearLayoutVertical : linearLayouts)
				linearLayoutParent.addView(linearLayoutVertical);

			// Inserting at index 0 places the grid beneath the countdown text already added to
			// this frame.
			frameLayout[i].addView(linearLayoutParent, 0);
		}
		startRound();
	}

	private void setScreen() {
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			linearLayoutScreen[i] = (LinearLayout) findViewById(getResources().getIdentifier("LinearLayoutInAppDuelReactionScreenPlayer" + (i + 1), "id", getPackageName()));
			imageViewScreen[i] = (MyImageView) findViewById(getResources().getIdentifier("ImageViewInAppDuelReactionScreenPlayer" + (i + 1), "id", getPackageName()));
			textViewScreen[i] = (MyTextView) findViewById(getResources().getIdentifier("TextViewInAppDuelReactionScreenPlayer" + (i + 1), "id", getPackageName()));
			textViewScreen[i].setTypeface(Typeface.createFromAsset(getAssets(), ASSETS_PATH + File.separator + "font.ttf"));
			if (i == 0 && Build.VERSION.SDK_INT > 10) {
				imageViewScreen[i].setRotation(true);
				textViewScreen[i].setRotation(true);
			}
		}
	}

	private void finishGame(boolean finishKill) {
		gameFinished = true;
		music.stop();

		Bitmap bitmap;
		String text;
		boolean won;
		boolean lost;
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			won = false;
			lost = false;
			// A bomb or win ending makes the player with the last move lose on BOMB and win on
			// WIN, and gives the other player the opposite.
			if (finishKill) {
				if (player.hasLastMove(i)) {
					if (item.isObject(Item.Object.BOMB))
						lost = true;
					else if (item.isObject(Item.Object.WIN))
						won = true;
				} else {
					if (item.isObject(Item.Object.BOMB))
						won = true;
					else if (item.isObject(Item.Object.WIN))
						lost = true;
				}
			} else {
				// Otherwise the result comes from the scores, and equal scores leave both players
				// at a draw.
				if (scores[i].getScore() > scores[player.getEnemy(i)].getScore())
					won = true;
				else if (scores[i].getScore() < scores[player.getEnemy(i)].getScore())
					lost = true;
			}

			if (won) {
				soundFX.play(SoundFX.END_WIN);
				text = getString(R.string.inapp_duelreaction_won);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inapp_duelreaction_screen_finish_win, options);
			} else if (lost) {
				text = getString(R.string.inapp_duelreaction_lost);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inapp_duelreaction_screen_finish_loose, options);
			} else {
				// The draw sound plays only for i == 0 so it is not played twice.
				if (i == 0)
					soundFX.play(SoundFX.END_DRAW);
				text = getString(R.string.inapp_duelreaction_draw);
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inapp_duelreaction_screen_finish_draw, options);
			}
			imageViewScreen[i].setImageBitmap(bitmap);
			textViewScreen[i].setText(text);
		}
		// Music stopped at the start of finishGame resumes 2200 ms later.
		timer[2] = new Timer();
		timer[2].schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						music.start();
					}
				});
			}
		}, 2200);
	}

	private void startRound() {
		for (LinearLayout linearLayout : linearLayoutScreen)
			linearLayout.setVisibility(View.INVISIBLE);
		round++;
		// The item count is capped at maxFields and, when "items_random" is 1, drawn from 1 to
		// that cap. It is then raised to "items_minimum"; for example, 5 items with a minimum of 3
		// turn draws of 1 or 2 into 3.
		int items = levelPreferences.getPreferences().get("items");
		if (items > maxFields)
			items = maxFields;
		if (levelPreferences.getPreferences().get("items_random") == 1)
			items = new Random().nextInt(items) + 1;
		if (items < levelPreferences.getPreferences().get("items_minimum"))
			items = levelPreferences.getPreferences().get("items_minimum");

		// Both players use the same field indices and items, in the same order.
		ArrayList<Integer> fieldPool = shuffle(items);
		ArrayList<Item.Object> itemPool = Item.getRandomItems(items, levelPreferences, round);
		int fieldId;
		for (int i = 0; i < player.getMaxPlayers(); i++)
			for (int j = 0; j < items; j++) {
				fieldId = fieldPool.get(j);
				if (i == 0)
					fieldId = maxFields - 1 - fieldId;
				fields.get(i).get(fieldId).getItem().setObject(itemPool.get(j));
			}

		// Every field opens, including empty ones, so a touch anywhere counts as the round's move.
		for (int i = 0; i < player.getMaxPlayers(); i++)
			for (Field field : fields.get(i))
				field.setStatus(Field.Status.OPEN);
	}

	private void finishRound(int roundWinner) {
		for (int i = 0; i < player.getMaxPlayers(); i++)
			for (Field field : fields.get(i)) {
				// Resetting to IDLE and closing every field makes further touches invalid until
				// the next round opens them.
				field.getItem().setObject(Item.Object.IDLE);
				field.setStatus(Field.Status.CLOSE);
			}
		for (int i = 0; i < player.getMaxPlayers(); i++) {
			// Each player's screen image is chosen by whether that player won the round, using the
			// stored copy of the touched item.
			imageViewScreen[i].setImageBitmap(item.getBitmapScreen(i == roundWinner));
			textViewScreen[i].setText(String.format(new StringBuilder(getString(R.string.inapp_duelreaction_score, scores[i].getScore())).append("\n").append(String.format(getString(R.string.inapp_duelreaction_round), round,
					levelPreferences.getPreferences().get("rounds"))).toString()));
		}
		for (LinearLayout linearLayout : linearLayoutScreen)
			linearLayout.setVisibility(View.VISIBLE);

		nextRound();
	}

	/**
	 * Waits 2000 ms while the round screen shows before choosing a new round or the end of the
	 * game. For example, with 5 rounds the game ends once round reaches 5, or earlier after a BOMB
	 * or WIN.
	 */
	private void nextRound() {
		timer[1] = new Timer();
		timer[1].schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						/**
						 * check for active game mode (game still running) or
						 * (bomb connected or won and looser) clicked
						 */
						if (round >= levelPreferences.getPreferences().get("rounds") || (item.isObject(Item.Object.BOMB)) || (item.isObject(Item.Object.WIN))) {
							/** finish game and exit (no next round) */
							boolean finishKill = item.isObject(Item.Object.BOMB) || (item.isObject(Item.Object.WIN));
							finishGame(finishKill);
						} else
							startRound();
					}
				});
			}
		}, 2000);
	}

	/**
	 * Shuffles every field index and keeps the first items of them. For example, 12 fields and 3
	 * items give 3 distinct indices; more items than maxFields makes get throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<Integer> shuffle(int items) {
		ArrayList<Integer> fieldPool = new ArrayList<Integer>();
		for (int i = 0; i < maxFields; i++)
			fieldPool.add(i);
		Collections.shuffle(fieldPool);
		ArrayList<Integer> fieldPoolShort = new ArrayList<Integer>();
		for (int i = 0; i < items; i++)
			fieldPoolShort.add(fieldPool.get(i));
		return fieldPoolShort;
	}

	@Override
	public void onTime(int sec) {
		soundFX.play(SoundFX.COUNTDOWN);
	}

	@Override
	public void onCompleted() {
		setLayout();
	}

	@Override
	public void onClick(int player, Item item) {
		// A new Item is kept because finishRound sets every field item to IDLE before nextRound
		// reads the object.
		this.item = new Item(item);
		soundFX.play(item.getSoundId());
		this.player.setLastMove(player);
		int roundWinner = player;
		int score = item.getPoints();
		// Positive points go to the toucher. Otherwise the enemy gains the absolute value and wins
		// the round, so -3 gives the enemy 3 and 0 gives the round to the enemy with no points.
		if (score > 0)
			scores[player].increase(score);
		else {
			score = -score;
			roundWinner = this.player.getEnemy(player);
			scores[this.player.getEnemy(player)].increase(score);
		}

		finishRound(roundWinner);
	}
}
