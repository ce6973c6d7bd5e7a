/*
 * Holds the game's shared static state and tuning tables: the current level, the pause and freeze
 * flags, the lane and level counts, and the per-level tables that init fills. FishActors reads
 * currentLevel, paused, MAX_BANDS, MAX_LEVELS and actorLevels to decide what spawns and where.
 * init must run before any spawning, because actorLevels starts empty.
 */
package com.selvoro.inapp.fishing;

import java.util.ArrayList;

public class FishGlobals 
{
	public static int[] fishScores;
	public static int[] fishSounds;
	public static int[] fishLevels;
	/**
	 * Index into actorLevels; it must stay below MAX_LEVELS for anything to spawn.
	 */
	public static int currentLevel;
	/**
	 * While this is true, FishActors.addActor spawns nothing.
	 */
	public static boolean paused;
	public static boolean frozen;
	/**
	 * One row of spawn probabilities per level, indexed by currentLevel.
	 */
	public static ArrayList<float[]> actorLevels = new ArrayList<float[]>();
	/**
	 * Equals the number of rows init adds to actorLevels and the number of entries in fishLevels.
	 * FishActors stops spawning once currentLevel reaches it.
	 */
	public static int MAX_LEVELS = 60;
	/**
	 * Number of swim lanes; FishActors splits the sea height into this many rows plus two.
	 */
	public static int MAX_BANDS = 6;
	public static int ADD_CYCLE_LENGTH = 5;
	public static int WORMS = 3;

	/**
	 * Appends to actorLevels rather than replacing it, so a second call leaves 120 rows, though
	 * lookups by level still land in the first 60.
	 */
	public static void init() {
		// The six slots of each row are the chances for types 0 to 5, in the order FishActors
		// tries them. Slot 5 is the junk slot and stays at 0.25 on every level. Across the levels
		// the shark slot climbs from 0 to 0.63, while the other slots stay between 0 and 0.30.
		actorLevels.add( new float[] { 0.30f, 0.10f, 0.00f, 0.00f, 0.00f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.20f, 0.00f, 0.00f, 0.00f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.20f, 0.20f, 0.00f, 0.00f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.20f, 0.20f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.20f, 0.20f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.20f, 0.20f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.20f, 0.20f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.20f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.05f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.15f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.15f, 0.15f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.15f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.15f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.20f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.21f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.22f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.30f, 0.23f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.29f, 0.24f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.28f, 0.25f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.27f, 0.26f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.26f, 0.27f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.25f, 0.28f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.24f, 0.29f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.23f, 0.30f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.22f, 0.31f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.21f, 0.32f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.10f, 0.10f, 0.20f, 0.33f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.34f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.35f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.36f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.37f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.38f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.39f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.40f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.41f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.42f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.43f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.44f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.45f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.46f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.47f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.48f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.15f, 0.10f, 0.20f, 0.49f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.50f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.51f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.52f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.53f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.54f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.55f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.56f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.57f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.58f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.59f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.60f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.61f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.62f, 0.10f, 0.25f} );
		actorLevels.add( new float[] { 0.20f, 0.10f, 0.20f, 0.63f, 0.10f, 0.25f} );

		// Sound resources, addressed by the index noted beside each entry.
		fishSounds = new int[] { 
				R.raw.splash,					// 0
				R.raw.bite,						// 1
				R.raw.fish_eats_worm,			// 2
				R.raw.win,						// 3
				R.raw.lose,						// 4
				R.raw.fish_out , 				// 5
				R.raw.junk_misc_comes_up,		// 6
				R.raw.lost_worm,				// 7
				R.raw.bubbles,					// 8  
				R.raw.junk_cake_comes_up,		// 9
				R.raw.junk_frog_comes_up,		// 10
				R.raw.junk_hat_comes_up,		// 11
				R.raw.junk_hooked,				// 12
				R.raw.junk_penguin_comes_up,	// 13
				R.raw.junk_pig_comes_up,		// 14
				R.raw.junk_bomb_comes_up,		// 15
				};
		// Six entries, the same count as the probability slots, and only the first three are
		// nonzero. The level-up thresholds below are cumulative: the first is 200, and each gap is
		// 50 larger than the one before (350, 400, 450 and so on), giving 60 thresholds up to
		// 106400.
		fishScores = new int[] { 50,100,200,0,0,0 };
		// Scores to level up
		fishLevels = new int[] { 
				200,550,950,1400,1900,2450,3050,3700,4400,5150,5950,6800,7700,8650,9650,10700,11800,12950,14150,
				15400,16700,18050,19450,20900,22400,23950,25550,27200,28900,30650,32450,34300,36200,38150,40150,
				42200,44300,46450,48650,50900,53200,55550,57950,60400,62900,65450,68050,70700,73400,76150,78950,
				81800,84700,87650,90650,93700,96800,99950,103150,106400 };
	}

}
