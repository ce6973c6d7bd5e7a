package com.selvoro.game.house;

/**
 * Game level from the score: level 1 at score 0, one level more every 500 points (five hits),
 * up to level 7.
 */
class Level {

	static final int LEVEL_MIN = 1;
	static final int LEVEL_MAX = 7;
	static final int SCORE_PER_LEVEL = 500;

	private int currentLevel = LEVEL_MIN;

	void reset() {
		currentLevel = LEVEL_MIN;
	}

	int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Sets and returns the level for the given score.
	 */
	int setLevelByScore(int score) {
		// Example: score 1200 gives 1 + 2 = level 3. From score 3000 on, it stays at 7.
		currentLevel = Math.min(LEVEL_MAX, LEVEL_MIN + score / SCORE_PER_LEVEL);
		return currentLevel;
	}
}
