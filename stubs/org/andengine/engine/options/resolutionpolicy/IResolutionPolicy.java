package org.andengine.engine.options.resolutionpolicy;

/** Stand-in for AndEngine's resolution policy type. */
public interface IResolutionPolicy {
}
