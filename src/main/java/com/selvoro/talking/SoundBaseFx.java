/*
 * Preloads numbered raw sounds into a SoundPool, one list per filename prefix, and plays them by
 * list index and position. It remembers stream ids so the last base sound and the last effect can
 * be stopped.
 */
package com.selvoro.talking;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Random;

public class SoundBaseFx extends SoundPool
	{
	public static final int RANDOM = -1;
	// Wichtig
	// Diese Nummer muss aufsteigend dem "preFilename" Array gleichen
	public static final int TYPE_BASE = 0;
	public static final int TYPE_FX = 1;
	
	private ArrayList<ArrayList<Integer>> soundFiles = new ArrayList<ArrayList<Integer>>();
	private String[] preFilename;
	
	// postFilename sind Nummern von 0 bis 998
	
	private int lastBaseStreamId;
	private int lastEffectId;
	
	public SoundBaseFx(Context context, int maxStreams, String[] preFilename)
		{
		// The last argument is the SoundPool source quality.
		super(maxStreams, AudioManager.STREAM_MUSIC, 90);
		this.preFilename = preFilename.clone();
		
		loadResource(context);
		}
	
	private void loadResource(Context context)
		{
		for(int i = 0; i<preFilename.length; i++)
			{
			ArrayList<Integer> soundFilesTemp = new ArrayList<Integer>();
			// Loading stops at the first missing number, so names must run from 0 without gaps.
			for(int j = 0; j<999; j++)
				{
				int resId = context.getResources().getIdentifier(preFilename[i] + j, "raw", context.getPackageName());
				if(resId != 0)
					{
					soundFilesTemp.add(load(context, resId, 1));
					}
				else
					{
					break;
					}
				}
			soundFiles.add(soundFilesTemp);
			}
		}
	
	public void play(int type, int position, boolean loop) // Type, EffectNumber, Looping
		{
		// Out-of-range positions are ignored; -1 picks a random loaded sound.
		if(position < -1 || position >= soundFiles.get(type).size())
			{
			return;
			}
		if(position == RANDOM)
			{
			position = new Random().nextInt(soundFiles.get(type).size());
			}
		// A loop value of -1 repeats until stopped. Every play overwrites lastEffectId, base
		// sounds included, so stopEffect then stops the base stream.
		lastEffectId = play(soundFiles.get(type).get(position), 1, 1, 1, loop==false?0:-1, 1);
		
		if(type == TYPE_BASE)
			{
			lastBaseStreamId = lastEffectId;
			}
		}
	
	public void stop()
		{
		stopBase();
		stopEffect();
		}
	
	public void stopBase()
		{
		stop(lastBaseStreamId);
		}
	
	public void stopEffect()
		{
		stop(lastEffectId);
		}
	}
