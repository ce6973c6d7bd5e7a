package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

/** Stand-in for AndEngine's bitmap texture source. */
public interface IBitmapTextureAtlasSource {
    int getTextureWidth();

    int getTextureHeight();

    Bitmap onLoadBitmap(Bitmap.Config bitmapConfig);

    IBitmapTextureAtlasSource deepCopy();
}
