package com.calrefen.android.sdk;

/** Stand-in for the YuMe SDK: it is never initialised, so de-initialising reports that. */
public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
    public void YuMeSDK_DeInit() throws YuMeException {
        throw new YuMeException("YuMe SDK is not initialised");
    }
}
