/*
 * Builds the category picker for the matching game. It wires up the category views from the layout
 * and the promo spots, then fills a list from image files in the assets folder on a background
 * thread. Each category image carries a tag that onClick splits into category, row count and
 * column count, and these go to VideoAd with MatchSimilarActivity as its target. The lifecycle
 * methods start, resume, pause, stop and destroy the ad in step with the activity.
 */
package com.selvoro.inapp.matchsimilar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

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
	
	private final static String PATH_CATEGORIES = "categories";
	
	private Handler handler = new Handler();
	private AppSpot[] appSpots = new AppSpot[2];
	private Ad ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.inapp_matchsimilar_category);
    	
    	int id;
    	// Looks up ImageViewInAppMatchSimilarCategory1, 2, ... by name and stops at the first id
    	// that does not exist, so the layout needs consecutive numbering; a gap hides all later
    	// views.
    	for (int i=1; i<99; i++) {
    		id = this.getResources().getIdentifier(
    			"ImageViewInAppMatchSimilarCategory" +  i,
    			"id",
    			this.getPackageName()
        	);
        	
        	if (id == 0) {
        		break;
        	}
        	
        	findViewById(id).setOnClickListener(this);
    	}
    	
    	// Each spot is bound to the view ImageViewInAppMatchSimilarAppSpotN with key
    	// InAppMatchSimilarN, N counting from 1.
    	for (int i=0; i<this.appSpots.length; i++) {
    		this.appSpots[i] = new AppSpot(
				this,
				(ImageView)this.findViewById(
					this.getResources().getIdentifier(
						"ImageViewInAppMatchSimilarAppSpot" + (i+1),
						"id",
						this.getPackageName()
		        	)
				),
				"InAppMatchSimilar" + (i+1)
			);
    	}
    	
    	this.findViewById(R.id.ImageViewInAppMatchSimilarFacebook)
    		.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View sender) {
    			// Opens the redirect address in a browser, with the user parameters from UserInfos
    			// appended as its query.
    			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(
						"https://ads.example/android/ad/facebook/redirect.pl?" +
						UserInfos.UserParams(CategoryActivity.this).toString()
					)
				);
				CategoryActivity.this.startActivity(intent);
    		}
    	});
    	
    	this.setCategories();
    	this.ad = new Ad(
			this,
			(LinearLayout)this.findViewById(R.id.LinearLayoutInAppMatchSimilarAd)
		);
    	this.getWindow().addFlags(
    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    	);
    	this.setVolumeControlStream(
    		AudioManager.STREAM_MUSIC
    	);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalytics.activityStart(this);
		
		// The ad block is shown and the spots are started only when MyApplication.Ads is set, but
		// the main ad is started in either case.
		if (MyApplication.Ads) {
			findViewById(R.id.LinearLayoutInAppMatchSimilarAdBlock).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.LinearLayoutInAppMatchSimilarAdBlock).setVisibility(View.GONE);
		}
		
		if (MyApplication.Ads) {
			for (AppSpot appSpot : this.appSpots) {
				appSpot.start(500);
			}
		}
		
		this.ad.start(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.ad.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.ad.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		GoogleAnalytics.activityStop(this);
		
		for (AppSpot appSpot : this.appSpots) {
			appSpot.stop();
		}
		
		this.ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.ad.destroy(false);
	}
	
	private void setCategories() {
		// Decoding the assets happens off the main thread; each finished view is posted through
		// the handler, so addView runs on the thread that created the activity.
		new Thread(new Runnable() {
			
			public void run() {
				final LinearLayout linearLayout = (LinearLayout)CategoryActivity.this.findViewById(R.id.LinearLayoutInAppMatchSimilarCategories);
				String[] files = null;
				
				try {
					files = CategoryActivity.this.getAssets().list("matchsimilar" + File.separator + CategoryActivity.PATH_CATEGORIES);
				} catch (IOException e) {
					// A listing failure is treated like an empty folder: the method returns and no
					// categories are added.
					files = new String[0];
				}

				if (files.length == 0) {
					return;
				}
				
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// With inScaled false, the inDensity and inTargetDensity values do not rescale the
				// pixels; the bitmap keeps the size stored in the file.
				options.inScaled = false;
				options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
				options.inTargetDensity = CategoryActivity.this.getResources().getDisplayMetrics().densityDpi;				
				// Two density-independent pixels, rounded: at density 1.5 this gives 3 + 0.5 =
				// 3.5, truncated to 3 px.
				final int pixelGap = (int) (2 * CategoryActivity.this.getResources().getDisplayMetrics().density + 0.5f);
				
				for (String file : files) {
					final ImageView imageView = new ImageView(CategoryActivity.this.getApplicationContext());
					
					LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT
					);
					layoutParams.bottomMargin = pixelGap;
					
					imageView.setLayoutParams(layoutParams);
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The file name needs a dot and an underscore: for a file named
					// animals_1x4x3.png, cutting at the last dot and splitting on "_" gives the
					// tag 1x4x3.
					imageView.setTag(
						file.substring(
							0,
							file.lastIndexOf(".")
						).split("_")[1]
					);
					imageView.setOnClickListener(CategoryActivity.this);
					imageView.setBackgroundResource(R.drawable.inapp_matchsimilar_category_background);
					
					try (InputStream in = CategoryActivity.this.getAssets().open(
									"matchsimilar" + File.separator + CategoryActivity.PATH_CATEGORIES + File.separator + file
								)) {
						// If the asset cannot be opened or decoded, the view is still added, just
						// without an image.
						imageView.setImageBitmap(
							BitmapFactory.decodeStream(
								in,
								null,
								options
							)
						);
					} catch (IOException e) {}
					
					CategoryActivity.this.handler.post(new Runnable() {
						
						@Override
						public void run() {
							linearLayout.addView(imageView);
						}
					});
				}
			}
		}).start();
	}

	public void onClick(View view) {
		// Splits a tag such as 1x4x3 into category 1, 4 rows and 3 columns. Every view using this
		// listener, including the ones from the layout, must carry a tag in this form.
		String[] tags = view.getTag().toString().split("x");
		Intent intent = new Intent(
			this,
			VideoAd.class
		);
		intent.putExtra(
			"ExtraActivityTarget",
			MatchSimilarActivity.class.getName()
		);
		intent.putExtra(
			"ExtraCategory",
			Integer.valueOf(tags[0])
		);
		intent.putExtra(
			"ExtraCountFieldsRow",
			Integer.valueOf(tags[1])
		);
		intent.putExtra(
			"ExtraCountFieldsColumn",
			Integer.valueOf(tags[2])
		);
		this.startActivity(intent);
	}
}
