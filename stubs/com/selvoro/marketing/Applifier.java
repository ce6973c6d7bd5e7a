package com.selvoro.marketing;

/** Stand-in for the Applifier video ad network: it has no ad, so it hands on at once. */
public class Applifier extends VideoAdEmpty {
}
