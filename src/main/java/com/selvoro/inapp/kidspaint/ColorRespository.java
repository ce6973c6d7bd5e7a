/*
 * Shows and hides a sliding colour panel and records the chosen pencil colour. The constructor
 * wires a toggle image and every child of rows named LinearLayoutToolbarContentColor1 to 8 to one
 * click handler, stopping at the first row that does not exist. A click on a swatch parses the
 * swatch's tag as a colour, stores it in a static field and tells the listener; every click, on a
 * swatch or the toggle, flips the panel. The colour is static, so it is shared across instances
 * and reset to red by each constructor.
 */
package com.selvoro.inapp.kidspaint;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 
 * ColorRespository shows the user a set of colors to choose from. Every
 * available tag represents a color, that will set the color of the pencil.
 * 
 * 
 */

class ColorRespository implements View.OnClickListener {
	static interface OnColorListener {
		public void onColorChanged(int color);
	}

	/**
	 * Static so getColor works without an instance.
	 */
	private static int color;

	private boolean isShowing = false;
	private Animation[] animation = new Animation[2];
	private ImageView imageView;
	private LinearLayout linearLayout;
	private OnColorListener onColorListener;

	ColorRespository(Activity activity, LinearLayout linearLayout,
			ImageView imageView) {
		int id;

		this.linearLayout = linearLayout;
		this.imageView = imageView;
		color = Color.parseColor("#FF0000");

		imageView.setOnClickListener(this);

		// getIdentifier returns 0 for a name that is not found, which ends the scan early.
		for (int i = 1; i < 9; ++i) {
			id = activity.getResources().getIdentifier(
					"LinearLayoutToolbarContentColor" + i, "id",
					activity.getPackageName());
			if (id == 0) {
				break;
			}

			LinearLayout linearLayoutTmp = (LinearLayout) activity
					.findViewById(id);
			for (int i_color = 0; i_color < linearLayoutTmp.getChildCount(); ++i_color) {
				linearLayoutTmp.getChildAt(i_color).setOnClickListener(this);
			}
		}

		animation[0] = AnimationUtils.loadAnimation(activity,
				R.anim.inapp_kidspaint_slide_in_left);
		animation[1] = AnimationUtils.loadAnimation(activity,
				R.anim.inapp_kidspaint_slide_out_left);

		// The panel is hidden only when the slide-out ends, so it stays visible while it animates.
		animation[1].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ColorRespository.this.linearLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Expects isShowing to have been set already; it only plays the matching animation.
	 */
	void setStatus() {
		if (isShowing) {
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout.startAnimation(animation[0]);
		} else {
			linearLayout.startAnimation(animation[1]);
		}
	}

	/**
	 * Plays the slide-out even when the panel is already hidden.
	 */
	void close() {
		isShowing = false;
		linearLayout.startAnimation(animation[1]);
	}

	static int getColor() {
		return color;
	}

	boolean isShowing() {
		return isShowing;
	}

	void setOnColorListener(OnColorListener onColorListener) {
		this.onColorListener = onColorListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != imageView.getId()) {
			// Each swatch's tag must be a colour string that Color.parseColor accepts, such as
			// "#00FF00".
			color = Color.parseColor(v.getTag().toString());

			if (onColorListener != null) {
				onColorListener.onColorChanged(color);
			}
		}

		// Picking a swatch also flips the panel, so choosing a colour closes the open panel.
		isShowing = !isShowing;
		setStatus();
	}

}
