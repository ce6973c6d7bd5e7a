package com.selvoro.inapp.sticker;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * A texture source holding its own copy of a bitmap's pixels, so the caller may recycle the
 * bitmap before the texture is uploaded.
 */
class BitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Bitmap bitmap;

	BitmapTextureAtlasSource(Bitmap bitmap) {
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	public int getTextureWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getTextureHeight() {
		return bitmap.getHeight();
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config bitmapConfig) {
		// Hands out a fresh copy each time, so whoever receives it may recycle it without touching
		// the held pixels.
		return bitmap.copy(bitmapConfig, false);
	}

	@Override
	public IBitmapTextureAtlasSource deepCopy() {
		return new BitmapTextureAtlasSource(bitmap);
	}
}
