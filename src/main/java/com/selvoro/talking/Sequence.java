/*
 * Hands out the values of an int pool in order, optionally reshuffled each time the cursor wraps,
 * and tags the pool with an id so callers can find it.
 */
package com.selvoro.talking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sequence
	{
	private int sequence;
	private int limit;
	private boolean shuffle;
	
	int id;
	List<Integer> pool;
	    
	public Sequence(int id, int[] pool, boolean shuffle)
		{
		sequence = 0;
		this.pool = new ArrayList<Integer>();
		
		this.id = id;
		this.shuffle = shuffle;
		
		for(int item:pool)
			{
			this.pool.add(item);
			}
		limit = this.pool.size();
		
		if(limit == 1)
			{
			this.shuffle = false;
			}
		// A one-item pool is never shuffled; an empty pool makes getValue throw.
		shuffle();
        }
	
	private void shuffle()
		{
		if(shuffle == true)
			{
			Collections.shuffle(pool);
			}
		}
	
	boolean isId(int id)
		{
		return this.id == id;
		}
	
	int getValue()
		{
		return pool.get(sequence);
		}
	
	void increase()
		{
		sequence++;
		if(sequence >= limit)
			{
			sequence = 0;
			shuffle();
			}
		}

	void reset()
		{
		sequence = 0;
		}
	}
