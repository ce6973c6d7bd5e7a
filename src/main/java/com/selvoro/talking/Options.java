package com.selvoro.talking;

/**
 * Rows are indexed by animation id, so keep them in id order; a row of {0} waits 0 ms and never
 * turns the motor on.
 */
public class Options
	{
	/**
	 * Vibration pattern per animation id (off/on times in ms for Vibrator.vibrate); {0} is none.
	 */
	public static final long[][] VIBRATOR_POOL =
		{
		{0},					// 0 wait
		{0},					// 1 listen
		{0, 100, 200, 100},		// 2 dance
		{0, 200},				// 3
		{0, 200},				// 4
		{0, 300},				// 5
		{0, 200},				// 6
		{0, 200},				// 7
		{0, 100, 100, 100},		// 8
		{0, 100, 100, 100},		// 9
		{0, 200},				// 10
		{0, 400},				// 11
		{0},					// 12 talk
		{0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50},	// 13-19 piano
		{0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50}, {0, 50},	// 20-26 piano
		{0, 300},				// 27
		{0, 300},				// 28
		{0, 200, 100, 200},		// 29
		{0, 200, 100, 200},		// 30
		{0, 100, 200, 100},		// 31 schunkel
		{0},					// 32 after piano
		};
	}
