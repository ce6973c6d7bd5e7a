/*
 * Writes a captioned JPEG copy of a bitmap on a background thread and reports the result back
 * through a Handler. The caption is the activity title plus a string resource, drawn bottom-left
 * as a black outline under white fill, with the font shrunk until it fits the width. SAVE puts the
 * file in a folder named after the title on external storage and has the media scanner index it;
 * SHARE puts it in that folder's Share subfolder, which gets a .nomedia file. A lock flag makes
 * save return at once while an earlier save is still running.
 */
package com.selvoro.inapp.kidspaint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 
 * ImageSaver, as the name suggests, saves a bitmap either in a folder named
 * after the app on the external storage or in its "Share" subfolder.
 * 
 * 
 */

public class ImageSaver {
	static final int SAVE = 0;
	static final int SHARE = 1;

	/**
	 * Font size bounds in pixels for the caption.
	 */
	private static final float FONTSIZE_MIN = 15;
	private static final float FONTSIZE_MAX = 60;

	/**
	 * Set before the worker thread starts and cleared at its end; save ignores calls while it is
	 * set.
	 */
	private boolean lock = false;

	private Activity activity;
	private OnSaveImageListener onSaveImageListener;
	/**
	 * Bound to the thread that builds the ImageSaver, which is where the listener runs.
	 */
	private final Handler handler = new Handler();

	static interface OnSaveImageListener {
		public void onFinish(boolean isSuccess, int type, File path);
	}

	ImageSaver(Activity context) {
		super();

		this.activity = context;
	}

	public void save(final Bitmap bitmap, final int type) {
		if (lock || bitmap == null) {
			return;
		}

		// mkdirs also creates the title folder, and .nomedia is written only when Share did not
		// exist yet; for SAVE the path is moved up to the parent.
		File folder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + getName("") + File.separator + "Share");
		if (!folder.exists()) {
			folder.mkdirs();

			try {
				new File(folder.getAbsolutePath() + File.separator + ".nomedia")
						.createNewFile();
			} catch (IOException e) {

			}
		}

		if (type == SAVE) {
			folder = new File(folder.getParent());
		}

		// Folder names keep spaces but file names drop them: a title "Kids Paint!" gives folder
		// "Kids Paint" and file prefix "KidsPaint".
		final String filename = getName(" ");
		final File folderWork = folder;

		lock = true;
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmapSave = Bitmap.createBitmap(bitmap);
				final int bitmapWidth = bitmapSave.getWidth();
				final Canvas canvas = new Canvas(bitmapSave);
				final String text = activity.getTitle() + " "
						+ activity.getString(R.string.inapp_kidspaint_image_text);
				// Starts at width times 3/64, clamped to 15..60: 640 px gives 30, 1280 px gives
				// 60, 200 px gives 15.
				float fontsize = Math.max(FONTSIZE_MIN,
						Math.min((bitmap.getWidth() * 3 / 64f), FONTSIZE_MAX));

				// create font
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setTextSize(fontsize);
				paint.setStrokeWidth(fontsize / 7);
				paint.setTypeface(Typeface.SANS_SERIF);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);

				// get a font that is small enough
				while (fontsize > FONTSIZE_MIN
						&& paint.measureText(text, 0, text.length()) > bitmapWidth) {
					if ((fontsize - 5) > FONTSIZE_MIN) {
						fontsize -= 5;
					} else {
						fontsize = FONTSIZE_MIN;
					}

					paint.setTextSize(fontsize);
					paint.setStrokeWidth(fontsize / 7);
				}

				// draw text
				canvas.drawText(text, fontsize / 3, canvas.getHeight()
						- (fontsize / 3), paint);
				// Copies the outline paint so size, stroke and typeface match; drawing the fill at
				// the same spot puts white over the black outline.
				paint = new Paint(paint);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);

				canvas.drawText(text, fontsize / 3, canvas.getHeight()
						- (fontsize / 3), paint);

				final Calendar calendar = Calendar.getInstance();
				// Name pattern is prefix_year-month-day_hhmmss.jpg, since %tF gives the date in
				// ISO form and the colons of %tT are removed.
				final File file = new File(folderWork + File.separator
						+ filename + "_"
						+ String.format("%tF", calendar) + "_"
						+ String.format("%tT", calendar).replaceAll(":", "")
						+ ".jpg");
				// False when compress reports failure or any exception occurs, including failing
				// to open the file.
				boolean written;
				try (FileOutputStream out = new FileOutputStream(file)) {
					written = bitmapSave.compress(Bitmap.CompressFormat.JPEG, 90,
							out);
				} catch (Exception e) {
					written = false;
				}
				final boolean saved = written;

				bitmapSave.recycle();
				System.gc();

				// Only SAVE files are scanned; the Share folder carries .nomedia.
				if (type == SAVE) {
					MediaScannerConnection.scanFile(activity,
							new String[] { file.getAbsolutePath() },
							new String[] { "image/jpg" }, null);
				}

				// The listener runs on the handler's thread and is skipped if the activity is
				// finishing. It reports whether the file was written.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (onSaveImageListener != null) {
							if (!activity.isFinishing()) {
								onSaveImageListener.onFinish(saved, type, file);
							}
						}
					}
				});

				// Released once the callback has been posted, possibly before the listener has
				// run.
				lock = false;
			}
		}.start();
	}

	private String getName(String replaceAdditional) {
		// Removes ! ; : , . ? and any extra characters passed in, which go straight inside the
		// regex character class.
		return activity.getTitle().toString()
				.replaceAll("[!;:,.\\?" + replaceAdditional + "]", "");
	}

	void setOnSaveImageListener(OnSaveImageListener onSaveImageListener) {
		this.onSaveImageListener = onSaveImageListener;
	}
}
