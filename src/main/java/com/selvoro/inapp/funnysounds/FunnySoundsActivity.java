/*
 * Shows a screen of sound buttons that play clips when touched, over a background image and with
 * an ad banner. onCreate collects the button views by their numbered ids into a list, then loads
 * clips into SoundFX on a worker thread; each load callback reveals the matching button by posting
 * to the UI handler. A touch plays the clip whose index is the view's tag and opens a VideoAd
 * activity, while the lifecycle methods forward to analytics, the ad and SoundFX.
 */
package com.selvoro.inapp.funnysounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FunnySoundsActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
    public static final String ASSETS_PATH = "funnysounds";
	
	private SoundFX soundFX;
	private ArrayList<View> views = new ArrayList<View>();
	private Handler handler = new Handler();
	private Ad ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_funnysounds_main1);
        setBackground();
        // find all views and prepare a pool
        for (int i = 0; i < 99; i++) {
            // Ids are looked up by name from ImageViewInAppFunnySoundsItem1 upward, and the first
            // missing name (id 0) ends the pool, so list index i holds item i+1 and pairs with
            // clip index i.
            int resourceId = getResources().getIdentifier("ImageViewInAppFunnySoundsItem"+(i+1), "id", getPackageName());
            if (resourceId == 0) break;
            views.add(i, findViewById(resourceId));
        }
        // create new in-app sound object
        soundFX = new SoundFX(this);
        soundFX.setOnSoundFXListener(new SoundFX.OnSoundFXListener() {
			
			@Override
			public void onLoaded(final int position) {
				// show views (buttons) if sounds are loaded
				final View view = views.get(position);
				// onLoaded runs on the loader thread, so visibility is changed through the
				// handler; the touch listener is attached here, so a button responds only once its
				// clip has been queued.
				view.setOnTouchListener(FunnySoundsActivity.this);
	            handler.post(new Runnable() {
	                public void run () {
	                	view.setVisibility(View.VISIBLE);
	                }
	            });
			}
		});
        // add sounds to soundpool in a background thread
        new Thread(new Runnable() {
			public void run () {
				soundFX.loadResource(FunnySoundsActivity.this);
			}
		}).start();
        // add ad banner
        ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutInAppFunnySoundsMainAd));
        // set onClick
        findViewById(R.id.ImageViewInAppFunnySoundsBack).setOnClickListener(this);
        // set additional settings to the window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The hardware volume keys then adjust the music stream that SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.activityStart(this);
        ad.start(0L);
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
        // onStop only silences the playing streams; the pool itself is released in onDestroy.
        soundFX.stopAll();
        ad.stop();
    }
    
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        soundFX.destroy();
        ad.destroy(false);
    }
    
    private void setBackground() {
    	ImageView background = (ImageView)findViewById(R.id.ImageViewInAppFunnySoundsBackground);
        // set options
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inScaled = false;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	// decode stream and apply image to view
        try {
        	String pathAndFilename = ASSETS_PATH + File.separator + "background.jpg";
			// RGB_565 and no density scaling keep the decoded background small; if the asset
			// cannot be opened, the empty catch leaves the view unchanged.
			background.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(pathAndFilename), null, options));
		} catch (IOException e) {}
    }
    
    // setup click event for ImageView
	@Override
	public void onClick(View item) {
		finish();
	} 
    
	// setup touch event for sound ImageView
	@Override
	public boolean onTouch(View item, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The tag must parse as an int. It is the clip index, and play ignores any index at or
			// past the loaded count.
			soundFX.play(Integer.valueOf(item.getTag().toString()));
			// Once per tap, with the sound.
			Intent intent = new Intent(this, VideoAd.class);
			intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
			startActivity(intent);
		}
		return true;
	}
	
}
