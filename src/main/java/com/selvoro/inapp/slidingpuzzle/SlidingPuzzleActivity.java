package com.selvoro.inapp.slidingpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.UserInfos;
import com.selvoro.settings.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlidingPuzzleActivity
	extends Activity
	implements Field.OnFieldListener
{
	public static final String
		// Extra
		EXTRA_CATEGORY = "ExtraCategory",
		// Assets
		ASSETS_PATH = "slidingpuzzle";
	
	// Assets banner preefix
		private static final String BANNER = "banner_";
	// Image background
		private static final String IMAGE_BACKGROUND = "background.jpg";
	// Info grid preefix
		private static final String INFO_GRID = "grid_";
	
	// Category
	static int
		category = 6;
	
	// Grid infos
	private int
		countRow = 4,
		countColumn = 3;
	
	// Fields
	private int
		maxFields;
	private ArrayList<Field>
		fields = new ArrayList<Field>();
	private ArrayList<String>
		items = new ArrayList<String>();
	
	// SoundSX
	private SoundFX
		soundFx;
	
	// Tries
	private int
		tries = 0;
	private TextView
		textViewTry;
	
	// Highscores
	private TextView[]
		textViewHighscore = new TextView[2];
	private Highscore[]
		highscores = new Highscore[2];
	// Handler UI Forground
	private Handler
		handler = new Handler();
	// Timer
	private Timer[]
		timers = new Timer[2];
	
	// Chronometer
	private Chronometer
		chronometer;
	
	// Field width/height
	private int
		fieldWidth = 0,
		fieldHeight = 0;
	
	// Started
	private boolean
		started = false,
		stopped = false;
	
	// Banner filename
	private String
		banner = "";
		
	// Ad
	private Ad ad;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Layout
		setContentView(R.layout.inapp_slidingpuzzle_activity);
		
		// Get intent extra
		category = getIntent().getIntExtra(EXTRA_CATEGORY, category);
		// Ends the activity when the category's assets do not match the grid size.
		if (getCards() == 0) {
			Toast.makeText(this, "Error content category "+category, Toast.LENGTH_LONG).show();
			finish();
		} else {
			
			// Prepare sound fx
			soundFx = new SoundFX(getApplicationContext());
			setLayout();
			setTry();
			
			// Background image
			setBackground();
			
			// Initial fill of grid
			setFields(false);
			
			// Prepare chronometer
			chronometer = new Chronometer((TextView)findViewById(R.id.TextViewInAppSlidingPuzzleTime));
			
			// Highscore objects
			highscores[0] = new Highscore(getApplicationContext(), Highscore.CATEGORY_TRY, Highscore.TYPE_ASCENDING, "cat"+category);
			highscores[1] = new Highscore(getApplicationContext(), Highscore.CATEGORY_TIME, Highscore.TYPE_ASCENDING, "cat"+category);
			setHighscore();
			
			// Quit button
			findViewById(R.id.ImageViewInAppSlidingPuzzleBack).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			// Start ads
			ad = new Ad(this,(LinearLayout)findViewById(R.id.LinearLayoutInAppSlidingPuzzleAd));
			
			// Keep light on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Sound Stream;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Analytics
		GoogleAnalytics.activityStart(this);
		
		// Layout
		if (MyApplication.Ads) {
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayoutInAppSlidingPuzzleFields);
			((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).weight = 0.25f;
			findViewById(R.id.LinearLayoutInAppSlidingPuzzleSpace).setVisibility(View.VISIBLE);
		} else {
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayoutInAppSlidingPuzzleFields);
			((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).weight = 0.15f;
			findViewById(R.id.LinearLayoutInAppSlidingPuzzleSpace).setVisibility(View.GONE);
		}
		
		// Start ad
		if (ad != null) ad.start(0);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resume chronometer
		if (chronometer != null) chronometer.resume();
		
		// Start game after 10s
		if (!started) {
			// Auto-starts the game 10 s after resume if no field has been clicked yet. The task
			// posts back to the UI thread, and started is checked again there because a click may
			// have started the game in the meantime.
			timers[0] = new Timer();
			timers[0].schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if (!started) startGame();
						}
					});
				}
			}, 10000);
		}
		
		// Resume ad
		if (ad != null) ad.resume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		// Pause chronometer
		if (chronometer != null) chronometer.pause();
		
		// Stop sound
		if (soundFx != null) soundFx.stopAll();
		
		// Save highscores
		for (Highscore highScore : highscores) highScore.save();
		
		// Pause ad
		if (ad != null) ad.pause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Analytics
		GoogleAnalytics.activityStop(this);
		
		// Stop ads
		if (ad != null) ad.stop();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancel timer
		for (Timer timer : timers)
			if (timer != null) timer.cancel();
		
		// Destroy chronometer
		if (chronometer != null) chronometer.destroy();
		
		// Destroy sound
		if (soundFx != null) soundFx.destroy();
		
		// Dstroy ads
		if (ad != null) ad.destroy(false);
	}
	
	
	/**
	 * Get assets of game
	 * @return Int of number of images.
	 */
	private int getCards() {
		// Files of category
			List<String> files = new ArrayList<String>();
		// Open stream
			try { files = Arrays.asList(getAssets().list(ASSETS_PATH+File.separator+category));
			} catch (IOException e) { }
		// Loop and set items
			for (String file : files) {
				// The background, grid info and banner files share the folder but are not tiles.
				// Every other file becomes a puzzle item.
				if (file.equals(IMAGE_BACKGROUND)) {
					continue;
				} else if (file.startsWith(INFO_GRID)) {
					getGridInfos(file);
				} else if (file.startsWith(BANNER)) {
					banner = file;
				} else {
					items.add(file);
				}
			}
		// Get resolution for layout
			if (items.size() > 0) getFieldResolution(items.get(0));
		// Get static
			maxFields = countRow * countColumn;
		// Return error
			return (maxFields != items.size()) ? 0 : items.size();
	}
	
	
	/**
	 * Get the grid size infos from file name grid_5x3.txt
	 * @param file
	 */
	private void getGridInfos(String file) {
		// Expects a name like grid_5x3 and uses the part after "_" split at "x". Other shapes keep
		// the default 4x3.
		String[] size = file.substring(file.indexOf("_")+1).split("x");
		if (size.length == 2) {
			countRow = Integer.valueOf(size[0]);
			countColumn = Integer.valueOf(size[1]);
		}
	}
	
	
	/**
	 * Get information of original size of picture and set the field size
	 * @param file
	 */
	private void getFieldResolution(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image size without decoding pixels.
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(getAssets().open(ASSETS_PATH+File.separator+category+File.separator+file), null, options);
		} catch (IOException e) {
			return;
		}
		// Smallest setting
			float scale = (float)getResources().getDisplayMetrics().widthPixels / countRow / options.outWidth;
			fieldWidth = (int)(options.outWidth * scale);
			fieldHeight = (int)(options.outHeight * scale);
	}
	
	
	/**
	 * Add and create fields
	 */
	private void setLayout() {
		// Linear layout
			ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
		// Add Fields
			Field field;
			for (int i = 0; i < maxFields; i++) {
				// A new horizontal row starts every countRow fields. With 12 fields and countRow 4
				// that gives 3 rows of 4.
				if (i % countRow == 0) {
					LinearLayout linearLayout = new LinearLayout(getApplicationContext());
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT
					));
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayouts.add(linearLayout);
				}
				field = new Field(getApplicationContext());
				field.setLayoutParams(new LayoutParams(
					fieldWidth,
					fieldHeight
				));
				field.setOnFieldListener(this);
				// -9 is a placeholder tag until setFields assigns real tile numbers or EMPTY.
				field.setTag(-9);
				fields.add(field);
				linearLayouts.get(linearLayouts.size()-1).addView(field);
			}
		// Add layouts
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayoutInAppSlidingPuzzleFields);
			// The banner is added above the rows only when ads are on. A missing or unreadable
			// banner file just leaves it out.
			if (MyApplication.Ads) try { linearLayout.addView(getBanner()); } catch (IOException e) { }
			for (LinearLayout lLayout : linearLayouts) linearLayout.addView(lLayout);
	}
	
	
	/**
	 * Scaled image to width screen and add on top of puzzle
	 * @return ImageView of the banner
	 */
	private ImageView getBanner()
		throws IOException
	{
		// Check file name
		if (banner.equals("")) throw new IOException();
		// Load image from file
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inScaled = false;
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap image = BitmapFactory.decodeStream(getAssets().open(ASSETS_PATH+File.separator+category+File.separator+banner), null, bitmapFactoryOptions);
		if (image == null) throw new IOException();
		// Scale to resolution
			int width = getResources().getDisplayMetrics().widthPixels;
			// Scales the banner to the full screen width, keeping its aspect ratio.
			float offset = (float)width / image.getWidth();
		// Get sales promotion id
		final String targetPackageId = banner.substring(banner.indexOf("_")+1, banner.lastIndexOf("."));
		// Add ImageView
			ImageView imageView = new ImageView(getApplicationContext());
			LayoutParams layoutParams = new LayoutParams(
				(int)width,
				(int)(image.getHeight() * offset)
			);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageBitmap(image);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://ads.example/android/ad/inapp/puzzle_redirect.pl?redirect_id="+targetPackageId+"&"+UserInfos.UserParams(SlidingPuzzleActivity.this))
					);
					startActivity(intent);
				}
			});
		
		return imageView;
	}
	
	
	/**
	 * Set bitmap background
	 */
	private void setBackground() {
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inScaled = false;
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			((ImageView)findViewById(R.id.ImageViewInAppSlidingPuzzleBackground)).setImageBitmap(BitmapFactory.decodeStream(
				getAssets().open(ASSETS_PATH+File.separator+category+File.separator+IMAGE_BACKGROUND),
				null,
				bitmapFactoryOptions
			));
		} catch (IOException e) { }
	}
	
	
	/**
	 * Update textViewTry
	 */
	private void setTry() {
		// The view is looked up once and cached.
		if (textViewTry == null)
			textViewTry = (TextView)findViewById(R.id.TextViewInAppSlidingPuzzleTry);
			textViewTry.setText(String.format(getString(R.string.inapp_slidingpuzzle_try), tries));
	}
	
	
	/**
	 * Update grid and shuffle
	 * @param shuffle Shuffle items or not
	 */
	private void setFields(boolean shuffle) {
		// Works on a copy so that items keeps its listing order. swapField later indexes items by
		// tile number and takes the empty image from the last slot.
		ArrayList<String> itemsTmp = new ArrayList<String>(items);
		if (shuffle) shuffle(itemsTmp);
		for (int i = 0; i < fields.size(); i++) {
			String file = itemsTmp.get(i);
			// The tile number comes from the digits in the file name, and "empty.png" becomes EMPTY,
			// which marks the hole. isClickable, swapField and isGameCompleted all read these
			// tags, so image names must keep their digits.
			int tag = (file.equals("empty.png")) ? Field.EMPTY : Integer.valueOf(file.replaceAll("[^0-9]", ""));
			fields.get(i).setTag(tag);
			fields.get(i).setImage(file);
		}
	}
	
	
	/**
	 * Shuffle fields and solvable
	 * @param items
	 */
	private void shuffle(ArrayList<String> items) {
		// Shuffle
			Collections.shuffle(items);
		// Solvable
			// Count 
				int smallerNumbersPairs = 0;
				// Counts inversions: pairs where a later tile has a smaller number than an earlier
				// one. The empty tile is skipped on both sides, so only numbered tiles count.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).equals("empty.png")) continue;
					int id = Integer.valueOf(items.get(i).replaceAll("[^0-9]", ""));
					for (int j = 0; j < i; j++) {
						if (items.get(j).equals("empty.png")) continue;
						if (id < Integer.valueOf(items.get(j).replaceAll("[^0-9]", ""))) smallerNumbersPairs++;
					}
				}
			// Unsolvable: with an odd number of tiles per row the inversions must be even; with an
			// even number, inversions plus the hole's row counted from the bottom must be odd.
				int holeRowFromBottom = countColumn - items.indexOf("empty.png") / countRow;
				if (countRow % 2 == 0 ? (smallerNumbersPairs + holeRowFromBottom) % 2 == 0 : smallerNumbersPairs % 2 != 0) shuffle(items);
	}
	
	
	/**
	 * Update try and time highscore TextViews
	 */
	private void setHighscore() {
		// Tries
		if (textViewHighscore[0] == null)
			textViewHighscore[0] = (TextView)findViewById(R.id.TextViewInAppSlidingPuzzleTryRec);
		textViewHighscore[0].setText(
			String.format(
				getString(R.string.inapp_slidingpuzzle_try_rec),
				(int)highscores[0].getValue()
			)
		);
		// Time
		if (textViewHighscore[1] == null)
			textViewHighscore[1] = (TextView)findViewById(R.id.TextViewInAppSlidingPuzzleTimeRec);
		textViewHighscore[1].setText(
			String.format(
				getString(R.string.inapp_slidingpuzzle_time_rec),
				new DecimalFormat("0.0").format((float)highscores[1].getValue() / 1000)
			)
		);
	}
	
	
	/**
	 * First start of game time
	 */
	private void startGame() {
		// Set before shuffling so that the pending auto-start timer does nothing when it fires.
		started = true;
		setFields(true);
		chronometer.start();
	}
	
	
	/**
	 * Which field is clickable
	 * @param clickedItem
	 */
	private boolean isClickable(int clickedItem) {
		// Get ID of clicked item
			int id = 0;
			for (int i = 0; i < fields.size(); i++) {
				// Finds the grid index of the clicked tag. If no field matches, id stays 0 and the
				// top-left neighbours are checked.
				int idTmp = Integer.valueOf(fields.get(i).getTag().toString());
				if (clickedItem == idTmp) {
					id = i;
					break;
				}
			}
		// Neighbour IDs
			ArrayList<Integer> possiblePositions = new ArrayList<Integer>();
			// Left and right neighbours are left out at row edges, so a move never wraps to the
			// next row. Up and down step by countRow, the number of fields per row.
			if (id % countRow != 0)
				possiblePositions.add(-1);
			if (id % countRow != countRow - 1)
				possiblePositions.add(1);
			if (id >= countRow)
				possiblePositions.add(-countRow);
			if (id < maxFields - countRow)
				possiblePositions.add(countRow);
		// Check if they are empty
			for (int possiblePosition : possiblePositions) {
				int checkPosition = id + possiblePosition;
				// Both bounds are checked again even though the edge tests above already keep
				// neighbours inside the grid.
				if (checkPosition >= 0) {
					if (checkPosition < maxFields) {
						if (Integer.valueOf(fields.get(checkPosition).getTag().toString()) == Field.EMPTY) {
							return true;
						}
					}
				}
			}
		return false;
	}
	
	
	/**
	 * Swap button and empty field
	 * @param swapField Clicked swap ID
	 */
	private void swapField(int swapField) {
		for (Field field : fields) {
			int id = Integer.valueOf(field.getTag().toString());
			if (id == swapField) {
				field.setTag(Field.EMPTY);
				// The empty image is taken from the last entry of items, and the moved tile's
				// image is items.get(swapField). Both need items ordered so that index equals tile
				// number and the empty image comes last.
				field.setImage(items.get(items.size() - 1));
			} else if (id == Field.EMPTY) {
				field.setTag(swapField);
				field.setImage(items.get(swapField));
			}
		}
	}
	
	
	/**
	 * If game is won
	 */
	private boolean isGameCompleted() {
		// The puzzle is solved when field i holds tag i for every field but the last, and the last
		// field holds the hole (EMPTY).
		for (int i = 0; i < maxFields; i++) {
			int id = Integer.valueOf(fields.get(i).getTag().toString());
			if (i + 1 >= maxFields) {
				if (id != Field.EMPTY) return false;
			} else if (i != id) return false;
		}
		return true;
	}
	
	
	/**
	 * Game won
	 */
	private void gameCompleted() {
		// Stop game
			stopped = true;
		// Play won sound
			soundFx.play(SoundFX.WON);
		// New record tries
			boolean isNewRecordTry = highscores[0].setValue(tries);
		// Get playtime
			final long time = chronometer.stop();
		// New record time
			boolean isNewRecordTime = highscores[1].setValue(time);
			final boolean isNewRecord = isNewRecordTry || isNewRecordTime;
		// Update highscores
			setHighscore();
		// Dialog after 500ms
			timers[1] = new Timer();
			// The result dialog opens 500 ms later on the UI thread. It cannot be cancelled, so
			// the only way out is the button, which finishes the activity. onDestroy cancels this
			// timer.
			timers[1].schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {				
							// Get alert dialog
								AlertDialog.Builder builder = new AlertDialog.Builder(SlidingPuzzleActivity.this);
								builder.setCancelable(false);
							// Set title
								if (isNewRecord)
									builder.setTitle(R.string.inapp_slidingpuzzle_won_newrecord);
								else
									builder.setTitle(R.string.inapp_slidingpuzzle_won_title);
							// Set message
								StringBuilder message = new StringBuilder();
									message.append(String.format(
										getString(R.string.inapp_slidingpuzzle_try),
										tries)+"\n");
									message.append(String.format(
										getString(R.string.inapp_slidingpuzzle_time),
										new DecimalFormat("0.0").format((float)time / 1000))
									);
								builder.setMessage(message);
							// Set buttons
								builder.setNeutralButton(R.string.inapp_slidingpuzzle_won_button, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							// Show dialog
								builder.create().show();
						}
					});
				}
			}, 500); 
	}
	
	
	@Override
	public void onFieldClick(View clickedView) {
		
		// Start game on first click
			if (!started) {
				startGame();
		// On running game
			} else if (!stopped) {
				// Clicked field value
					int swapField = Integer.valueOf(clickedView.getTag().toString());
				// Clicked button is clickable
					if (isClickable(swapField)) {
				// Count
						tries++;
						setTry();
				// Swap button and empty field
						swapField(swapField);
						
				// Completed puzzle
					if (isGameCompleted()) {
						gameCompleted();
				// Keep playing
					} else {
						// Play click sound
						soundFx.play(SoundFX.MOVE);
					}
				}
			}
		
	}
}
