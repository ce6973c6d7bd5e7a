/*
 * A tappable grid tile that always shows its card image and signals its match state through the
 * background. Touches toggle between UNMARKED and MARKED and report selections to an
 * OnFieldListener, which judges pairs and sets ERROR or FINISH. setImage must come before reset,
 * because the first switch to UNMARKED loads that asset and then clears the name. ERROR and FINISH
 * schedule a one-second Timer whose task posts back through a Handler, so state changes and
 * drawing stay on the thread that built the tile; destroy cancels a pending task.
 */
package com.selvoro.inapp.matchsimilar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Field extends ImageView implements View.OnTouchListener {
	static final String IMAGE_FINISH = "finish.png";
	static final int FIELD_ID_UNKNOWN = -1;
	
	static enum Status {
    	UNMARKED, MARKED, ERROR, FINISH
    }
	
	/**
	 * Asset name of this card. It is cleared once loaded, so later UNMARKED states keep the
	 * current bitmap and only swap the background.
	 */
	private String image = "";
	private Status status;
	
	/**
	 * Bound to the constructing thread's Looper. Timer tasks run on a background thread and post
	 * through this so view updates happen on that thread.
	 */
	private Handler handler = new Handler();
	private Timer timer;
	
	private int fieldId = FIELD_ID_UNKNOWN;
	
	/**
	 * No density scaling, and 16-bit RGB_565 pixels, which take half the memory of ARGB_8888.
	 */
	private BitmapFactory.Options options;
	
	private OnFieldListener onFieldListener;
	
	public Field(final Context context) {
		super(context);
		
		options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,
				1));
		setOnTouchListener(this);
	}
	
	/**
	 * Must run after setImage and before any touch: status starts null, and the change from null
	 * to UNMARKED loads the card image.
	 */
	void reset() {
		setStatus(Status.UNMARKED);
	}
	
	int getFieldId() {
		return fieldId;
	}
	
	void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	
	Status getStatus() {
		return status;
	}
	
	void setStatus(Status status) {
		// Setting the current status again does nothing, so a pending timer is not rescheduled.
		if (this.status != status) {
			this.status = status;
			
			switch (status) {
				// The error background stays for one second, then the tile returns to UNMARKED on
				// the Handler's thread.
				case ERROR:
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									setStatus(Status.UNMARKED);
								}
							});
						}
					}, 1000);
				break;
				// The card and its MARKED background stay for one second before finish.png and the
				// finish background replace them.
				case FINISH:
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									setImageFront();
								}
							});
						}
					}, 1000);
				break;
				default:
					// UNMARKED or MARKED cancels any pending delayed change, for example when the
					// activity clears an ERROR tile before its second has passed.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					setImageFront();
				break;
			}
		}
	}

	void setImage(String image) {
		this.image = image;
	}

	/**
	 * Loads the card on UNMARKED (only while a name is pending) or finish.png on FINISH, from
	 * assets/matchsimilar/<category>/. MARKED keeps the bitmap. A failed open leaves the old
	 * bitmap, and the background is updated in every case.
	 */
	private void setImageFront() {
		String image = "";
		
		switch (status) {
			case UNMARKED:
				image = this.image;
				this.image = "";
			break;
			case FINISH:
				image = IMAGE_FINISH;
			break;
		}
		
		if (!image.equals("")) {
			try {
				setImageBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(
						MatchSimilarActivity.ASSETS_PATH +
						File.separator +
						MatchSimilarActivity.category +
						File.separator +
						image),
						null,
						options));
			}
			catch (IOException e) { }
		}
		
		setImageBackground();
	}
	
	private void setImageBackground() {
		// ERROR has no case, so the background set while MARKED remains during the error second.
		switch (status) {
			case UNMARKED:
				setBackgroundResource(R.drawable.inapp_matchsimilar_unmarked);
			break;
			case MARKED:
				setBackgroundResource(R.drawable.inapp_matchsimilar_marked);
			break;
			case FINISH:
				setBackgroundResource(R.drawable.inapp_matchsimilar_finish);
			break;
		}
	}
	
	public void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// MARKED goes back to UNMARKED here without telling the listener, so deselecting adds no
		// try. FINISH tiles ignore touches. Returning false leaves the event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (status) {
				case UNMARKED:
					setStatus(Status.MARKED);
					
					if (onFieldListener != null) {
						onFieldListener.onFieldClick(this);
					}
				break;
				case MARKED:
					setStatus(Status.UNMARKED);
				break;
				case ERROR:
					if (onFieldListener != null) {
						onFieldListener.onFieldClick(this);
					}
				break;
			}
		}
		
		return false;
	}
	
	void setOnFieldListener(final OnFieldListener onFieldListener) {
		this.onFieldListener = onFieldListener;
	}
	
	interface OnFieldListener {
		public void onFieldClick(Field field);
	}
}
