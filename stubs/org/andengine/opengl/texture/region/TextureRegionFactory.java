package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/** Stand-in for AndEngine's texture region factory. */
public class TextureRegionFactory {
    public static TextureRegion createFromSource(BitmapTextureAtlas atlas, IBitmapTextureAtlasSource source, int x, int y) {
        // Unlike AndEngine, the source is not added to the atlas here.
        return new TextureRegion(atlas, x, y, source.getTextureWidth(), source.getTextureHeight());
    }
}
