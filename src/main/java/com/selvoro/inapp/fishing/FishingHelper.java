/*
 * Support code for the fishing game: loading the font, storing the highest level reached in the
 * default shared preferences, reporting the current level to a server, and printing tagged log
 * lines to stdout. The activity builds one instance with itself as the context.
 */
package com.selvoro.inapp.fishing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.selvoro.marketing.UserInfos;
import com.selvoro.util.ServerComm;

public class FishingHelper {
	private static final String TAG = "Fishing";

	private static final String	MAX_LEVEL_KEY = "inapp_fishing_level";

	private static final String	SERVER_URL = "https://android.host.example/android/ad/pread/a.pl";

	SharedPreferences	prefs;
	private Context		context;

	public FishingHelper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public Typeface getFont() {
		return Typeface.createFromAsset(context.getAssets(), "fishing/comic_andy.ttf");
	}

	/**
	 * Returns 0 if no level has been stored yet.
	 */
	public int getMaxLevel() {
		return prefs.getInt(MAX_LEVEL_KEY, 0);
	}

	public void setMaxLevel(int level) {
		SharedPreferences.Editor	edit = prefs.edit();
		edit.putInt(MAX_LEVEL_KEY, level);
		// commit writes synchronously, so the value can be read back at once.
		edit.commit();
	}

	/**
	 * The context must be an Activity, because both ServerComm and UserInfos get it cast. Replies
	 * from the server are ignored.
	 */
	public void reportToServer() {
		// Replaces any "[[APK]]" token with the package name.
		String url = SERVER_URL.replace("[[APK]]", context.getPackageName());
		ServerComm	comm = new ServerComm((Activity) context);
		comm.setServerUrl(url);
		comm.setServerCommListener(new ServerComm.OnServerCommListener() {			
			@Override public void onServerBitmapResponse(Bitmap serverResponse) {}			
			@Override public void onServerAsciiResponse(String serverResponse) {}
		});
		String user = UserInfos.UserParams((Activity) context).toString();
		// The level is sent 1-based, so level index 0 goes as a=1. The trailing timestamp gives
		// each request a different query.
		user += "&a=" + String.valueOf(FishGlobals.currentLevel + 1);
		user += "&g=fish";
		user += "&" + System.currentTimeMillis();
		comm.connect(user);
	}

	public static void logMessage(int msg) {
		logMessage(String.valueOf(msg));
	}

	public static void logMessage(float msg) {
		logMessage(String.valueOf(msg));
	}

	public static void logMessage(double msg) {
		logMessage(String.valueOf(msg));
	}

	/**
	 * A null message prints "null", and a multi-line message prints one tagged line for each part.
	 */
	public static void logMessage(String msg) {
		if (msg == null) {
			System.out.println("[" + TAG + "] null");
		} else if (msg.indexOf("\n") > -1) {
			String[]	msgs = msg.split("\n");
			for (int i = 0; i < msgs.length; i++)
				System.out.println("[" + TAG + "] " + msgs[i]);
		} else {
			System.out.println("[" + TAG + "] " + msg);
		}
	}

}
