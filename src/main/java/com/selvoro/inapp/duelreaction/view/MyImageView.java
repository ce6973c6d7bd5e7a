package com.selvoro.inapp.duelreaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A ImageView that can be turned round for the player sitting opposite.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * True turns the view upside down (180 degrees), false back upright.
	 */
	public void setRotation(boolean rotated) {
		// Overloads View's setRotation(float), which stays callable. Any other angle set there is
		// replaced on the next call here.
		super.setRotation(rotated ? 180f : 0f);
	}
}
