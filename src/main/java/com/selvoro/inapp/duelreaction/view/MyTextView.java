package com.selvoro.inapp.duelreaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can be turned round for the player sitting opposite.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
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
