/*
 * Shows the memory game's start screen, where each category button sends the player through a
 * video ad to the memory game with that button's grid size and category. The ad view and two app
 * spots are created in onCreate, started in onStart, and paused, stopped or destroyed in the
 * matching lifecycle callbacks. The ad block and app spots are shown and started only when the
 * application-wide Ads flag is set.
 */
package com.selvoro.inapp.memory;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;

/**
 * The start screen with the button to begin a game of memory.
 * 
 */
public class StartActivity extends Activity implements OnClickListener {

	private AppSpot[] appSpots = new AppSpot[2];
	private Ad ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inapp_memory_start);

		int i, id;

		// creating category buttons, looked up by name until one is missing

		for (i = 1; i < 99; i++) {
			// Ids ImageViewInAppMemoryCategory1, 2 and so on are tried in turn, and the first name
			// with no id (getIdentifier returns 0) ends the scan, so the buttons must be numbered
			// without gaps.
			id = getResources().getIdentifier("ImageViewInAppMemoryCategory" + i, "id", getPackageName());
			if (id == 0)
				break;
			findViewById(id).setOnClickListener(this);
		}

		for (i = 0; i < appSpots.length; i++) {
			// App spot i is bound to view ImageViewInAppMemoryAppSpot(i+1) under the name
			// InAppMemory(i+1).
			appSpots[i] = new AppSpot(this, (ImageView) findViewById(getResources().getIdentifier("ImageViewInAppMemoryAppSpot" + (i + 1), "id", getPackageName())), "InAppMemory" + (i + 1));
		}

		findViewById(R.id.ImageViewInAppMemoryFacebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the redirect address with the user parameters appended as its query
				// string, in whichever app handles viewing it.
				intent.setData(Uri.parse("https://ads.example/android/ad/facebook/redirect.pl?" + UserInfos.UserParams(StartActivity.this).toString()));
				startActivity(intent);
			}
		});

		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppMemoryAd));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		
		if (MyApplication.Ads) {
			findViewById(R.id.LinearLayoutInAppMemoryAdBlock).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.LinearLayoutInAppMemoryAdBlock).setVisibility(View.GONE);
		}

		if (MyApplication.Ads) {
			for (AppSpot appSpot : appSpots) {
				appSpot.start(500);
			}
		}

		ad.start(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ad.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ad.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		// App spots are stopped here even when Ads was off and they were never started.
		for (AppSpot appSpot : appSpots) {
			appSpot.stop();
		}
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	}

	@Override
	public void onClick(View v) {

		// The tag holds rows, columns and category separated by commas; for example "4,5,2" asks
		// for a 4-row, 5-column game of category 2. VideoAd is given MemoryActivity's class name
		// as its target along with these numbers as extras.
		String[] tag = v.getTag().toString().split(",");

		Intent myIntent = new Intent(this, VideoAd.class);
		myIntent.putExtra("ExtraActivityTarget", MemoryActivity.class.getName());
		myIntent.putExtra("ExtraCountFieldsRow", Integer.valueOf(tag[0]));
		myIntent.putExtra("ExtraCountFieldsColumn", Integer.valueOf(tag[1]));
		myIntent.putExtra("ExtraCategory", Integer.valueOf(tag[2]));
		startActivity(myIntent);
	}

}
