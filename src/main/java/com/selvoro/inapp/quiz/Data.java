/*
 * Loads one quiz category's items for one language from the assets and hands them out one at a
 * time in shuffled order. The file is found by name in the data folder at construction. A missing
 * or empty file leaves the set finished from the start.
 */
package com.selvoro.inapp.quiz;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.util.ByteArrayBuffer;

public class Data {
	static final String ASSETS_PATH = "data";
	
	private Activity activity;
	private ArrayList<String> items = new ArrayList<String> ();
	
	private int category;
	private int position = 0;
	private int itemsSize = 0;
	private String language;
	
	public Data(Activity activity, int category, String language) {
		this.activity = activity;
		this.category = category;
		this.language = language;
		
		boolean isLoaded = load();
		if (isLoaded) {
			shuffle();
		}
	} /* Data */
	
    private boolean load() {
    	InputStream is = null;
    	
    	//  Load data base
		String path = "quiz" + File.separator + ASSETS_PATH;
		String[] properties = null;
		try {
			properties = activity.getAssets().list(path);
		} catch (IOException e) {}
		if (properties == null) return false;
		for (String propertiesFile : properties) {
			// The file name is built from category and language, so category 3 with "en" gives
			// cat3_en.txt.
			String propertiesFileName = "cat" + category + "_" + language + ".txt";
			if (propertiesFile.equals(propertiesFileName)) {
				try {
					is = activity.getAssets().open(path + File.separator + propertiesFileName);
				} catch (IOException e) {}
				break;
			}
		}
		if (is == null) return false;
		return split(is);
	} /* load */
	
    private boolean split(InputStream is) {
    	BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(20);
		int current = 0;
		try {
			// A read failure keeps whatever bytes were read before it.
			while ((current = bufferedInputStream.read()) != -1) {
				baf.append((byte) current);
			}
			bufferedInputStream.close();
			is.close();
		} catch (IOException e) {}
		String categoryItems = new String(baf.toByteArray());
		String items[] = categoryItems.split("\u00a7\u00a7");
		for (String item : items) {
			// Empty pieces, such as the one after a trailing separator, are dropped.
			if (!item.equals("")) {
				this.items.add(item);
			}
		}
		itemsSize = this.items.size();
		
		return itemsSize > 0 ? true : false;
	} /* split */
    
    private void shuffle() {
    	Collections.shuffle(items);
    }
	
	/**
	 * Returns each item once in shuffled order, then an empty string on every later call.
	 */
	String getItem() {
		if (isFinished()) {
			return "";
		} else {
			return items.get(position++);
		}
	} /* getItem */
	
	boolean isFinished() {
		return position >= itemsSize;
	} /* isFinished */
	
	int getSize() {
		return itemsSize;
	} /* getSize */
}
