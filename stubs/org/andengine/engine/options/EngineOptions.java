package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

/** Stand-in for AndEngine's engine options. */
public class EngineOptions {
    private final Camera camera;

    /**
     * Only the camera is kept here; AndEngine also keeps the other three settings.
     */
    public EngineOptions(boolean fullscreen, ScreenOrientation orientation, IResolutionPolicy resolutionPolicy, Camera camera) {
        this.camera = camera;
    }
}
