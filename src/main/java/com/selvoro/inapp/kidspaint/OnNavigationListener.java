package com.selvoro.inapp.kidspaint;

import android.view.View;

/**
 * Reports a tap on a toolbar tool; tool is one of Toolbar's TOOL_ constants.
 */
interface OnNavigationListener {
	void onNavigationClick(View sender, int tool);
}
