package com.amazon.device.ads;

/** Stand-in for Amazon's ad handle. */
public interface Ad {
}
