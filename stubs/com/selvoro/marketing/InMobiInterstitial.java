package com.selvoro.marketing;

/** Stand-in for the InMobiInterstitial video ad network: it has no ad, so it hands on at once. */
public class InMobiInterstitial extends VideoAdEmpty {
}
