package com.selvoro.talking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

/**
 * Settings: listening time, microphone sensitivity, vibration and volume, saved in the default
 * preferences that MainActivity reads on resume.
 */
public class UserPreferencesActivity extends PreferenceActivity
	{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// This call is deprecated on PreferenceActivity, hence the suppression; values land in the
		// default shared preferences.
		addPreferencesFromResource(R.xml.preferences);
		}
	}
