package com.selvoro.inapp.kidspaint;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The eraser tool: paints white strokes as wide as the current pen. Its taps are handled by
 * Toolbar's click listener, which selects the tool.
 */
class Eraser {
	private OnNavigationListener onNavigationListener;

	Eraser(ImageView imageView) {
	}

	void setOnNavigationListener(OnNavigationListener onNavigationListener) {
		this.onNavigationListener = onNavigationListener;
	}

	static Paint getPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The width is read from Pen when the paint is built, so a later size change needs a new
		// paint.
		paint.setStrokeWidth(Pen.getSize());
		return paint;
	}
}
