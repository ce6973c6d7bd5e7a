package org.andengine.engine.options;

/** Stand-in for AndEngine's fixed screen orientations. */
public enum ScreenOrientation {
    LANDSCAPE_FIXED,
    PORTRAIT_FIXED
}
