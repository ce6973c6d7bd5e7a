/*
 * Maps a level to how many numbers each round places and how many rounds must be won. Levels 3 to
 * 9 place as many numbers as the level, any other value falls back to 3, and every level has 3
 * rounds.
 */
package com.selvoro.inapp.ape;

class LevelPreferences {

  private int
    level,
    numbers,
    round;

  protected LevelPreferences(int level) {
    this.level = level;
    switch (level) {
      case 3  : numbers = 3; round = 3; break;
      case 4  : numbers = 4; round = 3; break;
      case 5  : numbers = 5; round = 3; break;
      case 6  : numbers = 6; round = 3; break;
      case 7  : numbers = 7; round = 3; break;
      case 8  : numbers = 8; round = 3; break;
      case 9  : numbers = 9; round = 3; break;
      default : numbers = 3; round = 3; break;
    }
  }

  protected int getLevel() {
    return level;
  }

  protected int nextLevel() {
    int nextLevel = level + 1;
    // Level 9 is the last level, so it returns 9 again.
    if (nextLevel > 9) nextLevel = 9;
    return nextLevel;
  }

  protected int getNumbers() {
    return numbers;
  }

  protected int getRound() {
    return round;
  }

}
