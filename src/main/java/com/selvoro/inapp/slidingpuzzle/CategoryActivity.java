/*
 * Shows the menu of sliding-puzzle categories. Category views come from two sources: numbered
 * ImageViews in the layout, and one view built per image in the assets folder
 * slidingpuzzle/categories. The asset views are built on a background thread and attached through
 * a Handler on the UI thread. Any category click starts VideoAd with SlidingPuzzleActivity as its
 * target and the category number read from the view's tag. The banner ad and two AppSpot slots are
 * started and stopped with the activity lifecycle.
 */
package com.selvoro.inapp.slidingpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CategoryActivity extends Activity implements View.OnClickListener {
	
	private static final String PATH_CATEGORIES = "categories";
	
	/**
	 * Two promotion slots, bound to ImageViewInAppSlidingPuzzleAppSpot1 and 2 with the keys
	 * InAppSlidingPuzzle1 and 2.
	 */
	private AppSpot[] appSpots = new AppSpot[2];
	private Ad ad;
	/**
	 * Created during construction on the UI thread, so Runnables posted from the loader thread run
	 * there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_slidingpuzzle_category);
		
		int id;
		// Looks up ImageViewInAppSlidingPuzzleCategory1, 2 and so on, stopping at the first
		// missing id or after 98. onClick parses each view's tag as a number, so every such layout
		// view needs a numeric tag.
		for (int i = 1; i < 99; i++) {
			id = getResources().getIdentifier("ImageViewInAppSlidingPuzzleCategory" + i, "id", this.getPackageName());
			if (id == 0) {
				break;
			}
			findViewById(id).setOnClickListener(this);
		}
		for (int i = 0; i < appSpots.length; i++) {
			appSpots[i] = new AppSpot(this, (ImageView) findViewById(getResources().getIdentifier("ImageViewInAppSlidingPuzzleAppSpot" + (i + 1), "id", this.getPackageName())), "InAppSlidingPuzzle" + (i + 1));
		}
		
		findViewById(R.id.ImageViewInAppSlidingPuzzleFacebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The user parameters are appended as the query of the redirect URL.
				intent.setData(Uri.parse("https://ads.example/android/ad/facebook/redirect.pl?"
						+ UserInfos.UserParams(CategoryActivity.this).toString()));
				startActivity(intent);
			}
		});
		
		setCategories();
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppSlidingPuzzleAd));
		
		//Keep the screen always on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Change the hardware volume buttons to control the audio volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		// The ad block and the AppSpots appear only when MyApplication.Ads is set. The banner ad
		// is started either way, and onStop stops the spots either way.
		if (MyApplication.Ads) {
			findViewById(R.id.LinearLayoutInAppSlidingPuzzleAdBlock).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.LinearLayoutInAppSlidingPuzzleAdBlock).setVisibility(View.GONE);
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
	
	private void setCategories() {
		new Thread(new Runnable() {
			public void run() {
				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutInAppSlidingPuzzleCategories);
				
				String[] categories;
				try {
					categories = getAssets().list("slidingpuzzle" + File.separator + PATH_CATEGORIES);
				} catch (IOException e) {
					// An unreadable asset folder counts as empty, so no category views are added.
					categories = new String[0];
				}
				if (categories.length != 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inScaled false, the decode keeps the asset's stored pixel size.
					options.inScaled = false;
					options.inDensity = 160;
					options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
					
					// Two dp, rounded to pixels: at density 3.0 it gives (int) 6.5, which is 6.
					final int margin = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
					
					for (final String category : categories) {
						// Views are built on the loader thread but attached only through
						// handler.post, because the view tree may be changed only on the UI
						// thread.
						final ImageView imageView = new ImageView(getApplicationContext());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.bottomMargin = margin;
						imageView.setLayoutParams(params);
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// The file name must contain an underscore. For "cat_12.png", the second
						// part "12.png" is reduced to the digits "12"; a name without an
						// underscore throws here and ends the loader thread.
						imageView.setTag(category.split("\\_")[1].replaceAll("[^0-9]", ""));
						imageView.setOnClickListener(CategoryActivity.this);
						imageView.setBackgroundResource(R.drawable.inapp_slidingpuzzle_category_background);
						// If the decode fails, the view is still added, showing only its
						// background.
						try (InputStream in = getAssets().open("slidingpuzzle" + File.separator + PATH_CATEGORIES + File.separator + category)) {
							imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
						} catch (IOException e) {
						}
						handler.post(new Runnable() {
							public void run() {
								linearLayout.addView(imageView);
							}
						});
					}
				}
			}
		}).start();
	}

	public void onClick(View v) {
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", SlidingPuzzleActivity.class.getName());
		// The tag is parsed back to a number, so a non-numeric tag throws here.
		intent.putExtra("ExtraCategory", Integer.valueOf(v.getTag().toString()));
		startActivity(intent);
	}
}
