package com.amazon.device.ads;

/** Stand-in for Amazon's loaded-ad properties. */
public class AdProperties {
    public enum AdType {
        IMAGE_BANNER
    }

    public AdType getAdType() {
        return AdType.IMAGE_BANNER;
    }
}
