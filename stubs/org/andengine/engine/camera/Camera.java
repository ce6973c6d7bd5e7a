package org.andengine.engine.camera;

/** Stand-in for AndEngine's camera: the visible part of the scene, in scene pixels. */
public class Camera {
    private final float x, y, width, height;

    public Camera(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
