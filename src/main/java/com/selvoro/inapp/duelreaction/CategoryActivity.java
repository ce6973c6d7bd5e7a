/*
 * Shows the category picker for the duel reaction game. onCreate wires every
 * ImageViewInAppDuelReactionCategoryN view and two app-spot images. It then fills the category
 * strip on a worker thread from images under the duelreaction/categories assets, posting each view
 * back through the handler. Tapping a category opens VideoAd with DuelReactionActivity as its
 * target and the category level as an extra. Lifecycle callbacks pair analytics, app spots and the
 * Ad, and MyApplication.Ads controls whether the ad block and app spots are shown.
 */
package com.selvoro.inapp.duelreaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class CategoryActivity extends Activity implements View.OnClickListener {
	private static final String PATH_CATEGORIES = "categories";
	private Ad ad;
	/**
	 * One slot for each of the ImageViewInAppDuelReactionAppSpot1 and AppSpot2 views.
	 */
	private AppSpot[] appSpots = new AppSpot[2];
	/**
	 * Created during field initialization on the thread that builds the activity, so posted
	 * runnables run on that thread's looper.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_duelreaction_category); 
				
		setBackground();		
		
		int i;
		// Scans Category1, Category2 and so on, and stops at the first name getIdentifier cannot
		// resolve (it returns 0), checking at most 98 names.
		for (i=1; i < 99; i++){
			int id = getResources().getIdentifier("ImageViewInAppDuelReactionCategory" + i, "id", getPackageName());
			if(id == 0){
				break;
			}
			findViewById(id).setOnClickListener(this);
		}
		
		for (i=0; i<appSpots.length; i++){
			// Each spot gets the key "InAppDuelReaction1" or "InAppDuelReaction2", matching its
			// view number.
			appSpots[i] = new AppSpot(this, 
					(ImageView) findViewById(getResources().getIdentifier("ImageViewInAppDuelReactionAppSpot" + (i+1), "id", getPackageName())),
					"InAppDuelReaction" + (i+1));
		}
		
		findViewById(R.id.ImageViewInAppDuelReactionFacebook).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {				
				Intent i = new Intent(Intent.ACTION_VIEW);
	        	// The user parameters are appended as the query string of the opened address.
	        	i.setData(Uri.parse("https://redirect.example/android/ad/facebook/redirect.pl?" + UserInfos.UserParams(CategoryActivity.this).toString()));
	        	startActivity(i);				
			}			
		});
		
		setCategories();
		
		ad = new Ad(CategoryActivity.this, (LinearLayout)findViewById(R.id.LinearLayoutInAppDuelReactionAd));		

		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStart(){
		super.onStart();

		GoogleAnalytics.activityStart(this);
		
		if(MyApplication.Ads){
			findViewById(R.id.LinearLayoutInAppDuelReactionAdBlock).setVisibility(LinearLayout.VISIBLE);			
		} else {
			findViewById(R.id.LinearLayoutInAppDuelReactionAdBlock).setVisibility(LinearLayout.GONE);
		}
		
		// App spots start with a 500 argument only when ads are on, while onStop stops every spot
		// either way.
		if(MyApplication.Ads)
			for (AppSpot appSpot: appSpots) {
				appSpot.start(500);
			}

		ad.start(0);		
	}

	@Override
	protected void onResume(){
		super.onResume();
		ad.resume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		ad.pause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();

		GoogleAnalytics.activityStop(this);

		for (AppSpot appSpot : appSpots) {
			appSpot.stop();
		}		
		ad.stop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ad.destroy(false);
	}	
	
	private void setCategories(){
		Thread threadSetCategories = new Thread(new Runnable() {
			@Override
			public void run() {
				final LinearLayout linearLayoutParent = (LinearLayout)findViewById(R.id.LinearLayoutInAppDuelReactionCategories);
				String[] categories;
				
				try {
					// Lists the file names in duelreaction/categories; an IOException leaves the
					// array empty, so no views are added.
					categories = getAssets().list("duelreaction" + File.separator + PATH_CATEGORIES);

				} catch (IOException e) {
					categories = new String[0];
				}
				
				if(categories.length != 0){
					BitmapFactory.Options options= new BitmapFactory.Options();
		    		options.inScaled = false;
		    		options.inDensity = 160;
		    		options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		    		
		    		for (final String category : categories) {
						// The level is the second underscore-separated field of the name without
						// its extension: "cat_3.png" gives 3.
						int level = Integer.valueOf(category.substring(0, category.lastIndexOf(".")).split("_")[1]);
						
						final ImageView imageView = new ImageView(getApplicationContext());
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// This Integer tag is read back in onClick as the level.
						imageView.setTag(level);
						imageView.setBackgroundResource(R.drawable.inapp_duelreaction_background_category);
						imageView.setOnClickListener(CategoryActivity.this);
						
						try {
							// A failed open leaves the view without an image, but the view is
							// still added.
							imageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("duelreaction" + File.separator + PATH_CATEGORIES + File.separator + category), null, options));																							
						} catch (IOException e) {}
						
						// Views are built off the main thread but attached only through the
						// handler, because addView must run on the UI thread.
						handler.post(new Runnable(){
							@Override
							public void run() {
								linearLayoutParent.addView(imageView);									
							}							
						});
					}
				}				
				
			}
		});
		threadSetCategories.start();		
	}
	
	private void setBackground(){		
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;
		// RGB_565 uses two bytes per pixel instead of four for this full-screen image.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;;
		
		try {
			((ImageView) findViewById(R.id.ImageViewInAppDuelReactionBackground)).setImageBitmap(BitmapFactory.decodeStream(getAssets().open("duelreaction" + File.separator + "background_category.jpg"), null, bitmapOptions));																			
		} catch (IOException e) {}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", DuelReactionActivity.class.getName());
		// Going through toString lets this accept both Integer and String tags.
		intent.putExtra("ExtraLevel", Integer.valueOf(view.getTag().toString()));
		startActivity(intent);
	}
	
}
