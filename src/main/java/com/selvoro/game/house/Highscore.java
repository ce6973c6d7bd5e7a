/*
 * Keeps the current game score and the best score, loading the best from private preferences named
 * after the package when created. increase raises the best along with the current score, and the
 * best is stored only when save is called.
 */
package com.selvoro.game.house;

import android.content.Context;
import android.content.SharedPreferences;

public class Highscore {

	private static final String PREFERENCES_HIGHSCORE = "Highscore";
	
	public static final int HIGHSCORE_PLUS_100 = 100;

	private int highscore;
	private int yourscore;
	
	private SharedPreferences preferences;

	Highscore (Context context) {
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		read();
	}
	
	private void read() {
		highscore = preferences.getInt(PREFERENCES_HIGHSCORE, 0);
	}
	
	/**
	 * For example, with a best of 250 and a score of 240, increase(100) gives a score of 340 and a
	 * best of 340.
	 */
	public void increase(int value) {
		yourscore = yourscore + value;
		if (yourscore > highscore) {
			highscore = yourscore;
		}
	}
	
	public void setYourscore (int yourscore) {
		this.yourscore = yourscore;
	}
	
	public int getHighscore () {
		return highscore;
	}
	
	public int getYourscore () {
		return yourscore;
	}
	
	public void save() {
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(PREFERENCES_HIGHSCORE, highscore);
    	editor.commit();
	}

}
