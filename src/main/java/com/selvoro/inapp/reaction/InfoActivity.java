/*
 * Shows an information screen whose background picture is decoded from an asset, and closes itself
 * when that picture is tapped. onCreate inflates the layout, loads the image and then installs the
 * click listener on the same view. onStart and onStop report the visible period to the analytics
 * helper as a matching pair.
 */
package com.selvoro.inapp.reaction;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.api.GoogleAnalytics;

import java.io.File;
import java.io.IOException;

/**
 * 
 * InfoActivity
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_reaction_info);
		
		/** Set background image */
		setBackground();
				
		/** Close activity by click at background */
		findViewById(R.id.ImageViewInAppReactionBackground).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
	}	
	
	/**
	 * The picture is decoded once, when the screen is created.
	 */
	private void setBackground() {
		ImageView imageViewBackground = (ImageView) findViewById(R.id.ImageViewInAppReactionBackground);
		
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inScaled = false; /** Do not use internal resolution scale */
        // RGB_565 has no alpha channel, and inScaled false keeps the bitmap at the file's own
        // pixel size on any screen density. If the asset cannot be opened, the IOException is
        // swallowed and the view keeps whatever image the layout gave it.
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565; /** Decreasing in 2 times memory size of image in cache */
        
        /** Set background image */
        try { imageViewBackground.setImageBitmap(BitmapFactory.decodeStream(
        		getAssets().open("reaction" + File.separator + "background_info.jpg"), null, bitmapFactoryOptions));
		} catch (IOException e) {}
	}
		
}
