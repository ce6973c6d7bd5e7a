package com.calrefen.android.sdk;

/** Stand-in for the YuMe SDK's entry interface. */
public interface YuMeSDKInterface {
    void YuMeSDK_DeInit() throws YuMeException;
}
