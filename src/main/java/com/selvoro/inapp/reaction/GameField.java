package com.selvoro.inapp.reaction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * GameField
 * Game fields of the reaction.
 * Is a simple container for ImageView, controls all state of status
 * having a play and game over animations.
 */
class GameField {

	/** Statuses of field */
	public static final int
			STATUS_FREE = 0,
			STATUS_WHITE = 1,
			STATUS_BLACK = 2;
	
	/** Field animations */
	public static final int
			ANIMATION_START = 0,
			ANIMATION_ERROR = 1;
	
	private ImageView imageView;
	private String imagePool[] = new String[2];
    private Animation animation[] = new Animation[2];
    private BitmapFactory.Options bitmapFactoryOptions;
    
    private int status;	
	
	/**
	 * Constructor
	 * @param imageView is a link to the field
	 * @param imageWhite is a file name of white object.
	 * @param imageBlack is a file name of black object.
	 */
	protected GameField(ImageView imageView, String imageWhite, String imageBlack) {
		this.imageView = imageView;
		
    	// The pool holds only white and black images, so a status is shifted down by one to index
    	// it: white 1 goes to slot 0, black 2 to slot 1.
    	this.imagePool[STATUS_WHITE - 1] = imageWhite;
        this.imagePool[STATUS_BLACK - 1] = imageBlack;
		
        /** Field animation */
        this.animation[ANIMATION_START] = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.inapp_reaction_start);
        this.animation[ANIMATION_ERROR] = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.inapp_reaction_error);
                
        /** Creating BitmapFactory options */
        bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inScaled = false; /** Do not use internal resolution scale */
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565; /** Decreasing in 2 times memory size of image in cache */

        /** set default status of field */
        this.status = STATUS_FREE;
	}
	
	/**
	 * The argument indexes the animation array directly, so only ANIMATION_START or
	 * ANIMATION_ERROR are valid; any other value throws ArrayIndexOutOfBoundsException.
	 */
	protected void startAnimation(int playAnimation) { this.imageView.startAnimation(this.animation[playAnimation]); }
	
	/**
	 * setImage() is a simple void to
	 * decode stream from APK file using bitmap options
	 * to store scaled bitmap in RAM cache, and set it to image view.
	 * @param image is an asset path of the image.
	 */
	private void setImage(String image) {
		// A missing or unreadable asset is swallowed here, and the view keeps whatever image it
		// showed before.
		try (InputStream in = this.imageView.getContext().getAssets().open(image)) {
			this.imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, this.bitmapFactoryOptions));
		} catch (IOException e) {}
	}
	
    /**
     * The status is stored before the switch, so a value outside the three constants is still kept
     * while the image stays unchanged.
     */
    protected void setStatus(int status) { 
    	this.status = status;
    	switch (this.status) {
    	case STATUS_FREE:
    		setImage("reaction" + File.separator + "clear.png");
    		break;
    	case STATUS_WHITE:
    		setImage(this.imagePool[STATUS_WHITE - 1]);
    		break;
    	case STATUS_BLACK:
    		setImage(this.imagePool[STATUS_BLACK - 1]);
    		break;
    	}
    }
        
    protected int getStatus() { return this.status; }
    
    protected boolean isStatus(int status) { return this.status == status; }
    
    /**
     * Reset goes through setStatus so that the clear image is shown along with the free status.
     */
    protected void reset() { setStatus(STATUS_FREE); }
 
}
