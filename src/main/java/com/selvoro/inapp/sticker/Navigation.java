/*
 * Adds a bar, inflated from a layout, to the bottom of the activity's content and forwards clicks
 * on its share and save buttons to one registered listener. The constructor attaches the view;
 * setVisibility shows or hides it and wires the click handlers each time it is shown.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class Navigation implements View.OnClickListener {

	private Activity activity;
	private OnNavigationListener onNavigationListener;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	Navigation(Activity activity) {
		this.activity = activity;

		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View view = layoutInflater.inflate(R.layout.inapp_sticker_navigation,
				null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		// addContentView lays the bar over the existing content, full width and pinned to the
		// bottom.
		activity.addContentView(view, layoutParams);
	}

	/**
	 * Hide/Show Navigation LinearLayout
	 * 
	 * @param show
	 */
	void setVisibility(boolean show) {
		// Handlers are attached on show; hiding uses INVISIBLE, so the bar keeps its layout space.
		if (show) {
			activity.findViewById(R.id.LinearLayoutStickerNavigation)
					.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ImageViewStickerNavigationShare)
					.setOnClickListener(this);
			activity.findViewById(R.id.ImageViewStickerNavigationSave)
					.setOnClickListener(this);
		} else {
			activity.findViewById(R.id.LinearLayoutStickerNavigation)
					.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (onNavigationListener != null) {
			onNavigationListener.onNavigationClick(v);
		}
	}

	/**
	 * Setter method
	 * 
	 * @param listener
	 */
	void setOnNavigationListener(OnNavigationListener listener) {
		onNavigationListener = listener;
	}

	interface OnNavigationListener {
		void onNavigationClick(View v);
	}
}
