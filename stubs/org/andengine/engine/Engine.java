package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

import java.util.concurrent.locks.ReentrantLock;

/** Stand-in for AndEngine's engine: holds the scene and the lock that guards it; it renders nothing. */
public class Engine {
    private final EngineLock engineLock = new EngineLock();
    private final EngineOptions engineOptions;
    private Scene scene;

    public Engine(EngineOptions engineOptions) {
        this.engineOptions = engineOptions;
    }

    public EngineLock getEngineLock() {
        return engineLock;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public static class EngineLock extends ReentrantLock {
    }
}
