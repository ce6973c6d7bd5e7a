/*
 * Builds the query string that AppSpot appends to its ad-server calls. It draws on the package and
 * its version, the default locale, OS level, device, MyApplication's store, type and
 * advertising-id settings. It also lists and counts installed packages whose names start with the
 * com.selvoro. prefix. Every method is static and reads the package manager afresh on each call.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selvoro.settings.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The user and app facts sent with every server call, and the publisher's apps on the device.
 */
public class UserInfos {

	private static final String OWN_APPS_PREFIX = "com.selvoro.";

	/**
	 * A URL-safe "k=v&k=v" query; every value is URL-encoded, so none holds "=" or "&".
	 */
	public static String UserParams(Activity activity) {
		// Stays empty if the package manager cannot find this package; encode also turns a null
		// versionName into an empty value.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Locale locale = Locale.getDefault();
		return "apk=" + encode(activity.getPackageName())
				+ "&app_version=" + encode(version)
				+ "&lang=" + encode(locale.getLanguage())
				+ "&country=" + encode(locale.getCountry())
				+ "&os=" + Build.VERSION.SDK_INT
				+ "&device=" + encode(Build.MANUFACTURER + " " + Build.MODEL)
				+ "&store=" + MyApplication.store.name().toLowerCase(Locale.US)
				+ "&type=" + MyApplication.type.name().toLowerCase(Locale.US)
				+ "&adid=" + encode(MyApplication.googlePlayServicesAdId)
				+ "&adlimit=" + (MyApplication.googlePlayServicesAdLimitTracking ? 1 : 0);
	}

	/**
	 * The publisher's installed apps, this one included, as "|"-separated package names.
	 */
	public static String getOwnAppsInstalled(Context context) {
		StringBuilder apps = new StringBuilder();
		for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
			if (packageInfo.packageName.startsWith(OWN_APPS_PREFIX)) {
				if (apps.length() > 0) apps.append("|");
				apps.append(packageInfo.packageName);
			}
		}
		return apps.toString();
	}

	public static int numberOwnAppsInstalled(Context context) {
		String apps = getOwnAppsInstalled(context);
		// Splitting an empty string yields one empty element, so that case is counted as zero
		// explicitly; otherwise "a|b|c" gives 3.
		return apps.equals("") ? 0 : apps.split("\\|").length;
	}

	private static String encode(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
