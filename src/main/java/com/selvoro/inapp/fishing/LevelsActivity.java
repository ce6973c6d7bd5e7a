/*
 * Shows the level grid and starts levels. onCreate jumps straight into the saved current level
 * unless all are cleared. onResume rebuilds the grid so progress made meanwhile appears on return.
 * A level launches by storing it in FishGlobals.currentLevel and opening VideoAd with
 * FishingActivity's class name as the target extra. The ad's start, resume, pause, stop and
 * destroy follow the activity's lifecycle.
 */
package com.selvoro.inapp.fishing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

public class LevelsActivity extends Activity 
{
	private Ad ad;
	private FishingHelper h;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levels);		
					
		h = new FishingHelper(this);
		
		// Go straight to the current level unless all levels are done
		if (h.getMaxLevel() <= FishGlobals.MAX_LEVELS - 1)
			launchLevel(h.getMaxLevel());
		
		ad = new Ad(this, (LinearLayout) findViewById(R.id.lay_levels_ad));
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		ad.start(0);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		displayLevels();
		ad.resume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		ad.pause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ad.stop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ad.destroy(false);
	}

	public void levelSelect(View v)
	{
		// Tags hold the 1-based numbers set in displayLevels. Only the current level or a cleared
		// one launches, so taps on locked cells do nothing.
		int level = Integer.parseInt(v.getTag().toString()) - 1;
		int maxLevel = h.getMaxLevel();

		if (level <= maxLevel)
			launchLevel(level);
	}
	
	public void backSelect(View v)
	{
		finish();
	}

    public void launchLevel(int level)
    {
    	// The chosen level travels in this static field, not in the intent extras.
    	FishGlobals.currentLevel = level;
    	
    	Intent i = new Intent();
    	i.setClass(this, VideoAd.class);
    	i.putExtra("ExtraActivityTarget", FishingActivity.class.getName());
    	startActivity(i);
    }
	
	@SuppressWarnings("deprecation")
	private void displayLevels()
	{
		int level = h.getMaxLevel();
		LinearLayout container = (LinearLayout) findViewById(R.id.lay_levels_container);
		container.removeAllViews();
		LinearLayout row = null;
		Typeface font = h.getFont();
		
		for (int i = 0; i < FishGlobals.MAX_LEVELS; i++)
		{
			// A new four-cell row starts at indexes 0, 4, 8 and so on, and is added to the
			// container after its fourth cell.
			if ((i + 1) % 4 == 1)
			{
				row = new LinearLayout(this);
				row.setWeightSum(4f);
				LinearLayout.LayoutParams llParamsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				llParamsRow.weight = 1.5f;
				row.setLayoutParams(llParamsRow);
			}
			
			// Set Button (simple TextView)
			TextView bLevel = new TextView(this);
			bLevel.setTag(String.valueOf(i + 1));
			
			// The current level is red, lower ones are black cleared cells, and higher ones are
			// locked and show no number.
			if (i == level)
			{
				bLevel.setBackgroundResource(R.drawable.level_active);
				bLevel.setTextColor(Color.RED);
				bLevel.setText(String.valueOf(i + 1));
			}
			else if (i < level)
			{
				bLevel.setBackgroundResource(R.drawable.level_clear);
				bLevel.setTextColor(Color.BLACK);
				bLevel.setText(String.valueOf(i + 1));
			}
			else
			{
				bLevel.setBackgroundResource(R.drawable.level_locked);
				bLevel.setTextColor(Color.YELLOW);
			}
			
			bLevel.setGravity(Gravity.CENTER);
			bLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
			bLevel.setTypeface(Typeface.DEFAULT_BOLD);
			bLevel.setTypeface(font);
			LinearLayout.LayoutParams llParamsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParamsButton.setMargins(15, 15, 15, 15);
			llParamsButton.weight = 1.0f;
			bLevel.setLayoutParams(llParamsButton);
			
			// Add Listener
			bLevel.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					levelSelect(v);
				}
			});
			
			row.addView(bLevel);
			if ((i + 1) % 4 == 0)
			{
				container.addView(row);
				row = null;
			}
		}
		
		ScrollView scroll = (ScrollView) findViewById(R.id.lay_scroll);
		// Scrolls in proportion to the current level's row: with level 9 and MAX_LEVELS 20,
		// integer division gives row 2 of 5. That is 0.4 of the scroll view's bottom, 400 if it is
		// 1000.
		int y = (int) (((float) (level / 4) / (float) (FishGlobals.MAX_LEVELS / 4)) * (float) scroll.getBottom());
		FishingHelper.logMessage("Scroll: " + y + "/" + scroll.getBottom());
		scroll.scrollTo(0, y);
	}	
}
