/*
 * Chooses the text language for a category and keeps it in static fields shared by all instances.
 * The constructor lists the pool languages that have a raw resource for the category, then keeps
 * the current language if still listed, else tries the device language, then "en", then the first
 * listed one. For example, with only "de" and "it" files and a French device, the choice falls
 * through to "de".
 */
package com.selvoro.inapp.textviewer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Language {

	/**
	 * Order matters: setLanguagesReadable maps display names by index into this array.
	 */
	private static final String[] LANGUAGE_POOL = { "en", "de", "it", "es" }; // lowercase letters!
	private static HashMap<String, String> languagesReadable = new HashMap<String, String>();
	private static ArrayList<String> languages = new ArrayList<String>();
	private static String language;
	private Context context;
	public static final String EXTRA_LANGUAGE = "ExtraLanguage";

	Language(Context context, String category) {
		this.context = context;
		this.setLanguagesReadable();
		this.setLanguages(category);
		if (!isLanguageAvailable(language))
			language = null;
		if (language == null)
			this.setUserLanguage();
		if (language == null)
			this.setDefaultLanguage();
		// With an empty list setFirstLanguage changes nothing, so the language stays "en".
		if (!isLanguageAvailable(language))
			this.setFirstLanguage();
	}

	private void setLanguages(String category) {
		languages.clear();
		for (String lang : LANGUAGE_POOL) {
			int id = this.context
					.getResources()
					.getIdentifier(
							Category.INAPP_ID + "_" + category + "_" + lang,
							"raw",
							this.context.getPackageName());
			if (id > 0)
				languages.add(lang);
		}
	}

	private void setUserLanguage() {
		if (isLanguageAvailable(Locale.getDefault().getLanguage()))
			language = Locale.getDefault().getLanguage();
	}

	private void setDefaultLanguage() {
		language = LANGUAGE_POOL[0];
	}

	private void setLanguagesReadable() {
		if (languagesReadable.size() > 0)
			return; // Don't execute it again
		languagesReadable.put(LANGUAGE_POOL[0], "English");
		languagesReadable.put(LANGUAGE_POOL[1], "Deutsch");
		languagesReadable.put(LANGUAGE_POOL[2], "Italiano");
		languagesReadable.put(LANGUAGE_POOL[3], "Español");
	}

	private void setFirstLanguage() {
		if (languages.size() != 0)
			language = languages.get(0);
	}

	/**
	 * An unavailable language returns false and leaves the current choice unchanged.
	 */
	static boolean setLanguage(String language) {
		if (isLanguageAvailable(language))
			Language.language = language;
		else
			return false;
		return true;
	}

	static boolean isLanguageAvailable(String language) {
		return (language != null && languages.contains(language)) ? true
				: false;
	}

	static String getLanguage() {
		return language;
	}

	String[] getAvailableLanguages() {
		return languages.toArray(new String[languages.size()]);
	}

	String getLanguagesReadable(String language) {
		return languagesReadable.get(language);
	}
}
