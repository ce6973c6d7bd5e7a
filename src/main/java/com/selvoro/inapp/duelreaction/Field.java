/*
 * Shows one grid cell that belongs to one player and holds one Item. The cell registers as that
 * item's listener, so each object change redraws it, opens it and starts or clears a pulsating
 * animation. On ACTION_DOWN, an open cell reports its player and item to the OnFieldListener,
 * while a closed cell returns true from onTouch and reports nothing. Only the constructor that
 * takes a player and an item sets up the item, the animation and the touch listener.
 */
package com.selvoro.inapp.duelreaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.selvoro.inapp.duelreaction.view.MyImageView;

public class Field extends MyImageView implements View.OnTouchListener, Item.OnItemListener {

	interface OnFieldListener {

		void onClick(int player, Item item);

	}
	
	enum Status {
		CLOSE, OPEN
	}

	private Status status = Status.CLOSE;

	private int player;
	private Item item;

	private Animation animation;

	private OnFieldListener onFieldListener;

	public Field(Context context) {
		super(context);
	}

	public Field(Context context, int player, Item item) {
		super(context);
		this.player = player;
		this.item = item;
		this.item.setOnItemListener(this);
		animation = AnimationUtils.loadAnimation(context, R.anim.inapp_duelreaction_pulsating);
		
		setOnTouchListener(this);
	}

	public Field(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Field(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	void setStatus(Status status) {
		if (this.status != status)
			this.status = status;
	}

	/*
	 * image handling
	 */

	private void setImage() {
		// Any object change opens the field, even when the new object is IDLE.
		status = Status.OPEN;
		setImageBitmap(item.getBitmap());
		if (item.getObject() != Item.Object.IDLE)
			startAnimation(animation);
		else
			clearAnimation();
	}

	Item getItem() {
		return item;
	}
	
	/*
	 * touch
	 */
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean invalid = false;
		if (status == Status.CLOSE)
			invalid = true;
		else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (onFieldListener != null)			
					onFieldListener.onClick(player, item);
			}
		}
		// Returns true only for a closed field, consuming the touch; an open field returns false
		// after reporting.
		return invalid;
	}

	/**
	 * listener
	 */
	
	void setOnFieldListener(OnFieldListener onFieldListener) {
		this.onFieldListener = onFieldListener;
	}
	
	/*
	 * ItemListener
	 */
	
	@Override
	public void onObjectChanged() {
		setImage();
	}
}
