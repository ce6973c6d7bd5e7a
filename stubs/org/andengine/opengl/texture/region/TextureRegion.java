package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/** Stand-in for AndEngine's texture region: a rectangle of an atlas. */
public class TextureRegion {
    private final BitmapTextureAtlas texture;
    private final float x, y, width, height;

    public TextureRegion(BitmapTextureAtlas texture, float x, float y, float width, float height) {
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
