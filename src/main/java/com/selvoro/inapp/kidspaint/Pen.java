/*
 * Keeps the pen's stroke settings in static fields that every Pen instance shares: one Paint whose
 * width comes from the selected size slot. Each click made while the pen is already the active
 * tool moves to the next slot, wrapping to 0 after the last. The last slot, at 1.5dp, is the glow
 * pen, and getPaintGlow builds a blurred copy of a paint for it. The surface view copies these
 * paints at the start of each stroke. Every click is also passed to the navigation listener with
 * TOOL_PEN.
 */
package com.selvoro.inapp.kidspaint;

import android.graphics.BlurMaskFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

class Pen implements View.OnClickListener {
	static final int[] imagePool = { R.drawable.inapp_kidspaint_toolbar_pen1, R.drawable.inapp_kidspaint_toolbar_pen2, R.drawable.inapp_kidspaint_toolbar_pen3, R.drawable.inapp_kidspaint_toolbar_pen4 };
	/**
	 * Widths in pixels: at density 2 the slots are 10, 30, 50 and 3.
	 */
	static final float[] sizePool = { 5f * KidsPaintActivity.displayMetrics.density, 15f * KidsPaintActivity.displayMetrics.density, 25f * KidsPaintActivity.displayMetrics.density, 1.5f * KidsPaintActivity.displayMetrics.density };
	private OnNavigationListener onNavigationListener;
	private static Paint paint = new Paint();
	private static int position;

	Pen(ImageView imageView) {
		// Building a Pen resets the shared slot to 1 (15dp).
		position = 1;

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(sizePool[position]);
		paint.setPathEffect(new CornerPathEffect(50 * KidsPaintActivity.displayMetrics.density));

		imageView.setOnClickListener(this);
	}

	static float getSize() {
		return sizePool[position];
	}

	static int getPosition() {
		return position;
	}

	static Paint getPaint() {
		return paint;
	}

	static Paint getPaintGlow(Paint paint) {
		Paint paintGlow = new Paint(paint);
		paintGlow.setAntiAlias(true);
		// The blur radius is 2.5 times the stroke width. For example, the glow pen at density 2
		// has width 3px, which gives a 7.5px blur.
		paintGlow.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() * 2.5f, BlurMaskFilter.Blur.NORMAL));

		return paintGlow;
	}

	static boolean isPenGlow() {
		return position == sizePool.length - 1;
	}

	void setOnNavigationListener(OnNavigationListener onNavigationListener) {
		this.onNavigationListener = onNavigationListener;
	}

	@Override
	public void onClick(View view) {
		// check if current tool is pen
		if (Toolbar.getTool() == Toolbar.TOOL_PEN) {
			position++;

			// Wraps on the image count, which matches the size count of 4: from slot 3 the next
			// click goes to 4, which becomes 0.
			if (position >= imagePool.length) {
				position = 0;
			}

			paint.setStrokeWidth(sizePool[position]);
		}

		// check if onNavigationListener != null
		if (onNavigationListener != null) {
			onNavigationListener.onNavigationClick(view, Toolbar.TOOL_PEN);
		}
	}
}
