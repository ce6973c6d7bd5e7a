/*
 * Runs a pairs game. It picks card assets for a category, builds a grid of Field tiles, gives each
 * tile a shuffled card and judges each two marked tiles as a match or a miss. onCreate must run
 * getCards before setLayout and setFields, because both rely on maxFields and the card list.
 * Timing starts only when the Countdown completes and stops when the last pair is found. Tries and
 * time then update two ascending Highscore records, which onPause saves.
 */
package com.selvoro.inapp.matchsimilar;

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
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MatchSimilarActivity extends Activity implements Field.OnFieldListener, Countdown.OnCountdownListener {
	
	public static final String ASSETS_PATH = "matchsimilar";
	
	public static final String EXTRA_COUNT_FIELDS_ROW = "ExtraCountFieldsRow";
	public static final String EXTRA_COUNT_FIELDS_COLUMN = "ExtraCountFieldsColumn";
	public static final String EXTRA_CATEGORY = "ExtraCategory";
	
	private static final String IMAGE_BACKGROUND = "background.jpg";
	
	/**
	 * A card numbered n below 100 pairs with the file numbered n + 100, so 7.png pairs with
	 * 107.png.
	 */
	private static final int PAIRS_DIFFERENCE = 100;
	
	private Timer timer;
	
	private int countRow = 3;
	private int countColumn = 4;
	/**
	 * Tiles actually used: rows times columns, capped at twice the number of base images.
	 */
	private int maxFields;
	
	private ArrayList<Field> fields = new ArrayList<Field>();
	/**
	 * Card file names, two per pair; after shuffle, index i belongs to tile i.
	 */
	private ArrayList<String> cards = new ArrayList<String>();
	
	private TextView textViewTry;
	private int tries = 0;
	
	private TextView[] textViewHighscore = new TextView[2];
	private Highscore[] highscores = new Highscore[2];

	private Handler handler = new Handler();
	
	private SoundFX soundFX;
	
	private Chronometer chronometer;
	private Countdown countdown;

	private Ad ad;
	
	/**
	 * Static so Field can read it when loading assets. A launch without the extra keeps the
	 * category from the last launch.
	 */
	static int category = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inapp_matchsimilar_activity);
		
		countRow = getIntent().getIntExtra(EXTRA_COUNT_FIELDS_ROW, countRow);
		countColumn = getIntent().getIntExtra(EXTRA_COUNT_FIELDS_COLUMN, countColumn);
		
		// fields must be an even number and not zero
		if (countRow * countColumn % 2 != 0 || countRow * countColumn == 0) {
			Toast.makeText(this, "Fields is not an even number or zero: " + countRow * countColumn, Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			category = getIntent().getIntExtra(EXTRA_CATEGORY, category);
			
			// getCards returns 0 when the category folder has no usable images, including when
			// listing the folder fails.
			if (getCards() == 0) {
				Toast.makeText(this, "Category " + category + " not available", Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				soundFX = new SoundFX(getApplicationContext());
				
				setLayout();
				setTry();
				setBackground();
				shuffle();
				setFields();
				
				chronometer = new Chronometer((TextView) findViewById(R.id.TextViewInAppMatchSimilarTime));
				
				countdown = new Countdown(this, (TextView) findViewById(R.id.TextViewInAppMatchSimilarCountdown), 400, 1000, R.anim.inapp_matchsimilar_scale_out);
				countdown.setOnCountdownListener(this);
				
				// Both records are ascending, so fewer tries and a lower time win. The id ties
				// each record to category and grid size, for example "2-3x4".
				highscores[0] = new Highscore(getApplicationContext(), Highscore.CATEGORY_TRY, Highscore.TYPE_ASCENDING, category + "-" + countRow + "x" + countColumn);
				highscores[1] = new Highscore(getApplicationContext(), Highscore.CATEGORY_TIME, Highscore.TYPE_ASCENDING, category + "-" + countRow + "x" + countColumn);
				
				setHighscore();
				
				findViewById(R.id.ImageViewInAppMatchSimilarBack).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppMatchSimilarAd));
				
				// keep screen on
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// for media sounds (music for instance) allow a volume control which do not use notification sounds
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalytics.activityStart(this);
		
		if (MyApplication.Ads) {
			((LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.LinearLayoutInAppMatchSimilarFields)).getLayoutParams()).weight = 0.25f;
			findViewById(R.id.LinearLayoutInAppMatchSimilarSpace).setVisibility(View.VISIBLE);
		}
		else {
			((LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.LinearLayoutInAppMatchSimilarFields)).getLayoutParams()).weight = 0.15f;
			findViewById(R.id.LinearLayoutInAppMatchSimilarSpace).setVisibility(View.GONE);
		}

		if (ad != null) {
			ad.start(0);
		}
		
		// The countdown runs once per activity: after it completes, a restart after onStop does
		// not replay it. Its onCompleted callback starts the chronometer.
		if (!countdown.isCompleted()) {
			countdown.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (chronometer != null) {
			chronometer.resume();
		}
		
		if (ad != null) {
			ad.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (chronometer != null) {
			chronometer.pause();
		}
		
		if (soundFX != null) {
			soundFX.stopAll();
		}
		
		// Highscores reach storage only here, so results from gameCompleted persist when the
		// activity pauses or finishes.
		for (Highscore highscore : highscores) {
			highscore.save();
		}
		
		if (ad != null) {
			ad.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		GoogleAnalytics.activityStop(this);
		
		countdown.stop();
		
		if (ad != null) {
			ad.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels pending tile timers and the dialog timer so no task posts to the views of a
		// destroyed activity.
		for (Field field : fields) {
			field.destroy();
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (chronometer != null) {
			chronometer.destroy();
		}
		
		if (soundFX != null) {
			soundFX.destroy();
		}
		
		if (ad != null) {
			ad.destroy(false);
		}
	}
	
	/**
	 * Lists assets/matchsimilar/<category> and keeps the base images: names whose digits are below
	 * 100, except finish.png and background.jpg. It shuffles them and takes maxFields / 2, adding
	 * each with its partner, so a base 5.png also adds 105.png. Base names must have the form
	 * <number>.<extension>. Returns the card count, and a listing error counts as an empty folder.
	 */
	private int getCards() {
		List<String> assets = new ArrayList<String>();
		
		try {
			assets = Arrays.asList(getAssets().list(ASSETS_PATH + File.separator + category));
		}
		catch (IOException e) { }
		
		ArrayList<String> files = new ArrayList<String>();
		for (String file : assets) {
			if (!file.equals(Field.IMAGE_FINISH) && !file.equals(IMAGE_BACKGROUND) &&
				Integer.valueOf(file.replaceAll("[^0-9]", "")) < PAIRS_DIFFERENCE) {
				files.add(file);
			}
		}
		
		if (files.size() != 0) {
			Collections.shuffle(files);
			// Example: a 3x4 grid with 4 base images gives min(12, 8) = 8 tiles, that is 4 pairs.
			maxFields = countRow * countColumn > files.size() * 2 ? files.size() * 2 : countRow * countColumn;
			
			for (int i = 0; i < maxFields / 2; i++) {
				String file = files.get(i);
				cards.add(file);
				
				String[] temp = file.split("\\.");
				cards.add(String.valueOf(Integer.valueOf(temp[0]) + PAIRS_DIFFERENCE) + "." + temp[1]);
			}
			
			return cards.size();
		}
		
		return 0;
	}
	
	private void setLayout() {
		ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
		LinearLayout layout = null;
		Field field;

		// Each horizontal strip holds countRow tiles, and i % countRow == 0 starts a new one.
		for (int i = 0; i < maxFields; i++) {
			if (i % countRow == 0) {
				layout = new LinearLayout(getApplicationContext());
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT,
						1));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layouts.add(layout);
			}
			
			field = new Field(getApplicationContext());
			field.setOnFieldListener(this);
			fields.add(field);
			
			layouts.get(layouts.size() - 1).addView(field);
		}
		
		// Pads the last strip with empty weight-1 views so its tiles keep the width of full
		// strips. Example: 8 tiles with countRow 3 give strips of 3, 3 and 2, plus one filler.
		if (maxFields % countRow > 0) {
			View view;

			for (int i = maxFields % countRow; i < countRow; i++) {
				view = new View(getApplicationContext());
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT,
						1));
				layouts.get(layouts.size() - 1).addView(view);
			}
		}
		
		for (LinearLayout lLayout : layouts) {
			((LinearLayout) findViewById(R.id.LinearLayoutInAppMatchSimilarFields)).addView(lLayout);
		}
	}

	private void setBackground() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// try-with-resources closes the stream. A missing background.jpg leaves the image view
		// unchanged.
		try (InputStream in = getAssets().open(
									MatchSimilarActivity.ASSETS_PATH +
									File.separator +
									category +
									File.separator +
									IMAGE_BACKGROUND)) {
			((ImageView) findViewById(R.id.ImageViewInAppMatchSimilarBackground)).setImageBitmap(
					BitmapFactory.decodeStream(
							in,
							null,
							options));
		}
		catch (IOException e) { }
	}
	
	private void setTry() {
		if (textViewTry == null) {
			textViewTry = (TextView) findViewById(R.id.TextViewInAppMatchSimilarTry);
		}
		
		textViewTry.setText(String.format(getString(R.string.inapp_matchsimilar_try), tries));
	}
		
	private void shuffle() {
		Collections.shuffle(cards);
	}
	
	/**
	 * Relies on fields and cards each having maxFields entries. Tile i gets card i, and its id is
	 * the digits of the file name, so 105.png gives 105.
	 */
	private void setFields() {
		for (int i = 0; i < fields.size(); i++) {
			String file = cards.get(i);
			fields.get(i).setFieldId(Integer.valueOf(file.replaceAll("[^0-9]", "")));
			fields.get(i).setImage(file);
			fields.get(i).reset();
		}
	}
	
	private void setHighscore() {
		if (textViewHighscore[0] == null) {
			textViewHighscore[0] = (TextView) findViewById(R.id.TextViewInAppMatchSimilarTryRec);
		}
		
		textViewHighscore[0].setText(String.format(getString(R.string.inapp_matchsimilar_try_rec), (int) highscores[0].getValue()));
		
		if (textViewHighscore[1] == null) {
			textViewHighscore[1] = (TextView) findViewById(R.id.TextViewInAppMatchSimilarTimeRec);
		}
		
		// Tries show as an integer. The time value is divided by 1000 and shown with one decimal,
		// so 42500 shows as 42.5; with no record both show 0.
		textViewHighscore[1].setText(String.format(getString(R.string.inapp_matchsimilar_time_rec), new DecimalFormat("0.0").format(highscores[1].getValue() / 1000f)));
	}
	
	/**
	 * True when the ids differ and the first id plus 100 (if below 100) or minus 100 (otherwise)
	 * equals the second, so 7 and 107 match in either order. Equal ids never match.
	 */
	private boolean isPair(int id1, int id2) {
		return id1 != id2 && (id1 + (id1 < PAIRS_DIFFERENCE ? PAIRS_DIFFERENCE : -PAIRS_DIFFERENCE) == id2);
	}
	
	/**
	 * Both records are offered the result, and the title reports a new record if either improved.
	 * After 500 ms the dialog is built on the UI thread through handler. It cannot be cancelled,
	 * and its only button finishes the activity.
	 */
	private void gameCompleted() {
		// sound
		soundFX.play(SoundFX.WON);
		
		// highscore
		boolean newRecord = highscores[0].setValue(tries);
		long time = chronometer.stop();
		if (highscores[1].setValue(time)) {
			newRecord = true;
		}
		
		setHighscore();
		
		// completed
		timer = new Timer();
		final boolean isNewRecord = newRecord;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(MatchSimilarActivity.this);
						builder.setCancelable(false);
						if (isNewRecord) {
							builder.setTitle(R.string.inapp_matchsimilar_won_newrecord);
						}
						else {
							builder.setTitle(R.string.inapp_matchsimilar_won_title);
						}
						
						StringBuilder message = new StringBuilder();
						message.append(String.format(getString(R.string.inapp_matchsimilar_try), tries) + "\n");
						message.append(String.format(getString(R.string.inapp_matchsimilar_time), new DecimalFormat("0.0").format(time / 1000f)));
						builder.setMessage(message);
						
						builder.setNeutralButton(R.string.inapp_matchsimilar_won_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				});
			}
		}, 500);
	}

	@Override
	public void onFieldClick(Field _field) {
		tries++;
		setTry();
		
		if (_field.getStatus() == Field.Status.ERROR) {
			_field.setStatus(Field.Status.MARKED);
		}
		
		for (Field field : fields) {
			if (field.getStatus() == Field.Status.ERROR) {
				field.setStatus(Field.Status.UNMARKED);
			}
		}
		
		ArrayList<Field> fieldsMarked = new ArrayList<Field>();
		ArrayList<Field> fieldsAvailable = new ArrayList<Field>();
		
		for (Field field : fields) {
			switch (field.getStatus()) {
				case FINISH:
				break;
				case UNMARKED:
				case ERROR:
					fieldsAvailable.add(field);
				break;
				case MARKED:
					fieldsMarked.add(field);
					fieldsAvailable.add(field);
				break;
			}
		}
		
		// Only exactly two marked tiles are judged; with one, the selection waits for a second
		// tile.
		if (fieldsMarked.size() == 2) {
			if (isPair(fieldsMarked.get(0).getFieldId(), fieldsMarked.get(1).getFieldId())) {
				for (Field field : fieldsMarked) {
					field.setStatus(Field.Status.FINISH);
				}

				// Rebuilt after the match so the two new FINISH tiles are left out; when none are
				// left, the game ends.
				fieldsAvailable.clear();
				for (Field field : fields) {
					if (field.getStatus() != Field.Status.FINISH) {
						fieldsAvailable.add(field);
					}
				}
				
				if (fieldsAvailable.size() == 0) {
					gameCompleted();
				}
				else {
					// sound
					soundFX.play(SoundFX.CORRECT);
				}
			}
			else {
				// sound
				soundFX.play(SoundFX.WRONG);
				
				// A miss turns both tiles to ERROR. Each goes back to UNMARKED after one second or
				// at the next selection, whichever comes first.
				for (Field field : fieldsMarked) {
					field.setStatus(Field.Status.ERROR);
				}
			}
		}
	}

	@Override
	public void onTime(int time) {
		soundFX.play(SoundFX.COUNTDOWN);
	}

	/**
	 * Timing starts when the countdown ends, not when the activity opens.
	 */
	@Override
	public void onCompleted() {
		chronometer.start();
	}
}
