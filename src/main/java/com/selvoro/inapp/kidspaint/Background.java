package com.selvoro.inapp.kidspaint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The picture painted on: an asset image scaled to the screen. It starts with the first image of
 * the default category; the picker sets another path.
 */
class Background {
	enum ScaleType {
		CENTER_CROP,
		FIT_XY
	}

	private Activity activity;
	private String path;
	private ScaleType scaleType = ScaleType.CENTER_CROP;

	Background(Activity activity) {
		this.activity = activity;
		String folder = KidsPaintActivity.PATH_FOLDER + File.separator + RespositoryActivity.PATH_CONTENT + File.separator + RespositoryActivity.PATH_DEFAULT;
		try {
			String[] files = activity.getAssets().list(folder);
			// If the folder is empty or the listing fails, path stays null and setBackground draws
			// plain white.
			if (files != null && files.length > 0) path = folder + File.separator + files[0];
		} catch (IOException e) {
		}
	}

	void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns a new mutable screen-sized bitmap with the background drawn in; the bitmap passed in
	 * is neither read nor changed.
	 */
	Bitmap setBackground(Bitmap current, ScaleType scaleType) {
		// Kept so reset redraws with the same scale type.
		this.scaleType = scaleType;
		int width = KidsPaintActivity.displayMetrics.widthPixels;
		int height = KidsPaintActivity.displayMetrics.heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		Bitmap image = null;
		if (path != null) {
			try {
				InputStream inputStream = activity.getAssets().open(path);
				image = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (IOException e) {
			}
		}
		if (image != null) {
			float scaleX = (float) width / image.getWidth();
			float scaleY = (float) height / image.getHeight();
			Matrix matrix = new Matrix();
			if (scaleType == ScaleType.CENTER_CROP) {
				float scale = Math.max(scaleX, scaleY);
				matrix.setScale(scale, scale);
				// Example: a 1000x500 image on a 1080x1920 screen gives scaleX 1.08 and scaleY
				// 3.84. It is scaled by 3.84 to 3840 wide and shifted by -1380 to centre it.
				matrix.postTranslate((width - image.getWidth() * scale) / 2f, (height - image.getHeight() * scale) / 2f);
			} else {
				// Each axis is scaled on its own, so the aspect ratio can change.
				matrix.setScale(scaleX, scaleY);
			}
			canvas.drawBitmap(image, matrix, null);
			image.recycle();
		}
		return bitmap;
	}

	/**
	 * A fresh copy of the background at the current path.
	 */
	Bitmap reset(Bitmap current) {
		return setBackground(null, scaleType);
	}
}
