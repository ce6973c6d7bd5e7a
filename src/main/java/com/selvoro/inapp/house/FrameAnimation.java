package com.selvoro.inapp.house;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimation {
	
	protected interface OnFinished {
		public void onFinish();
	}
	
	private Context context;
	/**
	 * Indexed as animal, then animation, then frame; each entry is a drawable resource id.
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> imagePool = new ArrayList<ArrayList<ArrayList<Integer>>>();
	private Handler handler = new Handler();
	private Timer timer;
	private ImageView imageView;
	private BitmapFactory.Options options;
	private OnFinished onFinished;
	
	FrameAnimation (Context context) {
		this.context = context;
		// set bitmap factory options
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScaled = false;
		loadResource();
	}

	/**
	 * Loads all resource animation img files
	 */
	private void loadResource() {
        // Resources are named inapp_house_<animal>_<anim>_<frame>, for example inapp_house_2_0_007
        // for frame 7 with three digits.
        for (int animal = 0; animal < 999; animal++) {
        	// frame numbers have 1 to 3 digits, padded with leading zeros
        	int prefix = getPrefixZeros(animal, 0);
        	// An animal exists only if its animation 0 has a frame 0; the first gap ends the scan.
        	if (prefix == 0) break;
        	ArrayList<ArrayList<Integer>> imagePoolAnims = new ArrayList<ArrayList<Integer>>();
        	for (int anim = 0; anim < 999; anim++) {
        		prefix = getPrefixZeros(animal, anim);
        		if (prefix == 0) break;
        		ArrayList<Integer> imagePoolSlides = new ArrayList<Integer>();
        		for (int slide = 0; slide < 999; slide++) {
        			int resID = context.getResources().getIdentifier("inapp_house_"+ animal + "_" + anim + "_" + String.format("%0" + prefix +"d", slide), "drawable", context.getPackageName());
        			if (resID <= 0) break;
        			imagePoolSlides.add(slide, resID);
				}
            	// Passing anim as the index keeps list positions equal to resource numbers, which
            	// only holds while numbers have no gaps.
            	if (imagePoolSlides.size() > 0) imagePoolAnims.add(anim, imagePoolSlides);
			}
        	if (imagePoolAnims.size() > 0) imagePool.add(animal, imagePoolAnims);
        }
	}
	
	/**
	 * Calculates the number of digits used for the frame number in the filename
	 * @param animal
	 * @param anim
	 * @return
	 */
	private int getPrefixZeros(int animal, int anim) {
    	int result = 0;
		// Tries frame 0 as "0", "00" and "000"; the first width found is used for every frame of
		// that animation, and 0 means none found.
		for (int prefix = 1; prefix < 4; prefix++) {
			int resID = context.getResources().getIdentifier("inapp_house_"+ animal + "_" + anim + "_" + String.format("%0" + prefix +"d", 0), "drawable", context.getPackageName());
			if (resID > 0) {
				result = prefix;
				break;
			}
		}
		return result;
	}
    
	/**
	 * Plays the animation image
	 * @param animal
	 * @param anim
	 * @param imageView
	 */
    public void play(final int animal, int anim, final ImageView imageView) {
    	// only start if file(s) are available
    	if (imagePool.size() == 0) return;
    	// Only an empty pool is checked, so an animal or anim past the loaded range throws from
    	// get.
    	if (imagePool.get(animal).size() == 0) return;
    	if (imagePool.get(animal).get(anim).size() == 0) return;
    	// stop if currently running animation
    	stop();
    	this.imageView = imageView;
    	// run animation
    	final int sizeAnimationData = imagePool.get(animal).get(anim).size();
    	// The frame ids are copied so the timer reads a list that stays the same for this run.
    	final ArrayList<Integer> imagePoolAnimation = new ArrayList<Integer>();
    	for (int item:imagePool.get(animal).get(anim)) {
    		imagePoolAnimation.add(item);
    	}
    	// create runnable that shows the next frame
        final Runnable runnable = new Runnable() {
        	private final int sizeAnimation = sizeAnimationData;
        	private int framePosition = 0;
            public void run() {
                // A position of -1 marks a finished one-shot run; the timer keeps firing but
                // nothing else is drawn.
                if (framePosition > -1) {
                		final Bitmap bm;
                		// set bitmap options and create bitmap instance
                		bm = BitmapFactory.decodeResource(context.getResources(), imagePoolAnimation.get(framePosition), options);
                		// runs in UI thread via handler
                		imageView.setImageBitmap(bm);
                		framePosition++;
                		if (framePosition >= sizeAnimation) {
                    		framePosition = 0;
                    		// animal 0 plays once and reports finish, all others loop endlessly
                    		if (animal == 0 ) {
                    			framePosition = -1;
                    			// onFinished must be set before animal 0 is played, or this call
                    			// throws.
                    			onFinished.onFinish();
                    		}
                		}
                }
            }
        };
    	// schedule animation
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// Timer runs on its own thread, so each frame is handed to the handler to touch
            	// the view on the UI thread.
            	handler.post(runnable);
            }
        }, 0L, 150L);
    }
    
    /**
     * Stops existing animation
     */
    public void stop() {
    	if (timer != null) timer.cancel();
    	if (imageView != null) imageView.setImageBitmap(null);
    }
    
    /**
     * Returns number of animations of the given animal
     * @param animal
     * @return
     */
    public int getAnimalLength (int animal) {
    	// Returns 1 for an unknown animal so callers picking a random animation still get a valid
    	// range.
    	if (animal >= imagePool.size()) return 1;
    	return imagePool.get(animal).size();
    }
    
    /**
     * Returns number of animals in imagePool
     * @return
     */
    public int length () {
    	return imagePool.size();
    }

    /**
     * Sets onFinished listener
     * @param onFinished
     */
    public void setOnFinished (OnFinished onFinished) {
    	this.onFinished = onFinished;
    }
	
}
