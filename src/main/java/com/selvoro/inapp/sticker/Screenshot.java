/*
 * Captures the screen region covered by the background sprite, rescales it to the background
 * bitmap's width, stamps a caption in the bottom-left corner and writes it as a JPEG, then reports
 * through a listener. capture computes the rectangle from Background's static size, scale and
 * orientation and hands it to the inherited ScreenCapture. Its callback decodes the temporary
 * cache file, draws the text and saves under the title-named folder for SAVE or its "Share"
 * subfolder for SHARE. For SAVE it asks the media scanner to index the file. The lock field blocks
 * overlapping captures until a callback clears it.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.andengine.entity.util.ScreenCapture;

public class Screenshot extends ScreenCapture {

	private static final String IMAGE_FILENAME = "CaptureScreen";
	private static final float FONTSIZE_MAX = 60;
	private static final float FONTSIZE_MIN = 15;
	static final int SAVE = 0;
	static final int SHARE = 1;
	/**
	 * High z-index, so this entity sorts after lower-indexed children such as the background.
	 */
	static final int Z_INDEX = 999;

	private Activity activity;
	private OnScreenshotListener onScreenshotListener;
	/**
	 * Stops overlapping captures: set when one starts; every callback path sets it back to false.
	 */
	private boolean lock = false;
	final Handler handler = new Handler();

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	Screenshot(Activity activity) {
		this.activity = activity;
		setZIndex(Z_INDEX);
	}

	/**
	 * Capture Screen
	 **/
	public void capture(final DisplayMetrics displayMetrics, final int type) {

		// A call made while a capture is pending is ignored, with no listener callback.
		if (!lock) {
			lock = true;

			// Folder: external storage / title with ! ; : , . ? removed / Share.
			final File folder = new File(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ getName("") + File.separator + "Share");
			if (!folder.exists()) {
				folder.mkdirs();
				try {
					// The .nomedia marker keeps shared copies out of media scans; it is only
					// created when the folder is new.
					new File(folder.getAbsolutePath() + File.separator
							+ ".nomedia").createNewFile();
				} catch (IOException e) {
				}
			}

			// Saves go to the parent title folder, which has no .nomedia marker.
			final File targetFolder = (type == SAVE) ? new File(
					folder.getParent()) : folder;
			int captureX = 0;
			int captureY = 0;
			int captureWidth = 0;
			int captureHeight = 0;

			// Example: background 1600x1200 at scale 0.4 in PORTRAIT gives width 640; on an 800 px
			// wide screen captureX is 80 and the full height is taken.
			switch (Background.getOrientation()) {
			case Background.PORTRAIT: {
				captureWidth = (int) (Background.width * Background.getScale());
				captureX = (displayMetrics.widthPixels - captureWidth) / 2;
				captureY = 0;
				captureHeight = displayMetrics.heightPixels;
				break;
			}
			case Background.LANDSCAPE: {
				captureX = 0;
				captureWidth = displayMetrics.widthPixels;
				captureHeight = (int) (Background.height * Background
						.getScale());
				captureY = (displayMetrics.heightPixels - captureHeight) / 2;
				break;
			}
			}

			/**
			 * Capture
			 */
			capture(
					captureX,
					captureY,
					captureWidth,
					captureHeight,
					activity.getCacheDir() + File.separator + IMAGE_FILENAME,
					new ScreenCapture.IScreenCaptureCallback() {
						@Override
						public void onScreenCaptured(String pFilePath) {
							BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
							bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory
										.decodeStream(
												new FileInputStream(
														new File(
																activity.getCacheDir()
																		+ File.separator
																		+ IMAGE_FILENAME)),
												null, bitmapOptions);
							} catch (FileNotFoundException e) {
								if (onScreenshotListener != null) {
									onScreenshotListener.onFinish(false, type,
											null);
								}
								lock = false;
								return;
							}
							/**
							 * Captured fixed values, perform the final process
							 * of scaling
							 */
							float scale;
							// Brings the capture back to the bitmap's width: 1600 / 640 = 2.5.
							scale = (float) Background.width
									/ (float) bitmap.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, false);
							bitmap.recycle();
							System.gc();

							/**
							 * Resize approximation to the background scaling..
							 */
							float fontsize = Math.max(FONTSIZE_MIN,
									Math.min(Background.width * 0.046875f,
											FONTSIZE_MAX));

							Paint paint = new Paint();
							paint.setColor(Color.WHITE);
							paint.setTextSize(fontsize);
							paint.setTypeface(Typeface.SANS_SERIF);
							paint.setAntiAlias(true);

							// The black stroke copy is drawn first and the white fill on top at
							// the same spot, giving outlined text.
							Paint paintStroke = new Paint(paint);
							paintStroke.setColor(Color.BLACK);
							paintStroke.setStyle(Paint.Style.STROKE);
							paintStroke.setStrokeWidth(fontsize / 7);
							try {
								Canvas canvas = new Canvas(resizedBitmap);
								// The baseline and left edge sit fontsize/3 from the bottom and
								// left edges.
								canvas.drawText(
										activity.getTitle()
												+ " "
												+ activity
														.getString(R.string.inapp_sticker_image_text),
										fontsize / 3,
										canvas.getHeight() - (fontsize / 3),
										paintStroke);
								canvas.drawText(
										activity.getTitle()
												+ " "
												+ activity
														.getString(R.string.inapp_sticker_image_text),
										fontsize / 3,
										canvas.getHeight() - (fontsize / 3),
										paint);
							} catch (Exception e) {
							}

							/**
							 * Filename
							 */
							Calendar calendar = Calendar.getInstance();
							// getName(" ") also strips spaces; %tF gives year-month-day and %tT
							// gives hour:minute:second with the colons removed.
							final File file = new File(targetFolder
									+ File.separator + getName(" ") + "_"
									+ String.format("%tF", calendar) + "_"
									+ String.format("%tT", calendar).replaceAll(":", "") + ".jpg");
							/**
							 * Output file
							 */
							boolean written;
							try (FileOutputStream out = new FileOutputStream(file)) {
								// written is false if compress fails or the stream throws; the
								// listener still receives the file.
								written = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
										out);
							} catch (Exception e) {
								written = false;
							}
							resizedBitmap.recycle();

							// Release unused bitmap resources
							System.gc();

							// Instant presence in the Gallery
							if (type == SAVE) {
								MediaScannerConnection.scanFile(activity,
										new String[] { file.getAbsolutePath() },
										new String[] { "image/jpg" }, null);
							}

							if (onScreenshotListener != null) {
								onScreenshotListener.onFinish(written, type, file);
							}

							// Cleared last, so a new capture can start only after the listener has
							// been told.
							lock = false;
						}

						@Override
						public void onScreenCaptureFailed(String pFilePath,
								Exception pException) {
							if (onScreenshotListener != null) {
								onScreenshotListener.onFinish(false, type, null);
							}
							lock = false;
						}
					});
		}
	}

	/**
	 * Get the name of the directory (removing unwanted characters)
	 * 
	 * @param symbol
	 * @return
	 */
	private String getName(String symbol) {
		// symbol joins the regex character class: "" keeps spaces for the folder name, " " removes
		// them for file names.
		return activity
				.getTitle()
				.toString()
				.replaceAll(
						"[!;:,.\\?" + symbol + "]",
						"");
	}

	/**
	 * Setter method
	 * 
	 * @param listener
	 */
	void setOnScreenshotListener(OnScreenshotListener listener) {
		onScreenshotListener = listener;
	}

	interface OnScreenshotListener {
		void onFinish(boolean success, int type, File file);
	}
}
