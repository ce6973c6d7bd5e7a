/*
 * Shows a static info screen whose background image is decoded from the app's assets. Tapping the
 * background closes it, and screen start and stop are reported to the analytics helper.
 */
package com.selvoro.inapp.ape;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.api.GoogleAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class InfoActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inapp_ape_info);
    setBackground();
    findViewById(R.id.ImageViewInAppApeBackground).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
  }

  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.activityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.activityStop(this);
  }

  private void setBackground() {
    ImageView imageView = (ImageView)findViewById(R.id.ImageViewInAppApeBackground);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // No density scaling and 2 bytes per pixel, as on the other screens.
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    // try-with-resources closes the asset stream even if decoding fails; an IOException leaves the
    // view without a bitmap.
    try (InputStream in = getAssets().open(ApeActivity.ASSETS_PATH + File.separator + "background_info.jpg")) {
      imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
    } catch (IOException e) {
    }
  }

}
