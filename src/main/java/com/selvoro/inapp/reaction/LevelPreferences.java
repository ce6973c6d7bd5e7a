/*
 * Maps a level number to fixed tuning values for the reaction game and builds the asset paths for
 * that level's background and object images. The constructor picks the values from a switch and
 * then clamps them. The getters only return what the constructor stored. nextLevel gives the
 * following level number, capped at LevelActivity.LEVEL_MAX.
 */
package com.selvoro.inapp.reaction;

import java.io.File;

/**
 * 
 * LevelPreferences
 * Controls all level preferences
 */
class LevelPreferences {

	public static final String
			ASSETS_PATH_LEVELS = "levels",
			OBJECT_WHITE = "white",
			OBJECT_BLACK = "black";
	
	/**
	 * Each of these is set once in the constructor and never changed afterwards.
	 */
	private int
			level, objectsSummary, objectsAtSameTime, objectsIntervalShow, objectsIntervalRandom,
			objectsIntervalMax, objectsTimeCancel, blackPossibility;
	
	protected LevelPreferences(int level) {
		this.level = level; /** Extract settings for current level */
		switch (this.level) {
		// default sits before case 1 and falls through into it, so any number outside 1 to 20 (0,
		// a negative number, 21) gets level 1's values. The level field still keeps the number
		// that was passed in, so level 0 builds asset names ending in level0.
		default:
		/** First level */
		case 1:
			this.objectsSummary = 10;
			this.objectsAtSameTime = 1;
			this.objectsIntervalShow = 20;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 25;
			// Across the table, objectsTimeCancel falls from 4000 at level 1 to 1000 at level 20
			// and never rises from one level to the next.
			this.objectsTimeCancel = 4000;
			this.blackPossibility = 0;
			break;
		case 2:
			this.objectsSummary = 15;
			this.objectsAtSameTime = 1;
			this.objectsIntervalShow = 20;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 25;
			this.objectsTimeCancel = 3500;
			this.blackPossibility = 8;
			break;
		case 3:
			this.objectsSummary = 20;
			this.objectsAtSameTime = 2;
			this.objectsIntervalShow = 20;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 25;
			this.objectsTimeCancel = 3000;
			this.blackPossibility = 8;
			break;
		case 4:
			this.objectsSummary = 25;
			this.objectsAtSameTime = 2;
			this.objectsIntervalShow = 20;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 25;
			this.objectsTimeCancel = 2500;
			this.blackPossibility = 5;
			break;
		case 5:
			this.objectsSummary = 20;
			this.objectsAtSameTime = 3;
			this.objectsIntervalShow = 15;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 20;
			this.objectsTimeCancel = 2500;
			this.blackPossibility = 5;
			break;
		case 6:
			this.objectsSummary = 25;
			this.objectsAtSameTime = 3;
			this.objectsIntervalShow = 15;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 20;
			this.objectsTimeCancel = 2500;
			this.blackPossibility = 10;
			break;
		case 7:
			this.objectsSummary = 30;
			this.objectsAtSameTime = 3;
			this.objectsIntervalShow = 15;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 20;
			this.objectsTimeCancel = 2500;
			this.blackPossibility = 10;
			break;
		case 8:
			this.objectsSummary = 40;
			this.objectsAtSameTime = 3;
			this.objectsIntervalShow = 10;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 15;
			this.objectsTimeCancel = 2500;
			this.blackPossibility = 10;
			break;
		case 9:
			this.objectsSummary = 30;
			this.objectsAtSameTime = 4;
			this.objectsIntervalShow = 10;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 15;
			this.objectsTimeCancel = 2000;
			this.blackPossibility = 10;
			break;
		case 10:
			this.objectsSummary = 35;
			this.objectsAtSameTime = 4;
			this.objectsIntervalShow = 10;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 15;
			this.objectsTimeCancel = 2000;
			this.blackPossibility = 10;
			break;
		case 11:
			this.objectsSummary = 40;
			this.objectsAtSameTime = 4;
			this.objectsIntervalShow = 10;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 15;
			this.objectsTimeCancel = 2000;
			this.blackPossibility = 10;
			break;
		case 12:
			this.objectsSummary = 50;
			this.objectsAtSameTime = 4;
			this.objectsIntervalShow = 10;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 15;
			this.objectsTimeCancel = 2000;
			this.blackPossibility = 10;
			break;
		case 13:
			this.objectsSummary = 40;
			this.objectsAtSameTime = 5;
			this.objectsIntervalShow = 8;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 10;
			this.objectsTimeCancel = 1500;
			this.blackPossibility = 10;
			break;
		case 14:
			this.objectsSummary = 45;
			this.objectsAtSameTime = 5;
			this.objectsIntervalShow = 8;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 10;
			this.objectsTimeCancel = 1500;
			this.blackPossibility = 10;
			break;
		case 15:
			this.objectsSummary = 50;
			this.objectsAtSameTime = 5;
			this.objectsIntervalShow = 8;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 10;
			this.objectsTimeCancel = 1500;
			this.blackPossibility = 10;
			break;
		case 16:
			this.objectsSummary = 60;
			this.objectsAtSameTime = 5;
			this.objectsIntervalShow = 8;
			this.objectsIntervalRandom = 3;
			this.objectsIntervalMax = 10;
			this.objectsTimeCancel = 1500;
			this.blackPossibility = 10;
			break;
		case 17:
			this.objectsSummary = 70;
			this.objectsAtSameTime = 6;
			this.objectsIntervalShow = 5;
			this.objectsIntervalRandom = 2;
			this.objectsIntervalMax = 5;
			this.objectsTimeCancel = 1300;
			this.blackPossibility = 8;
			break;
		case 18:
			this.objectsSummary = 90;
			this.objectsAtSameTime = 6;
			this.objectsIntervalShow = 5;
			this.objectsIntervalRandom = 2;
			this.objectsIntervalMax = 5;
			this.objectsTimeCancel = 1300;
			this.blackPossibility = 8;
			break;
		case 19:
			this.objectsSummary = 130;
			this.objectsAtSameTime = 7;
			this.objectsIntervalShow = 5;
			this.objectsIntervalRandom = 2;
			this.objectsIntervalMax = 5;
			this.objectsTimeCancel = 1200;
			this.blackPossibility = 5;
			break;
		case 20:
			this.objectsSummary = 200;
			this.objectsAtSameTime = 8;
			this.objectsIntervalShow = 4;
			this.objectsIntervalRandom = 2;
			this.objectsIntervalMax = 4;
			this.objectsTimeCancel = 1000;
			this.blackPossibility = 5;
			break;
		}
		
		/** Limit objects at same time */
		if (this.objectsAtSameTime > 12)
			this.objectsAtSameTime = 12;
		
		// Caps the objects shown at once at 12 and at the total count. With the table as written,
		// none of the three clamps changes a value: the largest same-time count is 8, every total
		// is at least 10, and every objectsIntervalRandom is at least 2.
		if (this.objectsAtSameTime > this.objectsSummary)
			this.objectsAtSameTime = this.objectsSummary;
		
		/** Check interval value */
		if (this.objectsIntervalRandom < 1)
			this.objectsIntervalRandom = 1;
	}
	
	protected int getLevel() { return this.level; }
	
	/**
	 * For example, level 5 gives 6, level 20 gives 20, level 25 gives 20, and level 0 gives 1.
	 */
	protected int nextLevel() {
		int nextLevel = this.level + 1;
		if (nextLevel > LevelActivity.LEVEL_MAX)
			nextLevel = LevelActivity.LEVEL_MAX;
		return nextLevel;
	}
	
	protected int getObjectsSummary() { return this.objectsSummary; }
	
	protected int getObjectsAtSameTime() { return this.objectsAtSameTime; }
	
	/**
	 * Up to level 16, objectsIntervalMax is 5 or 2 above objectsIntervalShow. From level 17 upward
	 * the two are equal (5 and 5, then 4 and 4 at level 20).
	 */
	protected int getObjectsIntervalShow() { return this.objectsIntervalShow; }
	
	protected int getObjectsIntervalRandom() { return this.objectsIntervalRandom; }
	
	protected int getObjectsIntervalMax() { return this.objectsIntervalMax; }
	
	protected int getObjectsTimeCancel() { return this.objectsTimeCancel; }
	
	/**
	 * Level 1 is the only entry in the table with a value of 0.
	 */
	protected int getBlackPossibility() { return this.blackPossibility; }
	
	/**
	 * For example, level 3 gives reaction/levels/game_reaction_background_level3.jpg, with / as
	 * the separator on Android.
	 */
	protected String getBackgroundImage() {
		return "reaction" + File.separator + ASSETS_PATH_LEVELS + File.separator + "game_reaction_background_level" + this.level + ".jpg";
	}
	
	/**
	 * With OBJECT_WHITE and level 3 this gives reaction/levels/game_reaction_white_level3.png. The
	 * object string is inserted unchecked.
	 */
	protected String getObjectImage(String object) {
		return "reaction" + File.separator + ASSETS_PATH_LEVELS + File.separator + "game_reaction_" + object + "_level" + this.level + ".png";
	}

}
