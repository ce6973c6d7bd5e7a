package com.selvoro.inapp.quiz;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class UserLanguage {
	
	// Standard
	public final static String ASSETS_PATH = "languages";
	private final static String ENGLISH = "en";
	
	// Parameters
	private static String languageDefault = ENGLISH;
	private String language = ENGLISH;
	private ArrayList<String> languagePool = new ArrayList<String>();

	public UserLanguage(ArrayList<String> languagePool) {
		this.languagePool = languagePool;
		
		// Use first pool entry as language and new default if valid
		if (languagePool.size() > 0) languageDefault = language = languagePool.get(0);
		
		setLanguage();
	}
	
	private void setLanguage() {
		// Get language of device
		String languageDevice = Locale.getDefault().getLanguage();
		
		// Set language of device if available, else keep the current one
		if (!languageDevice.equals(language)) {
			Iterator<String> iterator = languagePool.iterator();
			// Device language wins only if it is in the pool; otherwise the first pool entry, or
			// English, remains.
			while (iterator.hasNext()) {
				String language = iterator.next();
				if (language.equals(languageDevice)) {
					this.language = language;
					break;
				}
			}
		}
	}
	
	String getLanguage() {
		return language;
	}
	
	static String getLanguageDefault() {
		return languageDefault;
	}
}
