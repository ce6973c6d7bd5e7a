/*
 * Holds the text entries of one category, subcategory and language, read one per line from a raw
 * resource, and steps through them in a ring. The constructor reads the entries and restores the
 * last saved position from shared preferences; saveCurrentPosition writes it back under a key
 * built from the three names.
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Data {

	private Context context;
	private String category;
	private String subCategory;
	private String language;
	private ArrayList<String> data = new ArrayList<String>();
	private int dataSize;
	private int position;
	private SharedPreferences sharedPreferences;
	private String keySharedPreferences;

	Data(Context context, String category, String subCategory, String language) {
		this.context = context;
		this.category = category;
		this.subCategory = subCategory;
		this.language = language;
		// A separate key per category, subcategory and language lets each list remember its own
		// place.
		this.keySharedPreferences = "LastPosition_" + category + "_"
				+ subCategory + "_" + language;
		this.sharedPreferences = context.getSharedPreferences(
				context.getPackageName() + "_TextViewer", Context.MODE_PRIVATE);
		this.readData();
		this.reset();
	}

	/**
	 * A missing resource leaves the list empty, making dataSize 0 so getPrev and getNext return
	 * "".
	 */
	private void readData() {
		this.data.clear();
		int id = (this.context
				.getResources()
				.getIdentifier(
						Category.INAPP_ID + "_" + this.category + "_"
								+ this.subCategory + "_" + this.language,
						"raw", this.context.getPackageName()));
		if (id > 0) {
			InputStream inputStream = this.context.getResources()
					.openRawResource(id);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					this.data.add(format(line));
				}
			} catch (IOException e) {
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Nothing to do
				}
			}
		}
		this.dataSize = this.data.size();
	}

	/**
	 * Each §CRLF§ token becomes a newline, letting one line hold several paragraphs.
	 */
	String format(String data) {
		return data.replaceAll("§CRLF§", "\n");
	}

	/**
	 * Wraps below 0 to the last entry; from the starting position -1 the first call gives entry
	 * dataSize - 1.
	 */
	String getPrev() {
		if (this.dataSize == 0)
			return "";
		this.position--;
		if (this.position < 0)
			this.position = this.dataSize - 1;
		return this.data.get(this.position);
	}

	/**
	 * From a saved position of 3 the first call shows entry 4; from -1 it shows entry 0.
	 */
	String getNext() {
		if (this.dataSize == 0)
			return "";
		this.position++;
		if (this.position >= this.dataSize)
			this.position = 0;
		return this.data.get(this.position);
	}

	/**
	 * -1 means nothing was saved or the saved index lies beyond the current list, so reading
	 * restarts at entry 0.
	 */
	private int getLastPosition() {
		int position = this.sharedPreferences.getInt(this.keySharedPreferences,
				-1);
		if (position >= this.dataSize)
			position = -1;
		return position;
	}

	void saveCurrentPosition() {
		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		editor.putInt(this.keySharedPreferences, this.position);
		editor.commit();
	}

	private void reset() {
		this.position = this.getLastPosition();
	}
}
