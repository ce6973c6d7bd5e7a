/*
 * Plays a one-time hint over the game screen. A hand image slides up from below the screen onto a
 * tutorial balloon, the balloon vanishes with a pop sound, and the hand fades out. The constructor
 * looks up both images, so it needs the activity's content view to be set already. runTutorial
 * starts the chain, and each animation's end callback starts the next step. The tutorial owns a
 * separate SoundPool that is released once the fade finishes.
 */
package com.selvoro.inapp.balloons;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MiniTutorial {
	private Activity activity;
	private ImageView hand;
	private ImageView balloon;
	private DisplayMetrics dm;
	private SoundPool sp;
	private int pop;	
	
	
	public MiniTutorial(Activity activity){
		this.activity = activity;		  		
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		this.balloon = (ImageView) activity.findViewById(R.id.img_tutorialBalloon);
		this.hand = (ImageView) activity.findViewById(R.id.img_tutorialHand);		  
	}
			  
	public void runTutorial(){		
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The sample is loaded here but played only after the 1500 ms slide ends.
		pop = sp.load(activity, R.raw.pop_balloons, 1 );
		
		balloon.setVisibility(View.VISIBLE);
		hand.setVisibility(View.VISIBLE);
		
		// A from-Y delta of dm.heightPixels starts the hand a full screen height below its place
		// and ends at 0. The equal X deltas keep one horizontal offset throughout.
		TranslateAnimation animation = new TranslateAnimation(hand.getX(), hand.getX(), dm.heightPixels, 0);
		animation.setDuration(1500);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				animationEnd();
			}
		});
		hand.startAnimation(animation);	
	}
	  
	private void animationEnd(){
		// Hiding the balloon the moment the hand arrives makes it look popped.
		balloon.setVisibility(View.GONE);
		sp.play(pop, 1, 1, 1, 0, 1.0f);
		
		AlphaAnimation animation = new AlphaAnimation(1,0);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {}
				
			@Override
			public void onAnimationRepeat(Animation arg0) {}
				
			@Override
			public void onAnimationEnd(Animation arg0) {
				hand.setVisibility(View.GONE);
				// Released after the only sound has played; calling runTutorial again creates a
				// fresh pool.
				sp.release();
				sp = null;				
			}
		});
		hand.startAnimation(animation);
	}
}
