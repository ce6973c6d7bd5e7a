package com.amazon.device.ads;

/** Stand-in for Amazon's targeting options. */
public class AdTargetingOptions {
    private int age;

    public AdTargetingOptions setAge(int age) {
        this.age = age;
        return this;
    }
}
