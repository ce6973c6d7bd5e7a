package com.selvoro.talking.baum.Talking3FriendsCatsandBunny;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
