package com.selvoro.inapp.duelreaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fixed difficulty table. Each level maps these keys to integer settings, and getPreferences picks
 * the map for the chosen level.
 */
public class LevelPreferences
{
    final static String COLUMNS                 = "columns";
    final static String ROWS                    = "rows";
    final static String ROUNDS                  = "rounds";
    final static String ITEMS                   = "items";
    /**
     * A value of 1 means the items per round are random, from ITEMS_MINIMUM up to ITEMS, as the
     * level comments describe.
     */
    final static String ITEMS_RANDOM            = "items_random";
    final static String ITEMS_MINIMUM           = "items_minimum";
    /**
     * The CORRECT1, CORRECT2, WRONG, WIN and BOMB values are pool weights, not counts per round.
     */
    final static String CORRECT1                = "correct1";
    final static String CORRECT2                = "correct2";
    final static String WRONG                   = "wrong";
    final static String WRONG_MAX_ABSOLUTE      = "wrong_max_absolute";
    final static String WIN                     = "win";
    final static String WIN_MAX_ABSOLUTE_ROUND  = "win_max_absolute_round";
    final static String WIN_MAX_ABSOLUTE_GAME   = "win_max_absolute_game";
    final static String WIN_AVAILABLE_MIN_ROUND = "win_available_min_round";
    final static String BOMB                    = "bomb";
    final static String BOMB_MAX_ABSOLUTE_ROUND = "bomb_max_absolute_round";
    final static String BOMB_MAX_ABSOLUTE_GAME  = "bomb_max_absolute_game";
    final static String BOMB_AVAILABLE_MIN_ROUND= "bomb_available_min_round";
    
    private ArrayList<HashMap<String,Integer>> preferences = new ArrayList<HashMap<String,Integer>>();
    private int level = 1;
    
    public LevelPreferences(int level)
    {
        this.level = level;
        setPreferences();
    }
    
    private void setPreferences()
    {
        HashMap<String, Integer> preference;
        
        // Builds 19 maps, but only levels 1 to 10 have cases. Maps 11 to 19 stay empty.
        for (int i = 1; i < 20; i ++)
        {
            preference = new HashMap<String, Integer>();
            switch (i)
            {
                case 1:
                {
                    // 3x2 = 6 objects
                    // 10 rounds
                    // maximum 1 object per round
                    // minimum 1 object per round
                    // correct2: 1
                    // wrong: 0
                    // win: 0
                    // win availability: none
                    // bomb: 0
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 2);
                    preference.put(ROUNDS, 10);
                    preference.put(ITEMS, 1);
                    preference.put(ITEMS_RANDOM, 0);
                    preference.put(ITEMS_MINIMUM, 1);
                    // The comments omit CORRECT1. It is the dominant weight: 10 of 11 pool entries
                    // here.
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 1);
                    preference.put(WRONG, 0);
                    // A cap of 0 does not matter here because WRONG has no weight in this level.
                    preference.put(WRONG_MAX_ABSOLUTE, 0);
                    preference.put(WIN, 0);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 0);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 0);
                    preference.put(BOMB, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 0);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 0);
                    break;
                }
                
                case 2:
                {
                    // 3x2 = 6 objects
                    // 10 rounds
                    // maximum 1 object per round
                    // minimum 1 object per round
                    // correct2: 2
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 0
                    // win availability: none
                    // bomb: 0
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 2);
                    preference.put(ROUNDS, 10);
                    preference.put(ITEMS, 1);
                    preference.put(ITEMS_RANDOM, 0);
                    preference.put(ITEMS_MINIMUM, 1);
                    // Pool is 10+2+1 = 13 entries, so WRONG has about a 1 in 13 chance per draw,
                    // capped at one per round.
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 2);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 0);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 0);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 0);
                    preference.put(BOMB, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 0);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 0);
                    break;
                }
                
                case 3:
                {
                    // 3x3 = 9 objects
                    // 10 rounds
                    // maximum 2 objects per round
                    // minimum 2 object per round
                    // correct2: 2
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 0
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 3);
                    preference.put(ROUNDS, 10);
                    preference.put(ITEMS, 2);
                    preference.put(ITEMS_RANDOM, 0);
                    preference.put(ITEMS_MINIMUM, 2);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 2);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    // Rounds are compared with >=, so WIN can appear from round 4 if the caller
                    // counts rounds from 1.
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 0);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 0);
                    break;
                }
                
                case 4:
                {
                    // 3x3 = 9 objects
                    // 10 rounds
                    // maximum 2 objects per round
                    // minimum 2 object per round
                    // correct2: 2
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 0
                    // bomb: 1
                    // bomb absolute max round: 1
                    // bomb absolute max game: 2
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 3);
                    preference.put(ROUNDS, 10);
                    preference.put(ITEMS, 2);
                    preference.put(ITEMS_RANDOM, 0);
                    preference.put(ITEMS_MINIMUM, 2);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 2);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 0);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 0);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 0);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 0);
                    // Mirrors level 3 with BOMB in place of WIN, using the same per-round cap of 1
                    // and game cap of 2.
                    preference.put(BOMB, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 2);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 5:
                {
                    // 3x3 = 9 objects
                    // 10 rounds
                    // maximum 3 objects per round
                    // minimum 3 object per round
                    // every round 3 objects
                    // correct2: 2
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 1
                    // bomb absolute max round: 1
                    // bomb absolute max game: 2
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 3);
                    preference.put(ROUNDS, 10);
                    // Equal ITEMS and ITEMS_MINIMUM with ITEMS_RANDOM 0 give a fixed 3 objects
                    // each round.
                    preference.put(ITEMS, 3);
                    preference.put(ITEMS_RANDOM, 0);
                    preference.put(ITEMS_MINIMUM, 3);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 2);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 2);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 6:
                {
                    // 3x4 = 12 objects
                    // 15 rounds
                    // maximum 4 objects per round
                    // minimum 2 object per round
                    // every round random 2,3 or 4 objects
                    // correct2: 3
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 2
                    // bomb absolute max round: 1
                    // bomb absolute max game: 3
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 4);
                    preference.put(ROUNDS, 15);
                    // ITEMS 4 with minimum 2 gives the 2, 3 or 4 range. It must not exceed the 12
                    // cells of the 3x4 grid.
                    preference.put(ITEMS, 4);
                    preference.put(ITEMS_RANDOM, 1);
                    preference.put(ITEMS_MINIMUM, 2);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 3);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    // Bomb weight 2 against 10+3+1+1 other entries makes BOMB the most likely
                    // hazard once available.
                    preference.put(BOMB, 2);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 3);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 7:
                {
                    // 3x4 = 12 objects
                    // 20 rounds
                    // maximum 5 objects per round
                    // minimum 3 object per round
                    // every round random 3,4 or 5 objects
                    // correct2: 4
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 2
                    // bomb absolute max round: 1
                    // bomb absolute max game: 3
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 4);
                    preference.put(ROUNDS, 20);
                    preference.put(ITEMS, 5);
                    preference.put(ITEMS_RANDOM, 1);
                    preference.put(ITEMS_MINIMUM, 3);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 4);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 2);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 3);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 8:
                {
                    // 3x4 = 12 objects
                    // 30 rounds
                    // maximum 5 objects per round
                    // minimum 3 object per round
                    // every round random 3,4 or 5 objects
                    // correct2: 4
                    // wrong: 1
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 2
                    // bomb absolute max round: 1
                    // bomb absolute max game: 3
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 4);
                    preference.put(ROUNDS, 30);
                    preference.put(ITEMS, 5);
                    preference.put(ITEMS_RANDOM, 1);
                    preference.put(ITEMS_MINIMUM, 3);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 4);
                    preference.put(WRONG, 1);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 2);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 3);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 9:
                {
                    // 3x4 = 12 objects
                    // 40 rounds
                    // maximum 5 objects per round
                    // minimum 3 object per round
                    // every round random 3,4 or 5 objects
                    // correct2: 4
                    // wrong: 3
                    // wrong absolute max: 1
                    // win: 1
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 3
                    // bomb absolute max round: 1
                    // bomb absolute max game: 4
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 4);
                    preference.put(ROUNDS, 40);
                    preference.put(ITEMS, 5);
                    preference.put(ITEMS_RANDOM, 1);
                    preference.put(ITEMS_MINIMUM, 3);
                    preference.put(CORRECT1, 10);
                    preference.put(CORRECT2, 4);
                    preference.put(WRONG, 3);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 1);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 3);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 4);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
                
                case 10:
                {
                    // 3x4 = 12 objects
                    // 50 rounds
                    // maximum 5 objects per round
                    // minimum 3 object per round
                    // every round random 3,4 or 5 objects
                    // correct2: 5
                    // wrong: 3
                    // wrong absolute max: 1
                    // win: 10
                    // win absolute max round: 1
                    // win absolute max game: 2
                    // win availability: from round 4
                    // bomb: 30
                    // bomb absolute max round: 1
                    // bomb absolute max game: 4
                    // bomb availability: from round 4
                    preference.put(ROWS, 3);
                    preference.put(COLUMNS, 4);
                    preference.put(ROUNDS, 50);
                    preference.put(ITEMS, 5);
                    preference.put(ITEMS_RANDOM, 1);
                    preference.put(ITEMS_MINIMUM, 3);
                    // The full pool from round 4 is 15+5+3+10+30 = 63 entries, so BOMB is drawn
                    // about 30 times in 63 until its round or game cap purges it.
                    preference.put(CORRECT1, 15);
                    preference.put(CORRECT2, 5);
                    preference.put(WRONG, 3);
                    preference.put(WRONG_MAX_ABSOLUTE, 1);
                    preference.put(WIN, 10);
                    preference.put(WIN_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(WIN_MAX_ABSOLUTE_GAME, 2);
                    preference.put(WIN_AVAILABLE_MIN_ROUND, 4);
                    preference.put(BOMB, 30);
                    preference.put(BOMB_MAX_ABSOLUTE_ROUND, 1);
                    preference.put(BOMB_MAX_ABSOLUTE_GAME, 4);
                    preference.put(BOMB_AVAILABLE_MIN_ROUND, 4);
                    break;
                }
            }
            preferences.add(preference);
        }
    }
    
    /**
     * Levels are 1-based. A level below 1 or above the list size falls back to level 1's map.
     */
    HashMap<String,Integer> getPreferences()
    {
        if ((level - 1) < preferences.size() && (level - 1) >= 0)
        {
            return preferences.get(level - 1);
        }
        else
        {
            return preferences.get(0);
        }
    }
}
