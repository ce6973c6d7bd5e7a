/*
 * Runs a scripted demo on the game screen. It fills a 4x4 grid with random shapes plus one fixed
 * target shape at a fixed cell, shows an overlay, and moves a hand image from the target preview
 * toward that cell. setUpGrid must run first because it records the window positions that the hand
 * animation reads later. The hand's size is only known after layout, so the move starts from a
 * layout-change callback. The demo closes when the overlay is tapped while cancellable, or one
 * second after the hand arrives, and the listener gets at most one of its two callbacks.
 */
package com.selvoro.inapp.quickmatch;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

//	Tutorial
public class QMTutorial {
	//	Events
	public interface OnTutorialListener {
		void onTutorialEnded();
		void onTutorialCancelled();
	}
	private OnTutorialListener onTutorialListener;	//	Object
	
	private ImageView hand;
	private QMShapes shapes;
	private ImageView target;
	/**
	 * Window coordinates (x, y) of the target preview and of the target cell, filled by setUpGrid.
	 */
	private int[] imageStart = new int[2];
	private int[] imageEnd = new int[2];
	
	private Activity activity;
	private boolean isCancellable;
	
	//	Defaults
	private int targetId = 5;
	/**
	 * Index into the 16-cell grid; cells are numbered row by row, four per row.
	 */
	private int targetPos = 4;	//	Row 2, 1st
	
	public QMTutorial(Activity actvity) {
		activity = actvity;
		
		//	Defaults
		isCancellable = true;
	} /* QMTutorial */
	
	public void runTutorial() {
		setUpGrid();
		
		final FrameLayout arena = (FrameLayout) activity.findViewById(R.id.lay_tutorial);
		arena.setVisibility(View.VISIBLE);
		arena.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When not cancellable, taps on the overlay are ignored and only the timed end
				// closes it.
				if (isCancellable) {
					arena.setVisibility(View.GONE);
					ImageView imgTimer = (ImageView) activity.findViewById(R.id.img_timer);
					imgTimer.setBackgroundResource(0);
					shapes.clearAllShapes();
					
					if (onTutorialListener != null) {
						onTutorialListener.onTutorialCancelled();
					}
				}
			}
		});
		
		hand = (ImageView) activity.findViewById(R.id.img_hand);
		
		// Width and height of the hand are only known after layout, so positioning waits for a
		// layout change. The listener removes itself, so the move starts once.
		hand.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				float[] coords = getCoordinates();
				FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// The preview's window x and y are used directly as the hand's margins inside the
				// overlay.
				handParams.leftMargin = (int) coords[0];
				handParams.topMargin = (int) coords[2];
				hand.setLayoutParams(handParams);
				
				// Moves only vertically, by end y minus start y: a preview at y 100 and a cell at
				// y 700 give 600 pixels down over three seconds, and fill-after keeps the hand
				// there.
				Animation ani = new TranslateAnimation(0, 0, 0, coords[3] - coords[2]);
				ani.setDuration(3000);
				ani.setFillAfter(true);
				ani.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						final ImageView targetShape = shapes.getShape(targetPos);
						// Marks the correct cell while the hand rests on it; the timed end removes
						// the border again.
						targetShape.setBackgroundResource(R.drawable.border);
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								// Cancelled meanwhile: the overlay is already gone.
								if (arena.getVisibility() != View.VISIBLE) return;
								arena.setVisibility(View.GONE);
								ImageView imgTimer = (ImageView) activity.findViewById(R.id.img_timer);
								imgTimer.setBackgroundResource(0);
								targetShape.setBackgroundResource(0);
								shapes.clearAllShapes();
								
								if (onTutorialListener != null) {
									onTutorialListener.onTutorialEnded();
								}
							}
						};
						// The end path runs one second after arrival, on the looper of the thread
						// that created the Handler.
						handler.postDelayed(r, 1000);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationStart(Animation animation) {
					}
				});
				hand.startAnimation(ani);
			}
		});
	} /* runTutorial */
	
	public void isCancellable(boolean isCancellable) {
		this.isCancellable = isCancellable;
	}
	
	private void setUpGrid() {
		TextView levelLevelLbl = (TextView) activity.findViewById(R.id.txtLevel);
		levelLevelLbl.setText(String.valueOf(1));
		
		TextView levelStageLbl = (TextView) activity.findViewById(R.id.txtStage);
		levelStageLbl.setText(String.valueOf(3));
		
		//	Set up the grid
		shapes = new QMShapes(activity);
		// Level 0 decides which effect flags and duration the tutorial cells use.
		shapes.setCurrentLevel(0);
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		
		target = (ImageView) activity.findViewById(R.id.img_target);
		target.getLocationInWindow(imageStart);
		
		LinearLayout row1 = (LinearLayout) activity.findViewById(R.id.lay_row1);
		LinearLayout row2 = (LinearLayout) activity.findViewById(R.id.lay_row2);
		LinearLayout row3 = (LinearLayout) activity.findViewById(R.id.lay_row3);
		LinearLayout row4 = (LinearLayout) activity.findViewById(R.id.lay_row4);
		// Maps each of the 16 cell indices to its row, four cells per row.
		final LinearLayout[] grid = {row1, row1, row1, row1, row2, row2, row2, row2, row3, row3, row3, row3, row4, row4, row4, row4};
		
		// Old shapes and row views are cleared so that repeated runs do not stack cells.
		shapes.clearAllShapes();
		
		row1.removeAllViews();
		row2.removeAllViews();
		row3.removeAllViews();
		row4.removeAllViews();
		
		int counter = 0;
		int newShape;
		
		QMHelper h = new QMHelper(activity);
		target.setImageBitmap(h.getImageBitmap(QMGlobals.shapes[targetId]));
		
		// counter only advances when a cell is placed, so a random draw equal to targetId is
		// retried; the loop needs QMGlobals.shapes to hold at least one other index to finish.
		while (counter < 16) {
			if (counter == targetPos) {
				shapes.addShape(targetId, grid[counter], true);
				counter++;
			} else {
				newShape = rnd.nextInt(QMGlobals.shapes.length);
				if (newShape != targetId) {
					shapes.addShape(newShape, grid[counter], false);
					counter++;
				}
			}
		}		
		ImageView imgTimer = (ImageView) activity.findViewById(R.id.img_timer);
		// timer0 is set here and reset to no background when the demo ends or is cancelled.
		imgTimer.setBackgroundResource(R.drawable.timer0);
		
		ImageView targetShape = shapes.getShape(targetPos);
		// Fills imageEnd, the hand's destination, from the target cell just added at targetPos.
		targetShape.getLocationInWindow(imageEnd);
	} /* setUpGrid */
	
	private float[] getCoordinates() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout arena = (RelativeLayout) activity.findViewById(R.id.lay_game);
		
		// The offsets are the part of the display not covered by the game layout; a
		// 1920-pixel-high display with an 1800-pixel layout gives a topOffset of 120.
		int topOffset = dm.heightPixels - arena.getMeasuredHeight();
		int leftOffset = dm.widthPixels - arena.getMeasuredWidth();
		
		int dx1 = (int) (imageStart[0] - leftOffset - 0.4 * hand.getWidth());
		int dx2 = (int) (imageEnd[0] - leftOffset - 0.4 * hand.getWidth());
		int dy1 = (int) (imageStart[1] - topOffset - 0.1 * hand.getHeight());
		int dy2 = (int) (imageEnd[1] - topOffset - 0.1 * hand.getHeight());
		
		QMHelper.logMessage("[Coords] " + imageStart[0] + ", " + imageEnd[0] + ", " + imageStart[1] + ", " + imageEnd[1]);
		QMHelper.logMessage("[Coords] " + leftOffset + ", " + topOffset);
		QMHelper.logMessage("[Coords] " + hand.getWidth() + ", " + hand.getHeight());
		QMHelper.logMessage("[Coords] " + dx1 + ", " + dx2 + ", " + dy1 + ", " + dy2);
		
		// The returned order is start x, end x, start y, end y, which is what the layout callback
		// indexes as 0 to 3.
		return new float[] {imageStart[0], imageEnd[0], imageStart[1], imageEnd[1]};
	} /* getCoordinates */
	
	public void setOnTutorialListener(OnTutorialListener onTutorialListener) {
		this.onTutorialListener = onTutorialListener;
	}
}
