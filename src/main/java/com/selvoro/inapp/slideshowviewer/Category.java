package com.selvoro.inapp.slideshowviewer;

/**
 * A slide show category (Shop1, Space1, Comic1): its start page and slides ship as assets under
 * slideshowviewer/<name>/.
 */
class Category {
	private static final String BASE = "file:///android_asset/slideshowviewer/";
	private static final String DEFAULT = "Comic1";

	private final String baseLink;

	Category(String name) {
		// A null name falls back to Comic1. The trailing slash keeps Space1 from matching Space10
		// pages in isBaseLink.
		baseLink = BASE + (name == null ? DEFAULT : name) + "/";
	}

	String getMainLink() {
		return baseLink + "index.html";
	}

	boolean isMainLink(String url) {
		return getMainLink().equals(url);
	}

	/**
	 * True for the category's own pages, which stay in the viewer.
	 */
	boolean isBaseLink(String url) {
		return url != null && url.startsWith(baseLink);
	}
}
