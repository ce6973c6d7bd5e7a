/*
 * Fills a vertical toolbar with game icons, launches the chosen game through a video ad, and can
 * play a one-time scroll demo that ends in a repeating jiggle. The ads flag picks one of two id
 * lists for the icons. Each id indexes the Hub image, intent and extra pools and is stored as the
 * view's tag for onClick.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

public class ToolbarGame implements OnClickListener
	{
	private Activity activity;
	private LinearLayout linearLayout;
	private boolean tutorialScroll = true;
	
	private static final int[] ITEMS_FREE = {13, 0, 14, 16, 15, 3, 8, 18, 17, 19, 1, 4, 11, 10, 5, 2, 6, 7, 9, 12};
	/**
	 * The premium list is the free list without id 12.
	 */
	private static final int[] ITEMS_PREMIUM = {13, 0, 14, 16, 15, 3, 8, 18, 17, 19, 1, 4, 11, 10, 5, 2, 6, 7, 9};
	/**
	 * Static, so the choice made by the most recently constructed toolbar applies to all of them.
	 */
	private static int[] ITEMS;

	private int counter = 0;
	private static boolean repeatJiggle = true;
	
    public ToolbarGame(Activity activity)
    	{
        this.activity = activity;
        
        if(MyApplication.Ads == true)
	    	{
	        ITEMS = ITEMS_FREE;
	    	}
	    else
	    	{
	    	ITEMS = ITEMS_PREMIUM;
	    	LinearLayout.LayoutParams paramsTheme = (LinearLayout.LayoutParams)activity.findViewById(R.id.ViewToolbarGame).getLayoutParams();
			// Without ads the toolbar view gets a larger layout weight.
			paramsTheme.weight = 1.9f;
	    	}
        
        linearLayout = (LinearLayout)activity.findViewById(R.id.LinearLayoutToolbarGame);

    	setLayout();
    	}
    
    private void setLayout()
    	{
    	for(int i=0; i<ITEMS.length; i++)
	    	{
	    	// dp in px
			int paddingDensityPixel = (int)(1 * activity.getResources().getDisplayMetrics().density + 0.5f);

	    	ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(paddingDensityPixel, paddingDensityPixel, paddingDensityPixel, paddingDensityPixel);
			imageView.setOnClickListener(this);
			imageView.setTag(ITEMS[i]);
			imageView.setImageResource(Hub.IMAGE_POOL[ITEMS[i]]);
			
			linearLayout.addView(imageView);
	    	}
    	}
    
    private void jiggle()
    	{
    	// The toolbar's parent must be a ScrollView.
    	final ScrollView scrollView = (ScrollView)linearLayout.getParent();
    	
    	counter = 0;
    	final int[] scrollBy = {8, 8, -8, -8, -8, -8, 8, 8};
    	scrollView.postDelayed
    		(
    		new Runnable()
	    		{
	    		@Override
				public void run()
					{
	    			// About eight 150 ms ticks in 1.2 seconds walk through scrollBy, moving 16
	    			// pixels down, 32 up and 16 down, so the list ends where it started.
	    			new CountDownTimer(1200, 150)
	    				{
	    				public void onTick(long millisUntilFinished)
	    					{
	    					scrollView.smoothScrollBy(0, scrollBy[counter]);
	    					counter++;
	    					}
	    			
	    				public void onFinish()
	    					{
	    					// Repeats only if the ticks reached index 7 of the pattern, the flag
	    					// is set and the activity is still open. Each repeat waits another 9
	    					// seconds.
	    					if((repeatJiggle == true) && !activity.isFinishing() && (counter >= (scrollBy.length - 1)))
		    					{
		    					counter = 0;
		    					jiggle();
		    					}
	    					}
	    				}.start();
					}
	    		}, 9000
    		);
    	}
    
    void scrollBottomAndTop()
    	{
    	if(tutorialScroll == true)
    		{
			final ScrollView scrollView = (ScrollView)linearLayout.getParent();
			scrollView.postDelayed
				(
				new Runnable()
		    		{
		    		@Override
					public void run()
						{
						final int height = linearLayout.getHeight();
						// Each 50 ms tick moves a twentieth of the content height, so about 30
						// ticks in 1.5 seconds cover one and a half heights; at a height of 2000
						// that is 100 pixels a tick.
						final int scrollHeight = height / 20;
						
						// Cleared inside the delayed task, so calls made during the first second
						// still schedule another run.
						tutorialScroll = false;
						
						final CountDownTimer countDownTimer = new CountDownTimer(1500, 50)
							{
							public void onTick(long millisUntilFinished)
								{
								scrollView.smoothScrollBy(0, -scrollHeight);
								}
						
							public void onFinish()
								{
								jiggle();
								}
							}; // Top

						new CountDownTimer(1500, 50)
							{
							public void onTick(long millisUntilFinished)
								{
								scrollView.smoothScrollBy(0, scrollHeight);
								}
						
							public void onFinish()
								{
								countDownTimer.start();
								}
							}.start(); // Bottom
						}
		    		}, 1000
				);
    		}
    	}
    
	@Override
	public void onClick(View view)
		{
		// The tag holds the game id set in setLayout.
		int gameId = Integer.valueOf(view.getTag().toString());
		
    	Intent intent = new Intent();
		intent.setClass(view.getContext(), VideoAd.class);
		intent.putExtra("ExtraActivityTarget", Hub.INTENT_POOL[gameId]);
		if(Hub.INTENT_EXTRA_POOL[gameId].length == 2)
			{
			intent.putExtra(Hub.INTENT_EXTRA_POOL[gameId][0], Hub.INTENT_EXTRA_POOL[gameId][1]);
			}
		activity.startActivity(intent);
		}
	}
