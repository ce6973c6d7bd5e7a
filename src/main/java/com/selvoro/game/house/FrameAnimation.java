/*
 * Indexes at construction the drawable ids named game_house_<animal>_<anim>_<slide>, grouped per
 * animal and per animation, and plays one animation into an ImageView by decoding one frame every
 * 150 ms. A Timer thread only posts to a Handler created in the constructor, so decoding and
 * setImageBitmap run on the constructing thread. play calls stop first, so one instance runs one
 * animation at a time. Animal 0 plays once and then calls the OnFinished listener, which must be
 * set before it is played; other animals loop until stop.
 */
package com.selvoro.game.house;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Frame Animation
 * 
 */
public class FrameAnimation {
	/**
	 * Indexed as [animal][anim][slide] giving a drawable resource id; filled once by loadResource
	 * and read-only afterwards.
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> imagePool;
	private BitmapFactory.Options bitmapFactoryOptions;
	private Context context;
	private Timer timer;
	private OnFinished onFinished;
	private Handler handler;
	private ImageView imageView;
	
    /**
     * Constructor
     */
    FrameAnimation(Context context) {
    	this.imagePool = new ArrayList<ArrayList<ArrayList<Integer>>>();
    	this.handler = new Handler();
    	this.context = context;
    	this.bitmapFactoryOptions = new BitmapFactory.Options();
    	// Frames are decoded at their resource pixel size, with no density scaling, at two bytes
    	// per pixel.
    	this.bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    	this.bitmapFactoryOptions.inScaled = false;

    	// Load Ressources
    	this.loadResource();
    }
    
    /**
     * Load resource
     */
    private void loadResource(){
    	// Probing stops at the first animal whose animation 0 has no frame 0, and within an animal
    	// at the first animation without frame 0, so numbering must run from 0 without gaps.
    	for (int animal = 0; animal < 999; animal++) {
    		// Alle Tiere
        	if (this.getPrefixZeros(animal, 0) == 0)
        		break;

        	ArrayList<ArrayList<Integer>> imagePoolAnims = new ArrayList<ArrayList<Integer>>();
        	
        	// Alle Animationen
        	for (int anim = 0; anim < 999; anim++) {
            	int prefixZeros = this.getPrefixZeros(animal, anim);
            	if (prefixZeros == 0)
            		break;
            	
            	ArrayList<Integer> imagePoolSlides = new ArrayList<Integer>();
            	
            	// Alle Bilder
            	for (int slide = 0; slide < 999; slide++) {
            		// Slides are zero-padded to the width found for slide 0; e.g. width 2 gives
            		// game_house_3_1_00, then _01, and the first missing slide ends that
            		// animation.
            		int resId = this.context.getResources().getIdentifier("game_house_" + animal + "_" + anim + "_" + String.format("%0" + prefixZeros + "d", slide), "drawable", this.context.getPackageName());
            		if (resId > 0) {
            			imagePoolSlides.add(resId);
            		} else
            			break;
            	}
            	
            	if (imagePoolSlides.size() > 0)
            		imagePoolAnims.add(anim, imagePoolSlides);
        	}
        	
        	if (imagePoolAnims.size() > 0)
        		this.imagePool.add(animal, imagePoolAnims);
    	}
    }
    
    // Number of digits in the slide index of the first frame, 0 if none found
    private int getPrefixZeros(int animal, int anim) {
    	int prefixZeros = 0;
    	// Tries widths 1 to 3 for slide 0, e.g. game_house_2_0_0, then game_house_2_0_00, then
    	// game_house_2_0_000, and returns the first width that resolves.
    	for (int i = 1; i < 4; i++) {
        	int resId = this.context.getResources().getIdentifier("game_house_" + animal + "_" + anim + "_" + String.format("%0" + (i) + "d", 0), "drawable", this.context.getPackageName());
        	if (resId > 0) {
        		prefixZeros = i;
        		break;
        	}
    	}
    	
    	return prefixZeros;
    }
    
    /**
     * Play animation with animal number (ObjectID)
     */
    public void play(final int animal, int anim, final ImageView imageView){
    	// return if imagePool was not initialised!
    	if (this.imagePool.size() == 0 ||
    		this.imagePool.get(animal).size() == 0 ||
    		this.imagePool.get(animal).get(anim).size() == 0)
    		return;
    	
    	this.stop();
    	
    	this.imageView = imageView;
    	
    	// The runnable reads from this list, not directly from imagePool.
    	final ArrayList<Integer> imagePoolAnimation = new ArrayList<Integer>();
    	for(int resId: this.imagePool.get(animal).get(anim))
        	imagePoolAnimation.add(resId);
    	
    	final Runnable runnable = new Runnable() {
    	    private final int sizeAnimation = imagePoolAnimation.size();
    	    private int framePosition = 0;
    	    
    		public void run() {
    			// A position of -1 marks a finished one-shot animation, so any ticks still
    			// arriving change nothing.
    			if (this.framePosition > -1) {
    				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imagePoolAnimation.get(this.framePosition), bitmapFactoryOptions));
    				this.framePosition++;
	        		// After the last frame the position wraps to 0; for animal 0 it becomes -1 and
	        		// completion is reported instead, e.g. with 4 frames it shows 0, 1, 2, 3 and
	        		// then finishes.
	        		if (this.framePosition >= this.sizeAnimation) {
	        			this.framePosition = 0;
	        			if (animal == 0) {
	        				this.framePosition = -1;
	        				onFinished.onFinish();
	        			}
	        		}
	        	}
    		}
    	};
    	this.timer = new Timer();
    	// First tick fires at once, then every 150 ms on the timer thread; it only posts, leaving
    	// the view update to the handler's thread.
    	this.timer.schedule(new TimerTask () {
	        public void run() {
	        	handler.post(runnable);
	        }
	    }, 0, 150);
    }
    
    /**
     * Stop animation
     */
    public void stop(){
    	if (this.timer != null)
    		this.timer.cancel();
    	// Clears the view from the previous play, before play stores the new target.
    	if (this.imageView != null)
    		this.imageView.setImageBitmap(null);
    }
    
    /**
     * Number of animations for this animal; animal must be an index already in the pool.
     */
    public int getAnimalLength(int animal) {
    	return this.imagePool.get(animal).size();
    }    
    
    public int length(){
    	return this.imagePool.size();
    }
    
    public void setOnFinished(OnFinished onFinished){
    	this.onFinished = onFinished;
    }
    
    /**
     * Interface OnFinished
     */
    protected interface OnFinished {
    	abstract void onFinish();
    }
}
