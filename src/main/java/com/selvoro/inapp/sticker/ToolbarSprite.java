/*
 * Shows a row of touch buttons at the top of an AndEngine game activity and applies them to the
 * current sprite: rotate, zoom, flip, reorder, fade or delete it, or open the repository screen.
 * The constructor inflates the bar and builds the delete dialog, setVisible then wires the buttons
 * to onTouch and shows the bar, and setSprite chooses the target. Rotate, zoom and alpha buttons
 * repeat while held through a Timer that ACTION_UP or stop cancels. Several actions also launch
 * the VideoAd activity right after their first step.
 */
package com.selvoro.inapp.sticker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selvoro.marketing.VideoAd;

import java.util.Timer;
import java.util.TimerTask;

import org.andengine.engine.Engine;
import org.andengine.entity.sprite.Sprite;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class ToolbarSprite implements View.OnTouchListener {

	/**
	 * Called on each ACTION_DOWN of a toolbar button before the sprite check, so it fires even
	 * when no sprite is selected.
	 */
	interface OnToolbarSpriteListener {
		void onToolbarSpriteClick(View view);
	}

	static final int NO_FOCUS = 0;
	static final int FOCUS = 1;
	/**
	 * Scale limits for setZoom; they are compared in tenths, giving the allowed steps 2 to 100.
	 */
	static float SCALE_MIN = 0.2f;
	static float SCALE_MAX = 10.0f;

	private SimpleBaseGameActivity activity;
	private Sprite sprite;
	private AlertDialog alertDialog;
	/**
	 * Bound to the looper of the thread that builds this object; the repeat timer posts through it
	 * so sprite changes do not run on the timer thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Non-null only while a repeatable button is held.
	 */
	private Timer timer;
	private OnToolbarSpriteListener onToolbarSpriteListener;

	ToolbarSprite(SimpleBaseGameActivity activity) {
		this.activity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setMessage(R.string.inapp_sticker_dialog_delete_text);
		builder.setNegativeButton(R.string.all_no, null);
		builder.setPositiveButton(R.string.all_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The engine lock keeps the engine's update thread off the scene while the
						// sprite is detached; clearing the field afterwards makes each sprite
						// action return false until setSprite is called again.
						Engine.EngineLock engineLock = ToolbarSprite.this.activity
								.getEngine().getEngineLock();
						engineLock.lock();
						ToolbarSprite.this.activity.getEngine().getScene()
								.detachChild(sprite);
						sprite = null;
						engineLock.unlock();
						dialog.cancel();
					}
				});
		alertDialog = builder.create();
		// The bar spans the full width at the top and is added on top of the activity's existing
		// content.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		activity.addContentView(
				LayoutInflater.from(activity).inflate(R.layout.inapp_sticker_toolbar_sprite,
								null), layoutParams);
	}

	/**
	 * Must run after the constructor, whose inflation creates these views; all buttons share
	 * onTouch, which tells them apart by view id.
	 */
	void setVisible() {
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteOpen)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteRotateLeft)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteRotateRight)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteZoomIn)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteZoomOut)
				.setOnTouchListener(this);
		activity.findViewById(
				R.id.ImageViewStickerToolbarSpriteFlipHorizontal)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteFlipVertical)
				.setOnTouchListener(this);
		activity.findViewById(
				R.id.ImageViewStickerToolbarSpriteReorderFront)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteReorderBack)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteAlphaIncrease)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteAlphaDecrease)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteText)
				.setOnTouchListener(this);
		activity.findViewById(R.id.ImageViewStickerToolbarSpriteDelete)
				.setOnTouchListener(this);
		activity.findViewById(R.id.LinearLayoutStickerToolbarSprite)
				.setVisibility(View.VISIBLE);
	}

	void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * Cancels a running repeat the same way ACTION_UP does; with no button held it does nothing.
	 */
	void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * Turns 5 degrees per call, true adding and false subtracting, so a held button at the 50 ms
	 * repeat turns about 100 degrees per second.
	 */
	private void setRotation(boolean dirIsClockwise) {
		float value = 5.0F;
		if (!dirIsClockwise)
			value = -value;
		this.sprite.setRotation(this.sprite.getRotation() + value);
	}

	private void setZoom(boolean inc) {
		// Scale is stepped in truncated tenths: a scale of 1.0 gives 10, zoom in makes 11 and sets
		// 1.1, and 1.05 also reads as 10. A step outside 2..100 is dropped, leaving the scale as
		// it was; only the X scale is read while both axes are set.
		int currentValue = (int) (this.sprite.getScaleX() * 10);
		if (inc)
			currentValue++;
		else
			currentValue--;
		if (currentValue >= (int) (SCALE_MIN * 10)
				&& currentValue <= (int) (SCALE_MAX * 10))
			this.sprite.setScale((float) currentValue / 10);
	}

	private void setAlpha(boolean inc) {
		// Same tenths stepping as setZoom; the range 1..10 keeps alpha between 0.1 and 1.0, so
		// alpha 0.1 decreased gives 0 and is ignored.
		int currentValue = (int) (this.sprite.getAlpha() * 10);
		if (inc)
			currentValue++;
		else
			currentValue--;
		if (currentValue >= 1 && currentValue <= 10)
			this.sprite.setAlpha((float) currentValue / 10);
	}

	private void setZIndex(boolean inc) {
		int value = this.sprite.getZIndex();
		if (inc)
			value++;
		else
			value--;
		// Z index stays strictly between the background's and the screenshot's; the scene is
		// resorted so the new order is drawn at once.
		if (value > Background.Z_INDEX && value < Screenshot.Z_INDEX) {
			this.sprite.setZIndex(value);
			this.activity.getEngine().getScene().sortChildren();
		}
	}

	/**
	 * Only ACTION_DOWN and ACTION_UP are handled. Returning false when no sprite is set leaves the
	 * gesture unconsumed, so the view gets no ACTION_UP for it; returning true keeps the gesture
	 * so ACTION_UP can cancel the repeat timer.
	 */
	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		// adShow marks actions that open the video ad after the first step; longClick marks
		// actions that repeat while held.
		boolean adShow = false;
		boolean longClick = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (onToolbarSpriteListener != null)
				onToolbarSpriteListener.onToolbarSpriteClick(view);

			int id = view.getId();

			// Opening the repository needs no sprite, starts no timer and shows no ad.
			if (id == R.id.ImageViewStickerToolbarSpriteOpen) {
				activity.startActivityForResult(new Intent(activity,
						RespositoryActivity.class), 0);
			} else {

				if (id == R.id.ImageViewStickerToolbarSpriteRotateLeft) {
					if (this.sprite == null)
						return false;
					setRotation(true);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteRotateRight) {
					if (this.sprite == null)
						return false;
					setRotation(false);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteZoomIn) {
					if (this.sprite == null)
						return false;
					setZoom(true);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteZoomOut) {
					if (this.sprite == null)
						return false;
					setZoom(false);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteFlipHorizontal) {
					if (this.sprite == null)
						return false;
					this.sprite.setFlippedHorizontal(!this.sprite
							.isFlippedHorizontal());
				} else if (id == R.id.ImageViewStickerToolbarSpriteFlipVertical) {
					if (this.sprite == null)
						return false;
					this.sprite.setFlippedVertical(!this.sprite
							.isFlippedVertical());
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteReorderFront) {
					if (this.sprite == null)
						return false;
					setZIndex(true);
				} else if (id == R.id.ImageViewStickerToolbarSpriteReorderBack) {
					if (this.sprite == null)
						return false;
					setZIndex(false);
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteAlphaIncrease) {
					if (this.sprite == null)
						return false;
					setAlpha(true);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteAlphaDecrease) {
					if (this.sprite == null)
						return false;
					setAlpha(false);
					longClick = true;
					adShow = true;
				} else if (id == R.id.ImageViewStickerToolbarSpriteDelete) {
					if (this.sprite == null)
						return false;
					// Only asks for confirmation; the sprite is removed in the dialog's positive
					// handler.
					alertDialog.show();
					adShow = true;
				}

				// Only repeatable actions keep going while held; the others end here
				if (!longClick)
					return true;

				// The first repeat fires 500 ms after the press, then every 50 ms until ACTION_UP
				// or stop cancels the timer.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so the change is posted to
						// the handler instead of touching the sprite here.
						handler.post(new Runnable() {
							public void run() {
								// Repeats only the six adjustable actions, using the view that was
								// pressed.
								int id = view.getId();
								if (id == R.id.ImageViewStickerToolbarSpriteRotateLeft)
									setRotation(true);
								else if (id == R.id.ImageViewStickerToolbarSpriteRotateRight)
									setRotation(false);
								else if (id == R.id.ImageViewStickerToolbarSpriteZoomIn)
									setZoom(true);
								else if (id == R.id.ImageViewStickerToolbarSpriteZoomOut)
									setZoom(false);
								else if (id == R.id.ImageViewStickerToolbarSpriteAlphaIncrease)
									setAlpha(true);
								else if (id == R.id.ImageViewStickerToolbarSpriteAlphaDecrease)
									setAlpha(false);
							}
						});
					}
				}, 500, 50);
			}

			// Runs even for a single tap, right after the first step of the action.
			if (adShow) {
				Intent intent = new Intent(activity, VideoAd.class);
				intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
				activity.startActivity(intent);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Ends the hold; the next press creates a fresh Timer.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		return true;
	}

	void setOnToolbarSpriteListener(OnToolbarSpriteListener onToolbarSpriteListener) {
		this.onToolbarSpriteListener = onToolbarSpriteListener;
	}
}
