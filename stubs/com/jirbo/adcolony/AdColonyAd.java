package com.jirbo.adcolony;

/** Stand-in for an AdColony ad. */
public class AdColonyAd {
}
