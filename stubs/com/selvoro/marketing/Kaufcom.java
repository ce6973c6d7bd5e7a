package com.selvoro.marketing;

/** Stand-in for the Kaufcom video ad network: it has no ad, so it hands on at once. */
public class Kaufcom extends VideoAdEmpty {
}
