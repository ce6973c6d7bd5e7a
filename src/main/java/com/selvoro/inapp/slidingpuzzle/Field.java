/*
 * Draws one puzzle tile as an ImageView. setImage loads the tile's image from the assets folder
 * slidingpuzzle/<category>, or empty.png when the status is EMPTY. Touches are passed to the
 * registered listener unless the view's tag is -1.
 */
package com.selvoro.inapp.slidingpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Field extends ImageView implements View.OnTouchListener {
	
	static final int EMPTY = -1;
	static final String IMAGE_EMPTY = "empty.png";
	
	interface OnFieldListener {
		void onFieldClick(View v);
	};
	
	enum Status {
		FILLED,
		EMPTY
	};
	
	private OnFieldListener onFieldListener;
	
	private BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
	private Status status;

	
	public Field(Context context) {
		super(context);
		
		bitmapFactoryOptions.inScaled = false;
		// RGB_565 has no alpha channel and uses half the memory of ARGB_8888.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		setScaleType(ScaleType.FIT_XY);
		
		status = Status.FILLED;
		setOnTouchListener(this);
	}
	
	Status getStatus() {
		return status;
	}
	
	void setStatus(Status status) {
		this.status = status;
	}
	
	void setImage(String imageName) {
		if (status == Status.EMPTY) {
			imageName = IMAGE_EMPTY;
		}
		// The static SlidingPuzzleActivity.category is read at load time, so it must be set before
		// tiles load their images.
		try (InputStream in = getContext().getAssets().open("slidingpuzzle" + File.separator + SlidingPuzzleActivity.category + File.separator + imageName)) {
			setImageBitmap(BitmapFactory.decodeStream(in, null, bitmapFactoryOptions));
		} catch (IOException ex) {
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// The tag must be a numeric string. Returning false leaves the event unconsumed, and the
		// listener runs for every touch event of a gesture, including down, move and up.
		if (Integer.valueOf(v.getTag().toString()) != EMPTY && onFieldListener != null) {
			onFieldListener.onFieldClick(v);
		}
		return false;
	}
	
	void setOnFieldListener(OnFieldListener onFieldListener) {
		this.onFieldListener = onFieldListener;
	}
}
