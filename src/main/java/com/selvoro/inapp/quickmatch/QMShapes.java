/*
 * Builds the clickable cells of a shape grid, one ImageView per addShape call, and keeps them in
 * insertion order so callers can fetch a cell by index later. Each cell is sized from
 * QMGlobals.shapeLength. When the current level's flags ask for it, a cell also gets a looping set
 * of scale, fade and spin animations that use that level's duration. A click reports only whether
 * the cell was the correct one, through the registered listener. clearAllShapes stops every loop
 * and empties the list before a new grid is built.
 */
package com.selvoro.inapp.quickmatch;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

//	Utility class for grid elements
public class QMShapes {
	//	Event listeners
	public interface OnShapeListener {
		void onShapeClicked(boolean correct);
	}
	OnShapeListener onShapeListener;	//	Object
	
	//	Effects
	public static final int EFFECT_NONE = 0;	//	No effect
	/**
	 * Effect values are separate bits, so a level's flag value is their sum; 6, for example, means
	 * scale plus fade.
	 */
	public static final int EFFECT_SPIN = 1;	//	Spinning
	public static final int EFFECT_FADE = 2;	//	Fades in
	public static final int EFFECT_SCALE = 4;	//	Scales from 0 to actual size
	
	/**
	 * Copied from QMGlobals at construction; setCurrentLevel must be called before addShape to
	 * build cells for another level.
	 */
	private int currentLevel;			//	Current level
	private ArrayList<ImageView> shapes = new ArrayList<ImageView> ();
	
	private Context context;			//	Context
	
	public QMShapes(Context context) {
		this.context = context;
		currentLevel = QMGlobals.currentLevel;
	} /* QMShapes */
	
	public void addShape(final int shapeId, final LinearLayout row, final boolean correct) {
		final QMHelper h = new QMHelper(context);
		final ImageView shape = new ImageView(context);
		shape.setImageBitmap(h.getImageBitmap(QMGlobals.shapes[shapeId]));
		
		shape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so it may be registered after the shapes are
				// added.
				if (onShapeListener != null) {
					onShapeListener.onShapeClicked(correct);
				}
			}
		});
		
		LinearLayout.LayoutParams shapeParams = new LinearLayout.LayoutParams(QMGlobals.shapeLength, QMGlobals.shapeLength);
		shapeParams.weight = 1;
		shapeParams.setMargins(2, 2, 2, 2);
		shape.setLayoutParams(shapeParams);
		shape.setVisibility(View.INVISIBLE);
		row.addView(shape);
		shapes.add(shape);
		
		//	Level data: [0] effect flags, [1] duration
		int[] data = QMGlobals.levelData.get(currentLevel);
		int type = data[0];
		
		if (type > EFFECT_NONE) {
			final AnimationSet animationSet = new AnimationSet(false);
            
            // Flags are decoded from the highest bit down by subtracting each value that matches:
            // with 5, scale matches (5 >= 4, leaving 1), fade does not (1 < 2), and spin does (1
            // >= 1); this order only works for values from 0 to 7.
            if (type >= EFFECT_SCALE) {
            	animationSet.addAnimation(addScale(data[1]));
            	type -= EFFECT_SCALE;
            }
            
            if (type >= EFFECT_FADE) {
            	animationSet.addAnimation(addFade(data[1]));
            	type -= EFFECT_FADE;
            }
            
            if (type >= EFFECT_SPIN) {
            	animationSet.addAnimation(addSpin(data[1]));
            	type -= EFFECT_SPIN;
            }
            
            //	Restart the effects whenever they end
            animationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				// Resetting and restarting on every end makes the effects loop until the view's
				// animation is cleared.
				public void onAnimationEnd(Animation animation) {
					animationSet.reset();
					shape.startAnimation(animationSet);
				}
				public void onAnimationRepeat(Animation animation) {
				}
            });
            shape.startAnimation(animationSet);
		} else {
			// In this code, only cells on levels with no effect are made visible.
			shape.setVisibility(View.VISIBLE);
		}
	} /* addShape */
	
	/**
	 * The index follows the order of addShape calls, so with four cells per row, index 4 is the
	 * first cell of the second row.
	 */
	public ImageView getShape(int i) {
		return shapes.get(i);
	} /* getShape */
	
	public void setCurrentLevel(int level) {
		currentLevel = level;
	} /* setCurrentLevel */
	
	public void clearAllShapes() {
		if (shapes == null || shapes.size() == 0) {
			return;
		}
		for (int i = 0; i < shapes.size(); i++) {
			ImageView shape = shapes.get(i);
			// Each view's animation is cleared before the references are dropped; the views are
			// not removed from their rows here.
			shape.clearAnimation();
		}
		shapes.clear();
	}
	
	private Animation addSpin(int duration) {
		// Turns around the view's centre over the full duration; scale and fade below use half of
		// it, so when spin is also present they finish halfway through each loop.
		RotateAnimation rotate = new RotateAnimation(1, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setInterpolator(context, android.R.anim.linear_interpolator);
		return rotate;
	} /* addSpin */
	
	private Animation addFade(int duration) {
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
		// Integer division drops the remainder, so a duration of 1001 gives 500 ms.
		fade.setDuration(duration / 2);
		fade.setInterpolator(context, android.R.anim.linear_interpolator);
		animationSet.addAnimation(fade);
		return animationSet;
	} /* addFade */
	
	private Animation addScale(int duration) {
		AnimationSet animationSet = new AnimationSet(false);
		// Grows from zero to full size around the centre of the view.
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(duration / 2);
		scale.setInterpolator(context, android.R.anim.linear_interpolator);
		animationSet.addAnimation(scale);
		return animationSet;
	} /* addScale */
	
	public void setOnShapeListener(OnShapeListener onShapeListener) {
		this.onShapeListener = onShapeListener;
	}
}
