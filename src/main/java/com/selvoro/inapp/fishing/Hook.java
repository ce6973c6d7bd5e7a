package com.selvoro.inapp.fishing;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

public class Hook 
{
	private Context context;
	private FrameLayout sea;
	private ImageView surface;
	private ImageView hook;
	private FrameLayout line;
	private int band;
	private int hookWidth;
	private int hookHeight;
	private int hookX;
	private int hookY;
	private int hooked;

	OnHookListener onHookListener;
	public interface OnHookListener
	{
		public void onReachesTop(int fishType);
	}

	public Hook(Context c, FrameLayout parent)
	{
		context = c;
		sea = parent;
		// Same band height as the tutorial; a hook whose top is above the first band counts as at
		// the surface.
		band = sea.getHeight() / (FishGlobals.MAX_BANDS + 2);
		// Construction resets the shared freeze flag, so a new hook always starts draggable.
		FishGlobals.frozen = false;
		
		hookWidth = sea.getWidth() / 5;
		hookHeight = sea.getWidth() * 1 / 5;
		hookX = sea.getWidth() / 2 - hookWidth / 2;
		hooked = -1;

		hook = new ImageView(context);
		hook.setImageResource(R.drawable.hook_worm);
		
		sea.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only drag moves reposition the hook. X stays fixed at the centre and only the
				// touch Y is followed.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if (!FishGlobals.frozen)
						setPosition(hookX, (int) event.getY());
				}
				// Consumes every touch event so the sea keeps receiving the rest of the gesture.
				return true;
			}
		});

		line = new FrameLayout(context);
		line.setBackgroundColor(Color.BLACK);
		setPosition(hookX, 15);
		
		sea.addView(hook);
		sea.addView(line);
	}
	
	public void setOnHookListener(OnHookListener listener) {
		this.onHookListener = listener;
	}
	
	/**
	 * Bounding box as {left, right, top, bottom}, with right and bottom taken from the hook view's
	 * measured size.
	 */
	public float[] getCoords()
	{
		return new float[] {(float) hookX, (float) (hookX + hook.getWidth()), (float) hookY, (float) (hookY + hook.getHeight())};
	}

	public void sendToTop()
	{
		sendToTop(0);
	}

	/**
	 * Freezes dragging and snaps the hook to the top. A positive freezeTime unfreezes after that
	 * many ms; zero or less leaves it frozen.
	 */
	public void sendToTop(long freezeTime)
	{
		final Handler freezeHandler = new Handler();
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				FishGlobals.frozen = false;
			}
		};
		
		FishGlobals.frozen = true;
		setPosition(hookX, 15);

		if (freezeTime > 0)
			freezeHandler.postDelayed(r, freezeTime);
	}

	/**
	 * Returns true whenever nothing is hooked, even for type 3 or other unlisted types, which keep
	 * the worm image and leave hooked at -1. Returns false while a catch is held.
	 */
	public boolean hookFish(int fishType)
	{
		boolean success = false;

		if (hooked == -1)
		{
			int fishPic = 0;
			
			switch (fishType)
			{
				// Visual Fish
				case 0:
				case 1:
				case 2:
					if (fishType == 0)
						fishPic = R.drawable.fish01v;
					else if (fishType == 1)
						fishPic = R.drawable.fish02v;
					else if (fishType == 2)
						fishPic = R.drawable.fish03v;
					hooked = fishType;
					break;
				
				// Garbage
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					if (fishType == 4)
						fishPic = R.drawable.can;
					else if (fishType == 5)
						fishPic = R.drawable.bottle;
					else if (fishType == 6)
						fishPic = R.drawable.penguin;
					else if (fishType == 7)
						fishPic = R.drawable.shoe;
					else if (fishType == 8)
						fishPic = R.drawable.bomb;
					else if (fishType == 9)
						fishPic = R.drawable.frog;
					else if (fishType == 10)
						fishPic = R.drawable.hat;
					else if (fishType == 11)
						fishPic = R.drawable.pig;
					hooked = fishType;
					break;
				case 12:
					fishPic = R.drawable.cake;
					hooked = fishType;
					break;
			}
			// Zero means no picture was chosen for this type, so the current image is kept.
			if (fishPic > 0)
			{
				hook.setImageResource(fishPic);
			}
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Any hooked type restores the worm and frees the hook; with nothing hooked this does nothing.
	 */
	public void unhookFish()
	{
		switch (hooked)
		{
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				hook.setImageResource(R.drawable.hook_worm);
				hooked = -1;
				break;
		}
	}
	
	private void setPosition(int x, int y)
	{
		// Positions that would push the hook past the sea's bottom edge, or above its top, are
		// ignored.
		if (y >= 0 && y < sea.getHeight() - hookHeight)
		{
			// Position Hook
			LayoutParams params = new LayoutParams(hookWidth, hookHeight);
			params.leftMargin = x;
			params.topMargin = y;
			hookY = y;
			hook.setLayoutParams(params);
			
			// Hook Reaches The Surface?
			if (onHookListener != null && hookY < band)
				onHookListener.onReachesTop(hooked);
		
			// Position Fishing Line
			LayoutParams paramsLine = new LayoutParams(10, y);

			// The attach point differs between the worm image (40% of the hook width) and a catch
			// image (35%).
			float pop = hooked < 0 ? .4f : .35f;
			paramsLine.leftMargin = (int) (x + (float) hookWidth * pop);
			paramsLine.topMargin = 0;
			line.setLayoutParams(paramsLine);
		}
	}
	
}
