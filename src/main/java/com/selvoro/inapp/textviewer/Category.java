/*
 * Loads a category list for one language from a raw resource and splits each line into a value and
 * a title at the semicolon. readCategory must run before getCategoryTitle or getCategoryValue,
 * which index the loaded lines, while getTitle looks up a string resource for the current
 * category.
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Category {

	public static final String EXTRA_CATEGORY = "ExtraCategory";
	public static final String EXTRA_CATEGORY_TITLE = "ExtraCategoryTitle";
	public static final String EXTRA_SUB_CATEGORY = "ExtraSubCategory";
	public static final String JOKES = "jokes";
	public static final String KNOWLEDGE = "knowledge";
	public static final String QUOTES = "quotes";
	static final String INAPP_ID = "inapp_textviewer";

	private Context context;
	private ArrayList<String> categories = new ArrayList<String>();
	private String category;

	/**
	 * An empty category falls back to JOKES; a null one throws on equals.
	 */
	Category(Context context, String category) {
		this.context = context;
		this.category = category;
		if (category.equals(""))
			setCategory(JOKES); // default category
	}

	void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The resource name is inapp_textviewer_<category>_<language>; getIdentifier gives 0 when none
	 * exists, leaving the list empty. A read error stops reading and keeps the lines read so far.
	 */
	void readCategory(String language) {
		this.categories.clear();
		int id = this.context
				.getResources()
				.getIdentifier(
						INAPP_ID + "_" + this.category + "_" + language,
						"raw",
						this.context.getPackageName());
		if (id > 0) {
			InputStream inputStream = this.context.getResources()
					.openRawResource(id);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					this.categories.add(line);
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
	}

	String getCategory() {
		return this.category;
	}

	/**
	 * Each line needs text after its semicolon: "a;" splits to one part and index 1 throws.
	 */
	String[] getCategoryTitle() {
		final String seperator = ";"; // Don't forget to modify regular expression, if necessary
		String[] categories = new String[this.categories.size()];
		for (int i = 0; i < this.categories.size(); i++)
			categories[i] = this.categories.get(i).split(seperator)[1];
		return categories;
	}
	
	/**
	 * Takes the part before the first semicolon and keeps only a to z and 0 to 9, so "Foo Bar 2"
	 * becomes "ooar2".
	 */
	String getCategoryValue(int id) {
		// "^a-z0-9" matches all characters not in this range. That is e.g. why German umlauts are deleted.
		return this.categories.get(id).split(";")[0].replaceAll("[^a-z0-9]", "");
	}

	String getTitle() {
		int resId = this.context.getResources().getIdentifier(
				"inapp_textviewer_category_" + this.category, "string",
				this.context.getPackageName());
		return resId == 0 ? "" : this.context.getString(resId);
	}
}
