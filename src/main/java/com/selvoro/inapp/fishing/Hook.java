/*
 * Controls the player's hook. The constructor adds a hook image and a black line to the sea, plus
 * a touch listener that drags the hook vertically while FishGlobals.frozen is false. setPosition
 * lays out both views, records hookY and fires onReachesTop near the surface. hookFish and
 * unhookFish swap the image and the held catch. sendToTop snaps the hook up and freezes dragging.
 * frozen is static, so one flag is shared with all other code reading it.
 */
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
		// band is one slice of the sea height: if MAX_BANDS + 2 were 10, a 1000 px sea gives 100.
		// setPosition treats hook tops above that as the surface.
		band = sea.getHeight() / (FishGlobals.MAX_BANDS + 2);
		FishGlobals.frozen = false;
		
		hookWidth = sea.getWidth() / 5;
		hookHeight = sea.getWidth() * 1 / 5;
		hookX = sea.getWidth() / 2 - hookWidth / 2;
		hooked = FishActors.ACTOR_NONE;

		hook = new ImageView(context);
		hook.setImageResource(R.drawable.hook_worm);
		
		sea.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only drag moves reposition the hook, always at the fixed hookX. Returning true
				// consumes the down event so move events keep arriving.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if (!FishGlobals.frozen)
						setPosition(hookX, (int) event.getY());
				}
				return true;
			}
		});

		line = new FrameLayout(context);
		line.setBackgroundColor(Color.BLACK);
		// Runs before any listener is set, so the initial placement never reports reaching the
		// top.
		setPosition(hookX, 15);
		
		sea.addView(hook);
		sea.addView(line);
	}
	
	public void setOnHookListener(OnHookListener listener) {
		this.onHookListener = listener;
	}
	
	/**
	 * Returns left, right, top and bottom edges. Width and height come from the measured view, so
	 * they read 0 until it has been laid out.
	 */
	public float[] getCoords()
	{
		return new float[] {(float) hookX, (float) (hookX + hook.getWidth()), (float) hookY, (float) (hookY + hook.getHeight())};
	}

	public void sendToTop()
	{
		sendToTop(0);
	}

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
		
		// frozen is raised before the move so drags cannot pull the hook back down. With
		// freezeTime 0 nothing is posted and frozen stays true until another write clears it. If
		// 15 is below band, the move also reports reaching the top.
		FishGlobals.frozen = true;
		setPosition(hookX, 15);

		if (freezeTime > 0)
			freezeHandler.postDelayed(r, freezeTime);
	}

	/**
	 * Returns true whenever nothing is hooked, even for the shark or other unlisted types, which keep
	 * the worm image and leave hooked at ACTOR_NONE. Returns false while a catch is held.
	 */
	public boolean hookFish(int fishType)
	{
		boolean success = false;

		if (hooked == FishActors.ACTOR_NONE)
		{
			int fishPic = 0;
			
			switch (fishType)
			{
				// Visual Fish
				case FishActors.ACTOR_FISH01:
				case FishActors.ACTOR_FISH02:
				case FishActors.ACTOR_FISH03:
					if (fishType == FishActors.ACTOR_FISH01)
						fishPic = R.drawable.fish01v;
					else if (fishType == FishActors.ACTOR_FISH02)
						fishPic = R.drawable.fish02v;
					else if (fishType == FishActors.ACTOR_FISH03)
						fishPic = R.drawable.fish03v;
					// Recording the catch makes later calls return false until unhookFish runs.
					hooked = fishType;
					break;
				
				// Garbage
				case FishActors.ACTOR_CAN:
				case FishActors.ACTOR_BOTTLE:
				case FishActors.ACTOR_PENGUIN:
				case FishActors.ACTOR_SHOE:
				case FishActors.ACTOR_BOMB:
				case FishActors.ACTOR_FROG:
				case FishActors.ACTOR_HAT:
				case FishActors.ACTOR_PIG:
					if (fishType == FishActors.ACTOR_CAN)
						fishPic = R.drawable.can;
					else if (fishType == FishActors.ACTOR_BOTTLE)
						fishPic = R.drawable.bottle;
					else if (fishType == FishActors.ACTOR_PENGUIN)
						fishPic = R.drawable.penguin;
					else if (fishType == FishActors.ACTOR_SHOE)
						fishPic = R.drawable.shoe;
					else if (fishType == FishActors.ACTOR_BOMB)
						fishPic = R.drawable.bomb;
					else if (fishType == FishActors.ACTOR_FROG)
						fishPic = R.drawable.frog;
					else if (fishType == FishActors.ACTOR_HAT)
						fishPic = R.drawable.hat;
					else if (fishType == FishActors.ACTOR_PIG)
						fishPic = R.drawable.pig;
					hooked = fishType;
					break;
				case FishActors.ACTOR_CAKE:
					fishPic = R.drawable.cake;
					hooked = fishType;
					break;
			}
			if (fishPic > 0)
			{
				hook.setImageResource(fishPic);
			}
			success = true;
		}
		
		return success;
	}
	
	public void unhookFish()
	{
		// A listed catch restores the worm and clears hooked; ACTOR_NONE and unlisted values
		// change nothing.
		switch (hooked)
		{
			case FishActors.ACTOR_FISH01:
			case FishActors.ACTOR_FISH02:
			case FishActors.ACTOR_FISH03:
			case FishActors.ACTOR_CAN:
			case FishActors.ACTOR_BOTTLE:
			case FishActors.ACTOR_PENGUIN:
			case FishActors.ACTOR_SHOE:
			case FishActors.ACTOR_BOMB:
			case FishActors.ACTOR_FROG:
			case FishActors.ACTOR_HAT:
			case FishActors.ACTOR_PIG:
			case FishActors.ACTOR_CAKE:
				hook.setImageResource(R.drawable.hook_worm);
				hooked = FishActors.ACTOR_NONE;
				break;
		}
	}
	
	private void setPosition(int x, int y)
	{
		// Out-of-range y is ignored, leaving both views in place: in a 500 by 1000 px sea the hook
		// is 100 px tall, so y may be 0 to 899. Within range, onReachesTop fires on every accepted
		// move above band, not just once.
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

			// The line runs from the sea top to the hook's top edge, offset 0.4 of the hook width
			// when hooked is negative and 0.35 otherwise: at hookX 200 and width 100, that is 240
			// or 235.
			float pop = hooked < 0 ? .4f : .35f;
			paramsLine.leftMargin = (int) (x + (float) hookWidth * pop);
			paramsLine.topMargin = 0;
			line.setLayoutParams(paramsLine);
		}
	}
	
}
