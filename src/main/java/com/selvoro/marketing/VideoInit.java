/*
 * Creates one process-wide instance lazily, and its constructor initializes each video ad provider
 * SDK with the activity that getInstance stores beforehand. Later calls only replace that stored
 * activity, so if ads were off at the first call nothing is ever initialized.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.os.Build;

import com.selvoro.settings.MyApplication;

public class VideoInit
{
	private static VideoInit videoInit = null;
	private static Activity activity					= null;

	private VideoInit()
	{
		// Exit if ads are turned off
		if(!MyApplication.Ads) return;

		// Initialize Video Ads

		YuMe.init(activity);
		BrightRoll.init(activity);
		AdMobInterstitial.init(activity);
		if(Build.VERSION.SDK_INT>=10)AdColony.init(activity);
		Vungle.init(activity);
		KaufcomAdActivity.init(activity);
		TremorActivity.init(activity);
		AmazonActivity.init(activity);
		Ogury.init(activity);
	}

	public static VideoInit getInstance(Activity _activity)
	{
		VideoInit.activity = _activity;
		if (VideoInit.videoInit == null)
		{
			VideoInit.videoInit = new VideoInit();
		}
		return VideoInit.videoInit;
	}
}
