/*
 * Loads sounds into a single-stream SoundPool at construction and plays them by type: a
 * white-touch sound, a black-touch sound, a start sound and per-animal launch sounds. Launch
 * sounds are the raw resources game_house_launch_<animal>_<anim>, probed from 0 upwards;
 * launch_0_0 becomes the start sound instead of a list entry. Only the stream id of the latest
 * play is kept, and stop acts on that one. release frees the pool.
 */
package com.selvoro.game.house;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;

/**
 * Sound effects from animals
 * 
 */
public class SoundFX {
	/**
	 * Indexed as [animal][anim] giving a SoundPool sound id; for animal 0, index 0 holds
	 * launch_0_1 because launch_0_0 is held in soundStart.
	 */
	private ArrayList<ArrayList<Integer>> soundAnimalPool = new ArrayList<ArrayList<Integer>>();
	private SoundPool soundPool;
	private Context context;

	public static final int LAUNCH = 0;
	public static final int WHITE = 1;
	public static final int BLACK = 2;
	public static final int START = 3;
	
	private int soundWhite;
	private int soundBlack;
	/**
	 * Stream id returned by the last play call, the one stop acts on.
	 */
	private int soundPlay;
	private int soundStart;
	
    SoundFX(Context context) {
    	this.context = context;    
        
        // At most one stream sounds at a time, so starting a new sound cuts off the one already
        // playing.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

    	// Load Ressources
    	loadResource();
	}
    
    /**
     * Load resource
     */
    private void loadResource(){
    	/* white and black */
        this.soundWhite	= this.soundPool.load(this.context, R.raw.game_house_touch_white, 1);
        this.soundBlack	= this.soundPool.load(this.context, R.raw.game_house_touch_black, 1);

        /* animals */
    	for (int animal = 0; animal < 999; animal++) {
        	int resId = this.context.getResources().getIdentifier("game_house_launch_" + animal + "_0", "raw", this.context.getPackageName());
        	// Animals are probed from 0, and the loop ends at the first animal without an _0 file.
        	if (resId == 0)
        		break;
        	
        	ArrayList<Integer> soundAnimal = new ArrayList<Integer>();

        	for (int anim = 0; anim < 999; anim++) {
        		resId = this.context.getResources().getIdentifier("game_house_launch_" + animal + "_" + anim, "raw", this.context.getPackageName());
        		if (resId <= 0)
        			break;
        		else
        			if (animal == 0 && anim == 0) {
        				this.soundStart = this.soundPool.load(this.context, resId, 1);
        			} else {
        				soundAnimal.add(this.soundPool.load(this.context, resId, 1));
        			}	
        	}
        	// An animal whose only sound is the start sound gets no list entry.
        	if (soundAnimal.size() > 0)
            	this.soundAnimalPool.add(animal, soundAnimal);
    	}
    }
    
    /**
     * Play sound
     * @param type (LAUNCH, WHITE, BLACK, START)
     * @param animal
     * @param anim
     */
    public void play(int type, int animal, int anim) {
    	int sound;
    	
    	// Find sound
    	switch (type) {
			case LAUNCH:
				// Get the given animation of the animal in the pool
				sound = this.soundAnimalPool.get(animal).get(anim); 
				break;
			case WHITE:
	        	sound = this.soundWhite;
				break;
			case START:
	        	sound = this.soundStart;
				break;
			case BLACK:
	        	sound = this.soundBlack;
				break;
			// Unknown types give -1, which fails the positive-id check, so nothing plays.
			default:
				sound = -1;
    	}
    	
    	// Play sound
    	if (sound > 0)
    		this.soundPlay = this.soundPool.play(sound, 1, 1, 1, 0, 1f);
    }
    
    /**
     * Stop the sound
     */
    public void stop() {
    	// Affects only the stream started by the most recent play.
    	this.soundPool.stop(this.soundPlay);
    }
    
    /**
     * Release the sound
     */
    public void release() {
    	this.soundPool.release();
    }

    /**
     * Number of launch sounds for this animal, which callers use as the bound for a random anim
     * index.
     */
    public int getAnimalLength(int animal) {
    	return this.soundAnimalPool.get(animal).size();
    }
}
