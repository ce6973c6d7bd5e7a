/*
 * Stores one best value per category number and id in the app's private preferences. The value is
 * loaded on construction and written only when save is called.
 */
package com.selvoro.inapp.quiz;

import android.content.Context;
import android.content.SharedPreferences;

public class Highscore {
	static final int TYPE_ASCENDING = 0;
	static final int TYPE_DESCENDING = TYPE_ASCENDING + 1;
	static final int CATEGORY_TRY = 0;
	static final int CATEGORY_TIME = CATEGORY_TRY + 1;
	static final int CATEGORY_SCORE = CATEGORY_TIME + 1;
	
	private static final String PREFERENCES_HIGHSCORE = "Highscore_";
	
	private SharedPreferences preferences;
	private String id;
	private int type;
	private int category;
	private long value;
	
	public Highscore(Context context, int category, int type, String id) {
		this.category = category;
		this.type = type;
		this.id = id;
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		read();
	} /* Highscore */
	
	private void read() {
		// A missing entry reads as 0.
		value = preferences.getLong(PREFERENCES_HIGHSCORE + category + "_" + id, 0);
	} /* read */
	
	public void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PREFERENCES_HIGHSCORE + category + "_" + id, value);
		// commit writes the value before returning.
		editor.commit();
	} /* save */
	
	boolean setValue(long value) {
		// 0 means no value yet, so the first value is always taken; ascending keeps smaller values
		// and descending keeps larger ones, so with 7 stored, descending accepts 9 but not 5.
		if (this.value == 0 || (type == TYPE_ASCENDING && value < this.value) || (type == TYPE_DESCENDING && value > this.value)) {
			this.value = value;
			return true;
		}
		return false;
	} /* setValue */
	
	long getValue() {
		return value;
	} /* getValue */
}
