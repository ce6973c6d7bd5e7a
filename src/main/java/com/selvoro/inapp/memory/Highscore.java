/*
 * Keeps one best score, read on construction from the app's package-named SharedPreferences under
 * Highscore_, the category, an underscore and the id, and written back only by save. setValue
 * replaces the score when no record exists yet, which is stored as 0, or when the new value beats
 * it: lower wins for TYPE_ASCENDING, higher for TYPE_DESCENDING.
 */
package com.selvoro.inapp.memory;

import android.content.Context;
import android.content.SharedPreferences;

public class Highscore
{
    static final int        CATEGORY_TRY  = 0;
    static final int        CATEGORY_TIME = 1;
    static final int        TYPE_ASCENDING    = 0;
    static final int        TYPE_DESCENDING   = 1;
    
    private static final String PREFERENCES_HIGHSCORE   = "Highscore_";
    private long                value;
    private int                 category;
    private int                 type;
    private String              id;
    private SharedPreferences   preferences;
    
    public Highscore (Context context, int category, int type, String id)
    {
        this.category = category;
        this.type = type;
        this.id = id;
        this.preferences = context.getSharedPreferences (context.getPackageName () + "_preferences", Context.MODE_PRIVATE);
        read ();
    }
    
    private void read ()
    {
        value = preferences.getLong (PREFERENCES_HIGHSCORE + category +
                "_" + id, 0);
    }
    
    public void save ()
    {
        SharedPreferences.Editor editor = preferences.edit ();
        editor.putLong (PREFERENCES_HIGHSCORE + category + "_" + id, value);
        editor.commit ();
    }
    
    boolean setValue (long value)
    {
        // Example: ascending with 30 stored, 24 is taken and returns true while 35 is refused;
        // with 0 stored, any value is taken.
        if (this.value == 0 || 
                ((this.type == TYPE_ASCENDING && value < this.value) ||
                (this.type == TYPE_DESCENDING && value > this.value)))
        {
            this.value = value;
            return true;
        }
        
        return false;
    }
    
    long getValue ()
    {
        return value;
    }
}
