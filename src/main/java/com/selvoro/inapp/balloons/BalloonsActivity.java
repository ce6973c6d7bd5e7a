/*
 * Runs a hidden-target balloon game. Twenty image views named img_balloon01 to img_balloon20 get
 * random colors, and one number from 1 to 20 is secretly picked as the target. The player loses on
 * the sixth wrong pop. Layout click handlers call onBalloonClick and onButtonClick, and both
 * identify views only by their string tag. resetGame sets the shared state gameActive,
 * targetBalloon and burstsLeft, and endGame closes it. The lifecycle callbacks forward to the Ad
 * object in the order start, resume, pause, stop and destroy.
 */
package com.selvoro.inapp.balloons;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

import java.util.Random;

public class BalloonsActivity extends Activity {
	/**
	 * Balloon views are found by building their resource names, so this count must equal the
	 * number of img_balloonNN ids in the layout.
	 */
	static final int BALLOONS = 20;
	/**
	 * Color index is drawn from 1 to COLORS and appended to "balloons0" to build a drawable name.
	 */
	static final int COLORS = 7;
	/**
	 * Each wrong pop decrements burstsLeft from this value, so with 6 the sixth miss reaches zero
	 * and ends the game as a loss.
	 */
	static final int TRIES = 6;
	
	/**
	 * Gates balloon clicks: false after endGame, so further taps are ignored until resetGame.
	 */
	boolean gameActive;
	int targetBalloon;
	int burstsLeft;
	Random rnd;
	DisplayMetrics dm;
	SoundPool sp;
	/**
	 * Sample ids from SoundPool.load, where index 0 is the pop, 1 the win and 2 the lose sound.
	 */
	int sounds[]; 
	Ad ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		
		sounds = new int[3];
		// Three simultaneous streams let a pop and an end sound overlap.
		sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		
		sounds[0] = sp.load(this, R.raw.pop_balloons, 1 );
		sounds[1] = sp.load(this, R.raw.win_balloons, 1 );
		sounds[2] = sp.load(this, R.raw.lose_balloons, 1 );		
		
		resetGame();
		
		MiniTutorial mt = new MiniTutorial(this);
		mt.runTutorial();

		ad = new Ad(this, (LinearLayout)findViewById(R.id.LinearLayoutMainAd));
	}

	@Override
	public void onStart() {
		super.onStart();
		ad.start(0);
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
	public void onStop() {
		super.onStop();
		ad.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	}	
	
	public void onBalloonClick(View view){
		if(gameActive){
			sp.play(sounds[0], 1, 1, 1, 0, 1.0f);
			
			// hide the clicked balloon
			toggleBalloon(view.getTag().toString(), false);

			// Tags are zero-padded strings such as "07", and parseInt turns that into 7 for
			// comparison with targetBalloon in 1..20.
			if(targetBalloon == Integer.parseInt(view.getTag().toString())){
				endGame(true, view);
			}
			else
			{
				burstsLeft --;
				if(burstsLeft <= 0){
					endGame(false, null);
				}
			}
		}
	}
	
	public void onButtonClick(View view){
		if(view.getTag().toString().equals("back"))
		{
			finish();
		}
		else if(view.getTag().toString().equals("new"))
		{		
			resetGame();			
		}
	}	
	
	private void resetGame(){		
		((ImageView)findViewById(R.id.img_end)).setVisibility(View.GONE);
		
		// Target is drawn from 1..BALLOONS (1..20); it is compared against the parsed view tag.
		targetBalloon=rnd.nextInt(BALLOONS)+1;
		gameActive=true;
		burstsLeft=TRIES;
		
		for(int b=0; b<BALLOONS; b++){
			// Random color, for example nextInt(7)+1 = 3 gives the drawable name "balloons03".
			int img = getResources().getIdentifier("balloons0"+String.valueOf((rnd.nextInt(COLORS)+1)), "drawable", getPackageName());
			// Pads numbers below 10: b=4 gives "img_balloon05", b=11 gives "img_balloon12".
			int imgId = getResources().getIdentifier("img_balloon"+((b+1<10)?("0"+(b+1)):b+1), "id", getPackageName());
			
			ImageView img2 = (ImageView) findViewById(imgId);
			img2.setImageResource(img);
			
			String balloon = String.valueOf(b+1);
			// Uses the same padding as the id so that toggleBalloon rebuilds the same resource
			// name.
			if(b<9){
				balloon = "0"+balloon;
			}
			toggleBalloon(balloon, true);
		}
		
		// Every reset, including the first one from onCreate, launches the VideoAd activity with
		// the "*TERMINATE*" target extra.
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(intent);
	}
	
	private void toggleBalloon(String balloonTag, boolean setVisible){
		int imgId = getResources().getIdentifier("img_balloon"+balloonTag, "id", getPackageName());
		ImageView img = (ImageView) findViewById(imgId);	
		
		if(setVisible){
			img.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the popped balloon's space in the layout.
			img.setVisibility(View.INVISIBLE);					
		}
	}
	
	private void endGame(final boolean win, View view){
		// Cleared first so that taps during the end animation are ignored.
		gameActive=false;
		
		// On a win the target balloon, just hidden by the click, is shown again with the target
		// drawable.
		if(view != null && win){
			int imgId2 = getResources().getIdentifier("img_balloon"+view.getTag(), "id", getPackageName());
			ImageView img = (ImageView) findViewById(imgId2);
			img.setImageResource(R.drawable.target);
			img.setVisibility(View.VISIBLE);
		}
		
		ImageView img = (ImageView) findViewById(R.id.img_end);
				
		// Slides the end image up from one screen height below its place to its final position
		// over 500 ms; the win or lose sound starts with the slide.
		TranslateAnimation ani = new TranslateAnimation(0, 0, dm.heightPixels, 0);
		ani.setDuration(500);
		ani.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				if(win){
					sp.play(sounds[1], 1, 1, 1, 0, 1.0f);				
				} else {
					sp.play(sounds[2], 1, 1, 1, 0, 1.0f);
				}				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}			
			
			@Override
			public void onAnimationEnd(Animation arg0) {}
		});
		
		if(win){
			img.setImageResource(R.drawable.win_balloons);
		} else {
			img.setImageResource(R.drawable.lose_balloons);
		}		
		
		img.startAnimation(ani);
		img.setVisibility(View.VISIBLE);
	}
}
