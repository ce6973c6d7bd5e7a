package com.flurry.android.ads;

/** Stand-in for Flurry's ad error kinds. */
public enum FlurryAdErrorType {
    FETCH,
    RENDER,
    CLICK
}
