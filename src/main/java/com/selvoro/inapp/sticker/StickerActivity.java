/*
 * Builds an AndEngine scene whose children are drawn in z-index order: the background sprite,
 * stickers added by addSprite, and a Screenshot entity on top. onCreate wires the Android toolbar
 * and navigation views. Stickers chosen from the repository and photos from the gallery come back
 * through onActivityResult, and text typed into a dialog is drawn into a bitmap that becomes a
 * sticker. Scene changes made from UI callbacks take the engine lock, because the engine's update
 * thread also walks the scene. Screenshot reports back through onFinish, which hops to the UI
 * thread before showing anything.
 */
package com.selvoro.inapp.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decorates a picture with stickers and texts: the background is the photo handed in
 * (ExtraLocation) or one picked from the gallery; stickers come from RespositoryActivity.
 */
public class StickerActivity extends SimpleBaseGameActivity implements ToolbarSprite.OnToolbarSpriteListener, Navigation.OnNavigationListener, Screenshot.OnScreenshotListener {

	static final String EXTRA_LOCATION = "ExtraLocation";
	private static final int ACTIVITY_RESPOSITORY = 0;
	private static final int ACTIVITY_GALLERY = 1;
	private static final String PATH_FONTTYPE = "sticker/fonttype";
	private static final float TEXT_SIZE = 48f;

	/**
	 * Filled from the display size in onCreateEngineOptions, which runs before resources and the
	 * scene are created; addSprite centres stickers with them.
	 */
	static int cameraWidth;
	static int cameraHeight;

	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	private Background background;
	private Screenshot screenshot;
	private ToolbarSprite toolbarSprite;
	private Scene scene;
	private Uri photo;
	/**
	 * The z-index last handed to a sticker. Each new sticker takes the next value, capped at 998,
	 * so later stickers draw in front of earlier ones.
	 */
	private int zIndex = 0;

	@Override
	public EngineOptions onCreateEngineOptions() {
		// The camera spans the full pixel size of the display, so scene coordinates equal screen
		// pixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		cameraWidth = displayMetrics.widthPixels;
		cameraHeight = displayMetrics.heightPixels;
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), new Camera(0, 0, cameraWidth, cameraHeight));
	}

	@Override
	protected void onCreateResources() {
		background = new Background(this);
		String location = getIntent().getStringExtra(EXTRA_LOCATION);
		// Only a handed-in location replaces the background here; otherwise it stays as the
		// Background constructor left it.
		if (location != null) background.setBackground(location);
	}

	@Override
	protected Scene onCreateScene() {
		scene = new Scene();
		scene.attachChild(background.getSprite());
		screenshot = new Screenshot(this);
		screenshot.setOnScreenshotListener(this);
		scene.attachChild(screenshot);
		// Sorting applies the z-indices, so the background is drawn first and the screenshot
		// entity last.
		scene.sortChildren();
		return scene;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolbarSprite = new ToolbarSprite(this);
		toolbarSprite.setVisible();
		toolbarSprite.setOnToolbarSpriteListener(this);
		Navigation navigation = new Navigation(this);
		navigation.setVisibility(true);
		navigation.setOnNavigationListener(this);
		findViewById(R.id.ImageViewStickerNavigationPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, ACTIVITY_GALLERY);
			}
		});
		findViewById(R.id.ImageViewStickerNavigationRotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotate acts only after a gallery photo has been accepted in onActivityResult; it
				// reloads that photo with the flag set to true.
				if (photo != null) background.setBackground(photo, true);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the toolbar sprite whenever the activity leaves the foreground.
		toolbarSprite.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) return;
		// ExtraSprite carries an asset path. A missing asset or a bitmap that fails to decode
		// simply adds no sticker.
		if (requestCode == ACTIVITY_RESPOSITORY && data.getStringExtra("ExtraSprite") != null) {
			try {
				InputStream inputStream = getAssets().open(data.getStringExtra("ExtraSprite"));
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				if (bitmap != null) addSprite(bitmap);
			} catch (IOException e) {
			}
		} else if (requestCode == ACTIVITY_GALLERY && data.getData() != null) {
			// The current sprite is saved before setBackground. If setBackground fails, photo and
			// the scene stay unchanged.
			Sprite old = background.getSprite();
			if (background.setBackground(data.getData(), false)) {
				photo = data.getData();
				// Detaching under the engine lock keeps the update thread from walking the child
				// list while it changes.
				Engine.EngineLock lock = getEngine().getEngineLock();
				lock.lock();
				scene.detachChild(old);
				lock.unlock();
				background.refresh();
			}
		}
	}

	/**
	 * Puts the bitmap into the middle of the scene as a draggable sprite in front of the others,
	 * and selects it.
	 */
	private void addSprite(Bitmap bitmap) {
		// The source keeps its own copy of the pixels, so recycling the bitmap right after the
		// atlas is loaded leaves the texture intact.
		BitmapTextureAtlasSource source = new BitmapTextureAtlasSource(bitmap);
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(getTextureManager(), bitmap.getWidth(), bitmap.getHeight());
		atlas.addTextureAtlasSource(source, 0, 0);
		atlas.load();
		bitmap.recycle();
		TextureRegion region = TextureRegionFactory.createFromSource(atlas, source, 0, 0);
		// Centred in the camera. For example, with a 1080x1920 camera and a 200x100 region, the
		// sprite starts at (440, 910).
		Sprite sprite = new Sprite((cameraWidth - region.getWidth()) / 2f, (cameraHeight - region.getHeight()) / 2f, region, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float x, float y) {
				// Every touch on a sticker selects it in the toolbar before moving it; returning
				// true consumes the event.
				toolbarSprite.setSprite(this);
				setPosition(x - getWidth() / 2f, y - getHeight() / 2f);
				return true;
			}
		};
		// Stickers stay between the background (-999) and the screenshot (999).
		sprite.setZIndex(Math.min(++zIndex, 998));
		// The touch area is registered and the sprite attached and sorted under one lock, so the
		// engine never sees the sticker half added. Sorting after the attach puts the new z-index
		// into effect.
		Engine.EngineLock lock = getEngine().getEngineLock();
		lock.lock();
		scene.registerTouchArea(sprite);
		scene.attachChild(sprite);
		scene.sortChildren();
		lock.unlock();
		toolbarSprite.setSprite(sprite);
	}

	/**
	 * Draws the text in the first font of assets sticker/fonttype (or the default font) onto a
	 * transparent bitmap and adds it as a sticker.
	 */
	private void addText(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Scaled by screen density; for example, 48 at density 2.0 gives 96 px.
		paint.setTextSize(TEXT_SIZE * displayMetrics.density);
		paint.setColor(Color.WHITE);
		try {
			String[] fonts = getAssets().list(PATH_FONTTYPE);
			if (fonts != null && fonts.length > 0) paint.setTypeface(Typeface.createFromAsset(getAssets(), PATH_FONTTYPE + File.separator + fonts[0]));
		} catch (IOException e) {
		}
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Padding is a quarter of the text size, e.g. 24 px for 96 px text, which leaves room for
		// the outline that the text bounds do not include.
		int padding = (int) (paint.getTextSize() / 4);
		// For example, text bounds of 300x70 with 24 px padding give a 348x118 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * padding, bounds.height() + 2 * padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint stroke = new Paint(paint);
		stroke.setColor(Color.BLACK);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(paint.getTextSize() / 10);
		// bounds.top is negative (it measures up from the baseline), so padding minus bounds.top
		// puts the baseline low enough for the glyphs to start at the padding. The black stroke is
		// drawn first and the white fill over it, which leaves a black outline.
		canvas.drawText(text, padding - bounds.left, padding - bounds.top, stroke);
		canvas.drawText(text, padding - bounds.left, padding - bounds.top, paint);
		addSprite(bitmap);
	}

	@Override
	public void onToolbarSpriteClick(View view) {
		// Only the text button is handled here; other toolbar clicks are ignored.
		if (view.getId() != R.id.ImageViewStickerToolbarSpriteText) return;
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.inapp_sticker_dialog_text_title)
				.setView(editText)
				.setPositiveButton(R.string.all_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Text that is empty after trimming adds no sticker.
						String text = editText.getText().toString().trim();
						if (text.length() > 0) addText(text);
					}
				})
				.setNegativeButton(R.string.all_cancel, null)
				.show();
	}

	@Override
	public void onNavigationClick(View view) {
		if (view.getId() == R.id.ImageViewStickerNavigationShare) {
			screenshot.capture(displayMetrics, Screenshot.SHARE);
		} else if (view.getId() == R.id.ImageViewStickerNavigationSave) {
			screenshot.capture(displayMetrics, Screenshot.SAVE);
		}
	}

	@Override
	public void onFinish(final boolean success, final int type, final File file) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!success) {
					Toast.makeText(StickerActivity.this, R.string.inapp_sticker_save_failed, Toast.LENGTH_LONG).show();
				} else if (type == Screenshot.SAVE) {
					new AlertDialog.Builder(StickerActivity.this).setMessage(R.string.inapp_sticker_save_text).setPositiveButton(R.string.all_ok, null).show();
				} else {
					// Offers the saved JPEG file to any app that accepts a shared image stream.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(intent, getTitle()));
				}
			}
		});
	}
}
