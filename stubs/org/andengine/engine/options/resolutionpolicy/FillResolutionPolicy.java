package org.andengine.engine.options.resolutionpolicy;

/** Stand-in for AndEngine's policy that fills the whole surface. */
public class FillResolutionPolicy implements IResolutionPolicy {
}
