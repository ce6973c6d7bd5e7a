package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Stand-in for AndEngine's sprite: a textured rectangle whose properties are kept, not drawn. */
public class Sprite extends Entity implements ITouchArea {
    private final TextureRegion textureRegion;
    private float scaleX = 1, scaleY = 1, rotation, alpha = 1;
    private boolean flippedHorizontal, flippedVertical;

    public Sprite(float x, float y, TextureRegion textureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y);
        this.textureRegion = textureRegion;
    }

    public float getWidth() {
        return textureRegion.getWidth();
    }

    public float getHeight() {
        return textureRegion.getHeight();
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setFlippedHorizontal(boolean flipped) {
        flippedHorizontal = flipped;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public void setFlippedVertical(boolean flipped) {
        flippedVertical = flipped;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    /** Hit test on the scaled rectangle around the sprite's centre (rotation is not taken into account). */
    public boolean contains(float px, float py) {
        float halfWidth = getWidth() * scaleX / 2, halfHeight = getHeight() * scaleY / 2;
        float centreX = x + getWidth() / 2, centreY = y + getHeight() / 2;
        return Math.abs(px - centreX) <= halfWidth && Math.abs(py - centreY) <= halfHeight;
    }

    public boolean onAreaTouched(TouchEvent touchEvent, float touchAreaLocalX, float touchAreaLocalY) {
        return false;
    }
}
