package com.selvoro.marketing;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class Util {

	/**
	 * The launcher icon of an installed app, or null if the package is not installed.
	 */
	public static Drawable getApplicationIcon(Activity activity, String packageName) {
		try {
			// ShareContent.start reads the null result as the app not being installed.
			return activity.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
