package org.andengine.entity.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.andengine.entity.Entity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for AndEngine's screen capture: nothing is rendered here, so a capture writes a plain
 * white PNG of the asked size to the file and reports it.
 */
public class ScreenCapture extends Entity {

    public interface IScreenCaptureCallback {
        void onScreenCaptured(String filePath);

        void onScreenCaptureFailed(String filePath, Exception exception);
    }

    public void capture(int x, int y, int width, int height, String filePath, IScreenCaptureCallback callback) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (IOException | IllegalArgumentException e) {
            callback.onScreenCaptureFailed(filePath, e);
            return;
        }
        callback.onScreenCaptured(filePath);
    }
}
