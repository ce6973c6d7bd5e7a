/*
 * Plays a one-shot demo of the fishing gesture. The constructor adds a hook image, a black line
 * and a hand image to the given sea layout. runTutorial slides the hand and hook down while
 * stretching the line. When the hand's animation ends, cleanUp waits half a second, removes all
 * three views and calls the optional listener. The sea must already be laid out, since every size
 * and margin comes from its width and height.
 */
package com.selvoro.inapp.fishing;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

public class FishingTutorial 
{
	private Activity activity;
	private FrameLayout sea;
	private ImageView hand;
	private ImageView hook;
	private FrameLayout line;
	private int pop;
	private int band;
	
	OnTutorialListener onTutorialListener;
	public interface OnTutorialListener
	{
		public void onAnimationEnd();
	}
	
	public FishingTutorial(Activity a, FrameLayout parent)
	{
		activity = a;
		sea = parent;
		band = sea.getHeight() / (FishGlobals.MAX_BANDS + 2);
		
		// The hook is a square one fifth of the sea width: a 500 px wide sea gives 100 by 100 at
		// left 200, centred.
		int hookWidth = sea.getWidth() / 5;
		int hookHeight = sea.getWidth() * 1 / 5;

		hook = new ImageView(activity);
		hook.setImageResource(R.drawable.hook_worm);
		LayoutParams params = new LayoutParams(hookWidth, hookHeight);
		params.leftMargin = sea.getWidth() / 2 - hookWidth / 2;
		params.topMargin = 15;
		hook.setLayoutParams(params);
		sea.addView(hook);
		
		line = new FrameLayout(activity);
		line.setBackgroundColor(Color.BLACK);
		// The line starts 10 by 15 px, matching the hook's 15 px top margin, with its left edge at
		// the hook's centre (250 in the 500 px example).
		LayoutParams paramsLine = new LayoutParams(10, 15);
		paramsLine.leftMargin = (int) (sea.getWidth() / 2 - hookWidth / 2 + (float) hookWidth * 0.5f);
		paramsLine.topMargin = 0;
		line.setLayoutParams(paramsLine);
		sea.addView(line);

		hand = new ImageView(activity);
		int handWidth = sea.getWidth() / 2;
		int handHeight = sea.getHeight() / 2;
		hand.setImageResource(R.drawable.hand);
		params = new LayoutParams(handWidth, handHeight);
		params.leftMargin = sea.getWidth() / 4;
		params.topMargin = 100;
		hand.setLayoutParams(params);
		sea.addView(hand);
	}
	
	public void runTutorial()
	{
		doAnimation(true);
	}
	
	/**
	 * goingDown swaps each start and end value, so the same three animations serve both
	 * directions. The shared 1500 ms duration keeps hand, hook and line moving together, and
	 * fill-after holds the final frame.
	 */
	private void doAnimation(final boolean goingDown)
	{
		// Animate
		float handStart = goingDown ? 100 : (sea.getHeight() / 2) + 85;
		float handEnd = goingDown ? (sea.getHeight() / 2) + 85 : 100; 
		
		float hookStart = goingDown ? 15 : sea.getHeight() / 2;
		float hookEnd = goingDown ? sea.getHeight() / 2 : 15;

		// The line is scaled rather than resized. Its 15 px height times sea height / 2 / 15
		// (integer division) spans about half the sea: 1000 / 2 / 15 = 33 gives 495 px, growing
		// downward from the default top pivot.
		float lineStart = goingDown ? 1f : sea.getHeight() / 2 / 15;
		float lineEnd = goingDown ? sea.getHeight() / 2 / 15 : 1f;
		
		TranslateAnimation ani1 = new TranslateAnimation(hand.getX(), hand.getX(), handStart, handEnd);
		ani1.setDuration(1500);
		ani1.setFillAfter(true);
		// Only the hand's animation has a listener, and it starts cleanup only after the downward
		// pass.
		ani1.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if (goingDown)
					cleanUp();
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
			}
		});

		TranslateAnimation ani2 = new TranslateAnimation(hook.getX(), hook.getX(), hookStart, hookEnd);
		ani2.setDuration(1500);
		ani2.setFillAfter(true);
		
		ScaleAnimation ani3 = new ScaleAnimation(1f, 1f, lineStart, lineEnd);
		ani3.setDuration(1500);
		ani3.setFillAfter(true);
		
		
		hand.startAnimation(ani1);
		hook.startAnimation(ani2);
		line.startAnimation(ani3);
	}
	
	private void placeAtBottom()
	{
		int hookWidth = sea.getWidth() / 5;
		int hookHeight = sea.getWidth() * 1 / 5;
		int handWidth = sea.getWidth() / 2;
		int handHeight = sea.getHeight() / 2;
		
		LayoutParams params = new LayoutParams(hookWidth, hookHeight);
		params.leftMargin = sea.getWidth() / 2 - hookWidth / 2;
		params.topMargin = sea.getWidth() / 2 + 15;
		hook.setLayoutParams(params);
		
		params = new LayoutParams(handWidth, handHeight);
		params.leftMargin = sea.getWidth() / 4;
		params.topMargin = sea.getWidth() / 2 + 100;
		hand.setLayoutParams(params);		
		
		doAnimation(false);
	}
	
	private void cleanUp()
	{
		// The Handler binds to the looper of the thread running this animation callback, the UI
		// thread. The 500 ms delay keeps the last frame visible before the views go.
		Handler handler = new Handler();
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				sea.removeView(hook);
				sea.removeView(hand);
				sea.removeView(line);
				if (onTutorialListener != null)
					onTutorialListener.onAnimationEnd();
			}
		};
		
		handler.postDelayed(r, 500);
	}
	
	public void setOnTutorialListener(OnTutorialListener listener) {
		this.onTutorialListener = listener;
	}

}
