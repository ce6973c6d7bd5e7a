/*
 * Keeps one best score per category constant and id in SharedPreferences. The value is read at
 * construction. setValue decides whether a new result beats the stored one, and save writes it
 * back.
 */
package com.selvoro.inapp.slidingpuzzle;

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
	
	private long value;
	
	private SharedPreferences preferences;
	
	
	public Highscore(Context context, int category, int type, String id) {
		this.category = category;
		this.type = type;
		this.id = id;
		
		this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		read();
	}
	
	private void read() {
		// The key looks like "Highscore_1_3"; a missing key reads as 0.
		value = this.preferences.getLong(PREFERENCES_HIGHSCORE + category + "_" + id, 0);
	}
	
	public void save() {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(PREFERENCES_HIGHSCORE + category + "_" + id, value);
		// commit writes to storage before returning.
		editor.commit();
	}
	
	boolean setValue(long value) {
		boolean newValue;
		// A stored 0 means no score yet, so any value is taken. For TYPE_ASCENDING lower wins, so
		// 30 replaces 45; for TYPE_DESCENDING higher wins.
		if (this.value == 0 || type == TYPE_ASCENDING && value < this.value || type == TYPE_DESCENDING && value > this.value) {
			this.value = value;
			newValue = true;
		} else {
			 newValue = false;
		}
		return newValue;
	}
	
	long getValue() {
		return value;
	}
}
