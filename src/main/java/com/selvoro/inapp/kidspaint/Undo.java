/*
 * Keeps a copy of one canvas bitmap and drives the undo button's active and inactive icon. Clicks
 * are passed on to the navigation listener only while the button is active, always with
 * TOOL_UNKNOWN, so the listener can tell them apart from tool buttons.
 */
package com.selvoro.inapp.kidspaint;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class Undo implements View.OnClickListener {
	
	private ImageView imageView;
	private Bitmap bitmap;
	private OnNavigationListener onNavigationListener;
	/**
	 * Starts as true so that the reset() in the constructor passes the early-return check in
	 * setActive and actually loads the inactive icon.
	 */
	private boolean active = true;
	
	Undo(ImageView imageView) {
		this.imageView = imageView;
		this.imageView.setOnClickListener(this);
		this.reset();
	}
	
	Bitmap getBitmap() {
		return this.bitmap;
	}
	
	void setBitmap(Bitmap bitmap) {
		// Stores its own copy, so later drawing on the caller's bitmap does not change the saved
		// state.
		this.bitmap = Bitmap.createBitmap(bitmap);
		System.gc();
	}
	
	boolean isActive() {
		return this.active;
	}
	
	void setActive(boolean active) {
		
		// Skips reloading the drawable when the state does not change.
		if (this.active == active) {
			return;
		}
				
		if (active) {
			this.imageView.setImageResource(R.drawable.inapp_kidspaint_toolbar_undo_active);
		} else {
			this.imageView.setImageResource(R.drawable.inapp_kidspaint_toolbar_undo_inactive);
		}
		
		this.active = active;
	}
	
	void reset() {
		this.setActive(false);
		
		// reset() recycles the stored bitmap, so a bitmap taken from getBitmap() earlier must not
		// be used afterwards.
		if (this.bitmap != null) {
			this.bitmap.recycle();			
			this.bitmap = null;
		}
	}

	void setOnNavigationListener(OnNavigationListener onNavigationListener) {
		this.onNavigationListener = onNavigationListener;
	}
	
	@Override
	public void onClick(View sender) {
		if (this.active && this.onNavigationListener != null) {
			this.onNavigationListener.onNavigationClick(sender, Toolbar.TOOL_UNKNOWN);
		}
	}
}
