package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndEngine's texture atlas: keeps its size and sources; load uploads nothing. */
public class BitmapTextureAtlas {
    private final int width, height;
    private final List<IBitmapTextureAtlasSource> sources = new ArrayList<>();
    private boolean loaded;

    public BitmapTextureAtlas(TextureManager textureManager, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addTextureAtlasSource(IBitmapTextureAtlasSource source, int x, int y) {
        // Only the far edges are checked; AndEngine also rejects a negative x or y.
        if (x + source.getTextureWidth() > width || y + source.getTextureHeight() > height) {
            throw new IllegalArgumentException("Texture source does not fit the atlas");
        }
        sources.add(source);
    }

    public void load() {
        // Only a flag is set; AndEngine hands the atlas to the texture manager for upload.
        loaded = true;
    }

    public void unload() {
        loaded = false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
