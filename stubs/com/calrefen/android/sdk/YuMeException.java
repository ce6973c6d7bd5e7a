package com.calrefen.android.sdk;

/** Stand-in for the YuMe SDK's error. */
public class YuMeException extends Exception {
    public YuMeException(String message) {
        super(message);
    }
}
