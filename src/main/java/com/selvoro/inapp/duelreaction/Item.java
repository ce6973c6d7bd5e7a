/*
 * Describes one game cell's content as an Object value and maps that value to its cell bitmap,
 * result-screen bitmap, SoundFX index and point value. getRandomItems is static and draws a
 * round's list of Objects from a weighted pool built from a LevelPreferences map. Two static
 * counters are shared by every Item, persist across rounds and gate WIN and BOMB draws per game.
 * The Context constructor resets those counters. setObject notifies a registered OnItemListener
 * only when the value changes.
 */
package com.selvoro.inapp.duelreaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Random;

public class Item
{
    /**
     * Game-wide count of WIN objects drawn by getRandomItems, compared with WIN_MAX_ABSOLUTE_GAME;
     * only the Context constructor resets it.
     */
    static int winGame = 0;
    /**
     * Same game-wide count as winGame, but for BOMB, compared with BOMB_MAX_ABSOLUTE_GAME.
     */
    static int bombGame = 0;
    private Object object = Object.IDLE;
    private Context context;
    private BitmapFactory.Options options;
    private OnItemListener onItemListener;
    
    /**
     * Resets both static counters, so building any Item with a Context restarts the per-game WIN
     * and BOMB limits for all items.
     */
    public Item(Context context)
    {
        this.object = Object.IDLE;
        this.context = context;
        winGame = 0;
        bombGame = 0;
        options = new BitmapFactory.Options();
        // Decode at the resource's pixel size with no density scaling, in 16-bit RGB_565 with no
        // alpha channel, which uses half the memory of ARGB_8888.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Copies only the context and the current Object; the listener is not carried over and the
     * static counters are left untouched.
     */
    public Item(Item item)
    {
        this.context = item.getContext();
        this.object = item.getObject();
    }

    void setObject(Object object)
    {
        // Assigning the current value again does nothing, so the listener fires only on a real
        // change.
        if (this.object != object)
        {
            this.object = object;

            if (this.onItemListener != null)
            {
                onItemListener.onObjectChanged();
            }
        }
    }

    /**
     * Decodes a new bitmap on every call; IDLE and any unlisted value both map to the all_clear
     * drawable.
     */
    Bitmap getBitmap()
    {
        int resId;

        switch (object)
        {            
            case CORRECT1:
            {
                resId = R.drawable.inapp_duelreaction_object_correct1;
            }
            break;

            case CORRECT2:
            {
                resId = R.drawable.inapp_duelreaction_object_correct2;
            }
            break;

            case WRONG:
            {
                resId = R.drawable.inapp_duelreaction_object_wrong;
            }
            break;

            case WIN:
            {
                resId = R.drawable.inapp_duelreaction_object_win;
            }
            break;

            case BOMB:
            {
                resId = R.drawable.inapp_duelreaction_object_bomb;
            }
            break;

            case IDLE:
            default:
            {
                resId = R.drawable.all_clear;
            }
            break;
        }

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    Bitmap getBitmapScreen(boolean win)
    {
        String object = "idle";

        switch (this.object)
        {
            case CORRECT1:
            {
                object = "correct1";
            }
            break;

            case CORRECT2:
            {
                object = "correct2";
            }
            break;

            case WRONG:
            {
                object = "wrong";
            }
            break;

            case WIN:
            {
                object = "win";
            }
            break;

            case BOMB:
            {
                object = "bomb";
            }
            break;

            case IDLE:
            default:
            {
                object = "idle";
            }
            break;
        }

        // The drawable is looked up by name at runtime, for example WRONG with win false resolves
        // "inapp_duelreaction_screen_wrong_loose".
        int resId = context.getResources().getIdentifier("inapp_duelreaction_screen_" + object + "_" + (win ? "win" : "loose"), "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The returned value is a SoundFX constant, used there as an index into its sound and stream
     * arrays.
     */
    int getSoundId()
    {
        int soundId;

        switch (object)
        {
            case CORRECT1:
            {
                soundId = SoundFX.CORRECT1;
            }
            break;

            case CORRECT2:
            {
                soundId = SoundFX.CORRECT2;
            }
            break;

            case WRONG:
            {
                soundId = SoundFX.WRONG;
            }
            break;

            case WIN:
            {
                soundId = SoundFX.WIN;
            }
            break;

            case BOMB:
            {
                soundId = SoundFX.BOMB;
            }
            break;

            case IDLE:
            default:
            {
                soundId = SoundFX.IDLE;
            }
            break;
        }

        return soundId;
    }

    /**
     * Signed score delta for the current Object, for example CORRECT1 followed by WRONG gives 100
     * + (-200) = -100; IDLE also costs 100.
     */
    int getPoints()
    {
        int points;

        switch (object)
        {
            case CORRECT1:
            {
                points = 100;
            }
            break;

            case CORRECT2:
            {
                points = 300;
            }
            break;

            case WRONG:
            {
                points = -200;
            }
            break;

            case WIN:
            {
                points = 1000;
            }
            break;

            case BOMB:
            {
                points = -1000;
            }
            break;

            case IDLE:
            default:
            {
                points = -100;
            }
            break;
        }

        return points;
    }

    Object getObject()
    {
        return object;
    }

    boolean isObject(Object object)
    {
        // Identity comparison is enough because enum constants are singletons.
        return (this.object == object) ? true : false;
    }
    
    /**
     * Returns size Objects drawn with replacement from a pool where each kind appears as many
     * times as its preference count, so a kind's weight is its count over the pool size.
     */
    static ArrayList<Object> getRandomItems(int size, LevelPreferences levelPreferences, int round)
    {
        ArrayList<Object> randomItems = new ArrayList<Object>(size);
        ArrayList<Object> array = new ArrayList<Object>();
        
        int correct1 = levelPreferences.getPreferences().get(LevelPreferences.CORRECT1);
        for (int i = 0; i < correct1; i ++)
        {
            array.add(Object.CORRECT1);
        }
        
        int correct2 = levelPreferences.getPreferences().get(LevelPreferences.CORRECT2);
        for (int i = 0; i < correct2; i ++)
        {
            array.add(Object.CORRECT2);
        }
        
        int wrong = levelPreferences.getPreferences().get(LevelPreferences.WRONG);
        for (int i = 0; i < wrong; i ++)
        {
            array.add(Object.WRONG);
        }
        
        // WIN entries join the pool only while the game count is under its game maximum and round
        // has reached the minimum round, for example at level 3 round 4 the pool holds 10+2+1+1 =
        // 14 entries, giving WIN a 1 in 14 chance per draw.
        if (winGame < levelPreferences.getPreferences().get(LevelPreferences.WIN_MAX_ABSOLUTE_GAME) &&
            round >= levelPreferences.getPreferences().get(LevelPreferences.WIN_AVAILABLE_MIN_ROUND))
        {
            int win = levelPreferences.getPreferences().get(LevelPreferences.WIN);
            for (int i = 0; i < win; i ++)
            {
                array.add(Object.WIN);
            }
        }
        
        if (bombGame < levelPreferences.getPreferences().get(LevelPreferences.BOMB_MAX_ABSOLUTE_GAME) &&
            round >= levelPreferences.getPreferences().get(LevelPreferences.BOMB_AVAILABLE_MIN_ROUND))
        {
            int bomb = levelPreferences.getPreferences().get(LevelPreferences.BOMB);
            for (int i = 0; i < bomb; i ++)
            {
                array.add(Object.BOMB);
            }
        }
        
        // Per-call caps: once a kind's draws reach its cap, every entry of that kind is removed
        // from the pool for the rest of this call.
        int hasWrong = 0;
        int maxWrong = levelPreferences.getPreferences().get(LevelPreferences.WRONG_MAX_ABSOLUTE);
        int hasWin = 0;
        int maxWin = levelPreferences.getPreferences().get(LevelPreferences.WIN_MAX_ABSOLUTE_ROUND);
        int hasBomb = 0;
        int maxBomb = levelPreferences.getPreferences().get(LevelPreferences.BOMB_MAX_ABSOLUTE_ROUND);
        boolean isGoodItem = false;
        
        for (int i = 0; i < size; i ++)
        {
            // Uniform pick over the current pool entries; the pool shrinks only through the
            // removals below.
            Object item = array.get(new Random().nextInt(array.size()));
            
            if (item == Object.WRONG)
            {
                hasWrong ++;
                
                // With a cap of 0 or 1, the first WRONG drawn removes all WRONG entries, so at
                // most one WRONG appears in the result.
                if (hasWrong >= maxWrong)
                {
                    for (int j = 0; j < array.size(); j ++)
                    {
                        if (array.get(j) == Object.WRONG)
                        {
                            array.remove(j);
                            // Step back after removing so the element that shifted into slot j is
                            // checked too.
                            j --;
                        }
                    }
                }
            }
            else if (item == Object.WIN)
            {
                // The static count rises here, so later calls in the same game stop adding WIN
                // entries once it reaches the game maximum.
                winGame ++;
                hasWin ++;
                if (hasWin >= maxWin)
                {
                    for (int j = 0; j < array.size(); j ++)
                    {
                        if (array.get(j) == Object.WIN)
                        {
                            array.remove(j);
                            j --;
                        }
                    }
                }
            }
            else if (item == Object.BOMB)
            {
                bombGame ++;
                hasBomb ++;
                if (hasBomb >= maxBomb)
                {
                    for (int j = 0; j < array.size(); j ++)
                    {
                        if (array.get(j) == Object.BOMB)
                        {
                            array.remove(j);
                            j --;
                        }
                    }
                }
            }
            
            // Only CORRECT1, CORRECT2 and WIN count as good; WRONG and BOMB do not.
            if (!isGoodItem &&
                (item == Object.CORRECT1 || item == Object.CORRECT2 || item == Object.WIN))
            {
                isGoodItem = true;
            }
            
            randomItems.add(item);
        }
        
        // make sure every round contains at least one good item
        if (!isGoodItem)
        {
            // Overwrites the last slot; any BOMB replaced here has already been added to bombGame.
            randomItems.set(size - 1, Object.CORRECT1);
        }
        
        return randomItems;
    }

    Context getContext()
    {
        return context;
    }

    void setOnItemListener(OnItemListener onItemListener)
    {
        this.onItemListener = onItemListener;
    }
    
    /**
     * Cell contents; the order here does not affect the SoundFX indices, which are mapped
     * explicitly in getSoundId.
     */
    enum Object
    {
        IDLE,
        CORRECT1,
        CORRECT2,
        WRONG,
        WIN,
        BOMB
    }
    
    /**
     * Callback used by setObject after the Object value has changed.
     */
    interface OnItemListener
    {
        public void onObjectChanged();
    }
}
