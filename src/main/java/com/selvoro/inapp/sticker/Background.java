/*
 * Loads a picture into an AndEngine texture and wraps it in a sprite that is centred on the camera
 * and scaled to fit it, serving as the scene's background. The constructor builds a first sprite
 * from a bundled drawable. The setBackground overloads decode a file path or a content Uri, cap
 * its size and optionally rotate it, then hand the bitmap to the private overload. That overload
 * builds a fresh atlas and sprite, unloads the previous atlas and records the static width,
 * height, scale and orientation that the capture code reads. refresh detaches and reattaches the
 * sprite under the engine lock so the scene re-sorts it.
 */
package com.selvoro.inapp.sticker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class Background {

	/**
	 * Very low z-index, so after sortChildren the background comes before every child with a
	 * higher index.
	 */
	static final int Z_INDEX = -999;
	static final int PORTRAIT = 0;
	static final int LANDSCAPE = 1;

	// Default configuration maximum
	private int maxWidth = 1600;
	private int maxHeight = 1200;
	/**
	 * Each rotated load decodes the original image again, so these are absolute angles: successive
	 * calls show it at 90, 180, 270 and then 0 degrees.
	 */
	private static final float[] ROTATION = { 90.0f, 180.0f, 270.0f, 0.0f };

	/**
	 * Static, so each newly built background overwrites them for every reader; they hold the size
	 * after capping and rotation.
	 */
	static int width;
	static int height;
	/**
	 * Static defaults are 0, which reads as PORTRAIT with scale 0 until the first successful
	 * setBackground, because the constructor never sets them.
	 */
	private static float scale;
	private static int orientation;
	private int maxHeapSize;
	private BitmapFactory.Options bitmapFactoryOptions;
	private Sprite sprite;
	private BitmapTextureAtlas atlas;
	private SimpleBaseGameActivity activity;
	/**
	 * Index into ROTATION for the next rotated load.
	 */
	private int rotation;

	/**
	 * Constructor
	 */
	@SuppressWarnings("deprecation")
	Background(SimpleBaseGameActivity activity) {
		this.activity = activity;
		this.rotation = 0;

		// Smaller maximum on devices with a small heap
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is the per-app heap limit in megabytes; at 32 or less the size cap drops
		// to 800x600.
		maxHeapSize = activityManager.getMemoryClass();
		if (maxHeapSize <= 32) {
			maxWidth = 800;
			maxHeight = 600;
		}

		bitmapFactoryOptions = new BitmapFactory.Options();
		// Decodes at the file's pixel size with no density scaling; RGB_565 uses 2 bytes per pixel
		// and drops alpha.
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.all_clear, bitmapFactoryOptions);
		BitmapTextureAtlasSource backgroundBitmapTextureAtlasSource = new BitmapTextureAtlasSource(
				bitmap);

		BitmapTextureAtlas backgroundBitmapTextureAtlas = new BitmapTextureAtlas(
				activity.getTextureManager(),
				bitmap.getWidth(),
				bitmap.getHeight());

		backgroundBitmapTextureAtlas.addTextureAtlasSource(
				backgroundBitmapTextureAtlasSource, 0, 0);
		backgroundBitmapTextureAtlas.load();
		// Kept so the first replacement in the private setBackground has an atlas to unload.
		atlas = backgroundBitmapTextureAtlas;

		TextureRegion backgroundTextureRegion = TextureRegionFactory
				.createFromSource(backgroundBitmapTextureAtlas,
						backgroundBitmapTextureAtlasSource, 0, 0);

		// Centring: x = (cameraWidth - regionWidth) / 2, so a 1000-wide region on an 800-wide
		// camera starts at -100; this first sprite is not scaled.
		sprite = new Sprite(
				(StickerActivity.cameraWidth - backgroundTextureRegion
						.getWidth()) / 2.0f,
				(StickerActivity.cameraHeight - backgroundTextureRegion
						.getHeight()) / 2.0f, backgroundTextureRegion,
				activity.getVertexBufferObjectManager());
	}

	/**
	 * Set the background from the file path
	 * 
	 * @param path
	 */
	void setBackground(String path) {
		// Reset
		bitmapFactoryOptions.inSampleSize = 1;
		// The sample size is reset here because the Uri path leaves a larger value in the shared
		// options.
		// A missing or undecodable file keeps the current background.
		Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions);
		// Path loads never rotate and skip the maxWidth/maxHeight capping that the Uri overload
		// applies.
		if (bitmap != null) setBackground(bitmap, false);
	}

	/**
	 * Set the background from the Uri
	 * 
	 * @param selectedImage
	 * @return boolean
	 */
	@SuppressWarnings("deprecation")
	boolean setBackground(Uri selectedImage, boolean rotation) {
		// Stays false when the Uri cannot be opened or its stream does not decode.
		boolean success = false;
		InputStream imageStream;
		try {
			imageStream = activity.getContentResolver().openInputStream(
					selectedImage);
		} catch (FileNotFoundException e) {
			return success;
		}

		// getInSampleSize opens its own stream for a bounds-only pass, so the Uri is read twice.
		bitmapFactoryOptions.inSampleSize = getInSampleSize(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null,
				bitmapFactoryOptions);
		try { imageStream.close(); } catch (IOException e) { }

		if (bitmap != null) {
			Matrix mtx = null;

			/**
			 * Maximum values have exceeded
			 */
			if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
				// Example: 2000x1000 with a 1600x1200 cap gives factors 0.8 and 1.2; the smaller
				// one, 0.8, yields 1600x800 and keeps the aspect ratio.
				float widthFactor = (float) maxWidth / bitmap.getWidth();
				float heightFactor = (float) maxHeight / bitmap.getHeight();
				float scaleFactor = (widthFactor < heightFactor) ? widthFactor
						: heightFactor;
				mtx = new Matrix();
				mtx.postScale(scaleFactor, scaleFactor);
			}

			/**
			 * Do a rotation
			 */
			if (rotation) {
				if (mtx == null) {
					mtx = new Matrix();
				}
				// postRotate after postScale puts both on one matrix, so createBitmap applies them
				// in a single copy.
				mtx.postRotate(ROTATION[this.rotation++]);
				if (this.rotation >= ROTATION.length) {
					this.rotation = 0;
				}
			}

			if (mtx != null) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), mtx, false);
			}

			// The rotation flag also tells the private overload to swap the sprite inside the
			// scene.
			setBackground(bitmap, rotation);
			success = true;
		}
		return success;
	}

	/**
	 * Builds a new background sprite from the bitmap; replaces the one in the
	 * scene when rotation is set.
	 * 
	 * @param bitmap
	 */
	@SuppressWarnings("deprecation")
	private void setBackground(Bitmap bitmap, boolean rotation) {
		// Set before the finishing check, so they change even when no sprite is built.
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		BitmapTextureAtlasSource backgroundBitmapTextureAtlasSource = new BitmapTextureAtlasSource(
				bitmap);

		// Create a new image
		if (!activity.isFinishing()) {
			BitmapTextureAtlas backgroundBitmapTextureAtlas = new BitmapTextureAtlas(
					activity.getTextureManager(), width, height);

			backgroundBitmapTextureAtlas.addTextureAtlasSource(
					backgroundBitmapTextureAtlasSource, 0, 0);

			backgroundBitmapTextureAtlas.load();

			TextureRegion backgroundTextureRegion = TextureRegionFactory
					.createFromSource(backgroundBitmapTextureAtlas,
							backgroundBitmapTextureAtlasSource, 0, 0);

			Sprite sprite = new Sprite(
					(StickerActivity.cameraWidth - backgroundTextureRegion
							.getWidth()) / 2.0f,
					(StickerActivity.cameraHeight - backgroundTextureRegion
							.getHeight()) / 2.0f, backgroundTextureRegion,
					activity.getVertexBufferObjectManager());

			// The smaller factor wins so the whole image fits: camera 800x480 and bitmap 1600x1200
			// give 0.5 and 0.4, so PORTRAIT, scale 0.4, a 640x480 sprite with 80 px bars left and
			// right.
			float widthFactor = (float) StickerActivity.cameraWidth
					/ backgroundBitmapTextureAtlas.getWidth();
			float heightFactor = (float) StickerActivity.cameraHeight
					/ backgroundBitmapTextureAtlas.getHeight();

			if (widthFactor > heightFactor) {
				orientation = PORTRAIT;
				scale = heightFactor;
			} else {
				orientation = LANDSCAPE;
				scale = widthFactor;
			}

			// Release unused bitmap resources
			bitmap.recycle();
			System.gc();

			// Without rotation the new sprite is only stored in this.sprite and is not attached
			// here.
			if (rotation) {
				/**
				 * Swap the sprite in the scene while the engine is locked
				 */
				Engine.EngineLock lock = activity.getEngine().getEngineLock();
				lock.lock();
				// this.sprite still points at the old sprite here; it is reassigned only below, so
				// this order removes the old one.
				activity.getEngine().getScene().detachChild(this.sprite);
				activity.getEngine().getScene().attachChild(sprite);
				activity.getEngine().getScene().sortChildren();
				lock.unlock();
			}

			sprite.setZIndex(Z_INDEX);
			sprite.setScale(scale);
			this.sprite = sprite;
			// The former background's texture is released.
			atlas.unload();
			atlas = backgroundBitmapTextureAtlas;
		}
	}

	/**
	 * Getter methods
	 */
	Sprite getSprite() {
		return sprite;
	}

	/**
	 * Both static getters reflect the last background built by the private setBackground.
	 */
	static int getOrientation() {
		return orientation;
	}

	static float getScale() {
		return scale;
	}

	/**
	 * Sample size that brings the image near the configured maximum.
	 * 
	 * @param uri
	 * @return
	 */
	private int getInSampleSize(Uri uri) {
		/**
		 * Do we need resampling?
		 */
		int ratio = 1;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		InputStream imageStream;
		try {
			imageStream = activity.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			return ratio;
		}
		BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
		try { imageStream.close(); } catch (IOException e) { }

		// Integer division: 4000x3000 against 1600x1200 gives 2 and 2, so ratio 2; 3000x2000 gives
		// 1 and 1, so ratio stays 1 and the matrix scaling does the rest.
		int widthRatio = bitmapOptions.outWidth / maxWidth;
		int heightRatio = bitmapOptions.outHeight / maxHeight;

		// If the bounds pass fails, outWidth and outHeight are -1, both ratios become 0 and the
		// ratio stays 1.
		if (widthRatio > 1 || heightRatio > 1) {
			ratio = (widthRatio > heightRatio) ? widthRatio : heightRatio;
		}
		return ratio;
	}

	/**
	 * Method to rebuild Scene.
	 */
	@SuppressWarnings("deprecation")
	public void refresh() {
		// The lock keeps the engine from updating or drawing the scene while the sprite is off it.
		Engine.EngineLock lock = activity.getEngine().getEngineLock();
		lock.lock();
		if (sprite != null) {

			Scene scene = activity.getEngine().getScene();
			if (scene != null) {
				scene.detachChild(sprite);
				scene.attachChild(sprite);
				scene.sortChildren();
			}
		}
		lock.unlock();
	}
}
