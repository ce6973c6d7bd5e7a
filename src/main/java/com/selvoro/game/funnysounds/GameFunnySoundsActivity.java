/*
 * Shows a screen of touchable images where pressing one passes its zero-based position to the
 * sound player, with an optional ad banner and a back button that closes the screen. onCreate
 * wires every numbered image view, then builds the sound player and, unless the package name ends
 * with "AdFree", the ad. In that ad-free case the banner container is hidden and ad stays null, so
 * every lifecycle method checks the ads flag before touching it.
 */
package com.selvoro.game.funnysounds;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

public class GameFunnySoundsActivity extends Activity implements 
	View.OnClickListener, View.OnTouchListener  {
	private boolean ads = true;
	private Ad ad;
	private SoundFX soundFX;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_funnysounds_main);
        
        if (this.getPackageName().endsWith("AdFree"))
        	this.ads = false;
        
        // Set images
    	for (int i = 0; i < 99; i++) {
        	// Items are looked up as ImageViewGameFunnySoundsItem1, Item2 and so on, and the loop
        	// ends at the first name with no id; e.g. Item1 to Item12 get tags 0 to 11.
        	if(this.getResources().getIdentifier("ImageViewGameFunnySoundsItem"+(i+1), "id", getPackageName()) == 0)
        		break;
        	ImageView imageView = (ImageView)findViewById(getResources().getIdentifier("ImageViewGameFunnySoundsItem"+(i+1), "id", getPackageName()));
        	// This index is what onTouch casts back to Integer and hands to the sound player.
        	imageView.setTag(new Integer(i));
        	imageView.setOnTouchListener(this);
        }
    	
    	// Init SoundFX
    	this.soundFX = new SoundFX(this);
    	
    	// Init Ad
    	if (this.ads)
    		this.ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutGameFunnySoundsMainAd));
    	else
    		findViewById(R.id.LinearLayoutGameFunnySoundsMainAd).setVisibility(View.GONE);
    	
    	// Set OnClickListener
    	findViewById(R.id.ImageViewGameFunnySoundsBack).setOnClickListener(this);
	}
	
    /**
     * onStart - activity visible
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.ads)
        	this.ad.start(500);
    }

    /**
     * onStop - activity not visible
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Sounds are stopped whenever the screen is hidden, not only when it is destroyed.
        this.soundFX.stopAll();
    	if (this.ads)
    		this.ad.stop();
    }

    /**
     * onDestroy - activity destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.soundFX.destroy();
    	if (this.ads)
    		this.ad.destroy(true);
    }
    
    /** 
     * onClick of the back view
     */
	public void onClick(View v) {
		this.finish();
	}

	/**
	 * onTouch to play sounds
     */
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down event plays, so a held or dragged finger sounds once; returning true
		// consumes the rest of the gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			this.soundFX.play((Integer)v.getTag());
		return true;
	}
}
