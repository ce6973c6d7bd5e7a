package com.selvoro.marketing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Provider with no ad: it hands on to the next provider, or the target, at once.
 */
public class VideoAdEmpty extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands on straight from onCreate; no content view is set before it.
		VideoAd.checkout(this, false);
	}
}
