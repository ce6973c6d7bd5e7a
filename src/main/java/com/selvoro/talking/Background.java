/*
 * Decodes a drawable resource into a 16-bit bitmap and shows it in the given ImageView.
 */
package com.selvoro.talking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class Background
{
	public static void setResource(ImageView bg, int bgId)
	{
		// load background image
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// Skipping density scaling keeps the resource's own pixel size; RGB_565 drops alpha,
		// halving memory.
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(bg.getContext().getResources(), bgId, bitmapFactoryOptions);
		bg.setImageBitmap(bitmap);
	}

}
