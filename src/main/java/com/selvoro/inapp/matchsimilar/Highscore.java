/*
 * Keeps one best result in the app's default-named SharedPreferences file, under a key built from
 * a category constant and a caller id; category 1 with id "0-3x4" gives "Highscore_1_0-3x4". The
 * value is read once at construction. setValue compares only in memory, and only save writes the
 * value back.
 */
package com.selvoro.inapp.matchsimilar;

import android.content.Context;
import android.content.SharedPreferences;

public class Highscore {
	
	static final int CATEGORY_TRY = 0;
	static final int CATEGORY_TIME = 1;
	
	static final int TYPE_ASCENDING = 0;
	static final int TYPE_DESCENDING = 1;
	
	private static final String PREFERENCES_HIGHSCORE = "Highscore_";
	
	private int category;
	private int type;
	private String id;
	/**
	 * 0 means no record yet.
	 */
	private long value;
	
	private SharedPreferences preferences;
	
	public Highscore(Context context, int category, int type, String id) {
		this.category = category;
		this.type = type;
		this.id = id;
		
		preferences = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
		
		read();
	}
	
	private void read() {
		value = preferences.getLong(PREFERENCES_HIGHSCORE + category + "_" + id, 0);
	}
	
	public void save() {
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putLong(PREFERENCES_HIGHSCORE + category + "_" + id, value);
		
		// commit writes synchronously, so the value is stored when save returns.
		editor.commit();
	}
	
	/**
	 * Returns true when the value is replaced. Example, ascending with 12 stored: 10 returns true
	 * and replaces it, while 15 returns false and keeps 12.
	 */
	boolean setValue(long value) {
		boolean newRecord = false;
		
		// A stored 0 means no record yet, so any value wins; ascending keeps the lowest value and
		// descending keeps the highest.
		if (this.value == 0 || (type == TYPE_ASCENDING && value < this.value) || (type == TYPE_DESCENDING && value > this.value)) {
			this.value = value;
			newRecord = true;
		}
		
		return newRecord;
	}
	
	long getValue() {
		return value;
	}
}
