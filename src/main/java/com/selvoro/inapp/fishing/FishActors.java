/*
 * Spawns, moves and tracks the things that swim across the sea layout. addActor rolls against the
 * current level's probability row from FishGlobals and, on a hit, builds an Actor that places an
 * ImageView in a random lane and slides it across the screen over DURATION. All live actors sit in
 * one pool shared by spawning, hook collision tests and removal. scanCollisions works out
 * positions from elapsed time, and an actor leaves the pool when killFish is called with its id or
 * when its crossing ends.
 */
package com.selvoro.inapp.fishing;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

public class FishActors {

	public static final int ACTOR_NONE = -1;
	public static final int ACTOR_FISH01 = 0;
	public static final int ACTOR_FISH02 = 1;
	public static final int ACTOR_FISH03 = 2;
	public static final int ACTOR_SHARK = 3;
	public static final int ACTOR_CAN = 4;
	public static final int ACTOR_BOTTLE = 5;
	public static final int ACTOR_PENGUIN = 6;
	public static final int ACTOR_SHOE = 7;
	public static final int ACTOR_BOMB = 8;
	public static final int ACTOR_FROG = 9;
	public static final int ACTOR_HAT = 10;
	public static final int ACTOR_PIG = 11;
	public static final int ACTOR_CAKE = 12;
	
	private static final int DURATION = 7000;
	
	private FrameLayout sea;
	private Context context;
	private Random rnd;
	private int band;
	private int fishId;
	/**
	 * Width-to-height ratio indexed by actor type; with a 100 pixel lane a shark is 178 pixels
	 * wide.
	 */
	private float[] fishRatio = { 1.225f, 1.225f, 1.225f, 1.78f, 0.64f, 0.26f, 0.9f, 1.01f, 0.91f, 1.01f, 1.04f , 1.31f, 1.02f };
	
	private ArrayList<Actor> fishPool = new ArrayList<Actor>();
	
	public FishActors(Context context, FrameLayout parent) {
		this.context = context;
		this.sea = parent;
		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		// The height splits into MAX_BANDS+2 rows with the top two left empty, so a 960 pixel sea
		// with 6 lanes gives 120 pixel lanes. The height is read only once, so the sea must
		// already be laid out when this runs.
		band = sea.getHeight() / (FishGlobals.MAX_BANDS+2);
		fishId = 0;
	}
	
	public void addActor() {
		if (FishGlobals.currentLevel>=FishGlobals.MAX_LEVELS || FishGlobals.paused)
			return;
		// Determine if anything should be added
		float[] probs = FishGlobals.actorLevels.get(FishGlobals.currentLevel);
		int actorSelected = -1;
		// The first slot whose roll passes wins, and later slots are not rolled. For the row
		// {0.30, 0.10, 0, 0, 0, 0.25}, type 0 comes up 0.30 of the time and type 1 0.7 times 0.10
		// = 0.07. Junk comes up 0.63 times 0.25, about 0.16, and nothing spawns about 0.47 of the
		// time.
		for (int a=0; a<probs.length; a++) {
			if (actorSelected==-1 && rnd.nextFloat()<=probs[a])
				actorSelected = a;
		}
		if (actorSelected>-1) {
			fishPool.add(new Actor(fishId, actorSelected, rnd.nextInt(FishGlobals.MAX_BANDS), rnd.nextBoolean()));
			fishId++;
		}
	}
	
	/**
	 * Both arrays are {left, right, top, bottom}, and rectangles whose edges only touch do not
	 * count. Returns {id, type} of the first overlapping actor in pool order, or null.
	 */
	public int[] scanCollisions(float[] hookCoords) {
		int[] rc = null;
		for (int f=0; f<fishPool.size(); f++) {
			Actor actor = fishPool.get(f);
			float[] actorCoords = actor.getCoords();
			if (hookCoords[1]>actorCoords[0] && 
				hookCoords[0]<actorCoords[1] &&
				hookCoords[3]>actorCoords[2] &&
				hookCoords[2]<actorCoords[3])
			{
				rc = new int [] { actor.getId(), actor.getType() };
				break;
			}
		}
		return rc;
	}

	private Actor getFishFromPool(int id) {
		Actor temp = null;
		for (int a=0; a<fishPool.size(); a++) {
			temp = fishPool.get(a);
			if (temp.getId()==id) {
				break;
			}
			temp = null;
		}
		return temp;
	}
	
	/**
	 * Ends the actor with this id, taking it off the screen and out of the pool; an id no longer
	 * in the pool changes nothing.
	 */
	public void killFish(int id) {
		
		for (int a=0; a<fishPool.size(); a++) {
			Actor temp = getFishFromPool(id);
			if (temp!=null && temp.getId()==id) {
				temp.killFish();
				break;
			}
		}
	}
	
	private class Actor  {
		
		int deltaX;
		int type;
		long created;
		int id;
		boolean right;
		
		Animation ani;
		ImageView fish;
		
		public Actor(int id, int type, int bandUsed, boolean right) {
			this.id = id;
			this.right = right;
			created = System.currentTimeMillis();
			
			// Randomize actor type if it is the "junk"
			if (type == ACTOR_BOTTLE) {
				// The junk slot becomes one of types 5 to 12 with equal odds.
				type = ACTOR_BOTTLE + rnd.nextInt(ACTOR_CAKE - ACTOR_BOTTLE + 1);
			}
			
			this.type = type;
			
			fish = new ImageView(context);
			fish.setId(id);
			fish.setTag("fish");
	        
	        int fishImage;

			switch (type) {
				case ACTOR_CAN:
					fishImage = R.drawable.can;
					break;
				case ACTOR_BOTTLE:
					fishImage = R.drawable.bottle;
					break;
	       		case ACTOR_CAKE:
	       			fishImage = R.drawable.cake;
					break;
				case ACTOR_SHOE:
					fishImage = R.drawable.shoe;
					break;
				case ACTOR_HAT:
					fishImage = R.drawable.hat;
					break;
				case ACTOR_FROG:
					fishImage = R.drawable.frog;
					break;
				case ACTOR_PIG:
					fishImage = R.drawable.pig;
					break;
				case ACTOR_BOMB:
					fishImage = R.drawable.bomb;
					break;
				case ACTOR_PENGUIN:
					fishImage = R.drawable.penguin;
					break;
				case ACTOR_SHARK:
					fishImage = (right ? R.drawable.sharkr : R.drawable.shark);
					break;
				case ACTOR_FISH03:
					fishImage = (right ? R.drawable.fish03r : R.drawable.fish03);
					break;
				case ACTOR_FISH02:
					fishImage = (right ? R.drawable.fish02r : R.drawable.fish02);
					break;
				case ACTOR_FISH01:
					fishImage = (right ? R.drawable.fish01r : R.drawable.fish01);
					break;
				default:
					fishImage = (right ? R.drawable.fish01r : R.drawable.fish01);
					this.type = ACTOR_FISH01;
					break;
			}

			fish.setImageResource(fishImage);
			
			int h = band;
			int w = (int)(band*fishRatio[type]);
			
			// Each actor starts one width off screen and travels the sea width plus two widths,
			// ending one width past the far edge. A 178 pixel actor heading right in a 1000 pixel
			// sea goes from -178 to 1178.
			int startX = (right ? -w : sea.getWidth()+w);
			deltaX = (right ? sea.getWidth()+w*2 : -(sea.getWidth()+w*2));
			int y = band*2 + band*bandUsed;
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.leftMargin = startX;
			params.topMargin = y;
			fish.setLayoutParams(params);
			
			// Add fish to scene
			sea.addView(fish);
			
			ani = new TranslateAnimation(0, deltaX, 0, 0);
			ani.setDuration(DURATION);
			ani.setInterpolator(new LinearInterpolator());
			// An actor that is never caught removes itself when its crossing finishes.
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					killFish();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			});
			fish.startAnimation(ani);
		}

		public int getType() {
			return type;
		}
		
		public int getId() {
			return id;
		}
		
		public float[] getCoords() {
			// Progress runs from 0 to 1 over DURATION and is not clamped.
			float deltaCompleted = ((System.currentTimeMillis() - created) / (float)DURATION);
			if (!right)
				deltaCompleted = (1-deltaCompleted);
			// The x is measured from the left edge of the sea, on a path as long as abs(deltaX)
			// that starts one width before it. Going left, progress is mirrored so that x starts
			// at the right end.
			float newX = deltaCompleted*Math.abs(deltaX);
			// Moves back from the end of the path to the actor's left edge. Halfway through, at
			// 3500 ms, with a sea 1000 wide and an actor 178 wide, 0.5 times 1356 is 678, so x is
			// 500 in either direction.
			newX -= fish.getWidth(); 
			// Top and bottom come from the view itself, since the animation moves it only along x.
			return new float[] { newX, newX+fish.getWidth(), fish.getY(), fish.getY()+fish.getHeight() };
		}
		
		public void killFish() {
			
			// Remove from scene
			fish.clearAnimation();
			sea.removeView(fish);
			
			// Remove from list
			for (int a=0; a<fishPool.size(); a++) {
				Actor temp = getFishFromPool(id);
				if (temp!=null && temp.getId()==id) {
					fishPool.remove(temp);
					break;
				}
			}
		}
		
	}
	
	   
}
