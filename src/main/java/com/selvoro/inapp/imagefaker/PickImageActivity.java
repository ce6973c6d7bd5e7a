/*
 * Lets the user pick an image from the system gallery, then shows it in a WebView wrapped in
 * generated HTML, where it can be rotated in 90 degree steps and scrolled back to the centre. The
 * picker result is decoded at reduced size only to learn the image's aspect ratio, which fixes the
 * display width, height and padding used by the HTML and by the centring arithmetic. Each finished
 * page load schedules a centring scroll on a Timer, and the task posts back to the main-thread
 * Handler. The Next button snapshots the WebView after a short delay, scales it to 320 px wide,
 * writes it as a PNG into the cache directory, and starts VideoAd with ShowImageActivity's class
 * name as an extra. Both timers are cancelled in onStop.
 */
package com.selvoro.inapp.imagefaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.VideoAd;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * PickImageActivity is designed to activate the Media Gallery (or something
 * similar) where the user will be able to pick an image.
 * 
 * 
 */

public class PickImageActivity extends Activity implements View.OnClickListener {
	/**
	 * Name of the file in getCacheDir() that nextActivity writes the snapshot to.
	 */
	public static final String IMAGE_FILENAME = "UserImage";

	private DisplayMetrics displayMetrics;
	private ProgressDialog loadingScreen;

	private int imageHeight;
	private int imageWidth;
	/**
	 * Black margin in pixels around the image in the HTML, set to twice the screen height, so
	 * centerImage must scroll past it to reach the image.
	 */
	private int imagePadding;
	private Intent intentImage;
	/**
	 * Angles in degrees, indexed by imageRotationCurrent, which the rotate button cycles through 0
	 * to 3.
	 */
	private final int[] imageRotation = new int[] { 0, 90, 180, 270 };
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private final int PICK_IMAGE = 1;
	
	/**
	 * Flipped on each centerImage call, adding one pixel to every second vertical scroll.
	 */
	private boolean offset;
	private int imageRotationCurrent = 0;
	private WebView webView;
	/**
	 * Slot 0 delays centring after a page load, slot 1 delays the snapshot; onStop cancels
	 * whichever exist.
	 */
	private Timer[] timer = new Timer[2];
	/**
	 * Created with the activity on the main thread, so Timer tasks, which run on their own thread,
	 * post their WebView work here.
	 */
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_imagefaker_pickimage);

		findViewById(R.id.ImageViewImageFakerPickImageNavOpen)
				.setOnClickListener(this);
		findViewById(R.id.ImageViewImageFakerPickImageNavCenter)
				.setOnClickListener(this);
		findViewById(R.id.ImageViewImageFakerPickImageNavRotate)
				.setOnClickListener(this);
		findViewById(R.id.ImageViewImageFakerPickImageNavNext)
				.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.WebViewImageFakerPickImageBackground);

		// The picker's answer arrives in onActivityResult after onCreate has returned, by which
		// time displayMetrics below is filled in.
		openMediaGallery();

		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundColor(0xFF000000);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setWebViewClient(new LinkWebViewClient());

		displayMetrics = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Cancelled again in onResume, and shown once more by nextActivity while the snapshot is
		// taken.
		loadingScreen = ProgressDialog.show(this, "",
				"Creating funny pictures.\nPlease wait...", true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadingScreen.isShowing()) {
			loadingScreen.cancel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);

		for (Timer t : timer) {
			if (t != null) {
				t.cancel();
			}
		}
	}

	private void openMediaGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	private void showImage() {
		// Image width is fixed in pixels and the browser derives the height from the aspect ratio,
		// while the CSS transform applies the current rotation.
		String html = "<html><head></head>"
				+ "<body style=\"background-color:#000000; padding:"
				+ imagePadding + "px; margin:0px;\">"
				+ "<center><img src='"
				+ intentImage.getDataString()
				+ "'"
				+ " style=\"width:"
				+ imageWidth
				+ "px; -webkit-transform: rotate("
				+ imageRotation[imageRotationCurrent]
				+ "deg);\"/>"
				+ "</center></body></html>";

		if (Build.VERSION.SDK_INT < 19) {
			webView.loadData(html.replace("#", "%23"), "text/html", "UTF-8");
			webView.reload();
		} else {
			webView.loadDataWithBaseURL("content://", html, "text/html",
					"UTF-8", null);
		}
	}

	private void centerImage() {
		// All sizes are multiplied by the WebView zoom. Example at scale 1 on a 1080x1920 screen
		// with a 720x540 image and 3840 padding: w_blank = 180, h_blank = 690, so it scrolls to x
		// = 3660 and y = 3150 or 3151.
		final int w_image = (int) (imageWidth * webView.getScale());
		final int h_image = (int) (imageHeight * webView.getScale());
		final int w_blank = (displayMetrics.widthPixels - w_image) / 2;
		final int h_blank = (displayMetrics.heightPixels - h_image) / 2;
		final int x = (int) (imagePadding * webView.getScale()) - w_blank;
		final int y = (int) (imagePadding * webView.getScale()) - h_blank
				+ (offset ? 1 : 0);

		// alternate a one pixel offset on every call
		offset = !offset;
		webView.scrollTo(x, y);
	}

	private void nextActivity() {
		// Without a picked image only an informational dialog is shown.
		if (intentImage == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.inapp_imagefaker_pickimage_next_title);
			builder.setMessage(R.string.inapp_imagefaker_pickimage_next_text);
			builder.setCancelable(true);

			builder.setNeutralButton(R.string.all_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			loadingScreen.show();

			timer[1] = new Timer();
			// After 200 ms the work is posted to the main thread, because the WebView's drawing
			// cache and startActivity must be used from there.
			timer[1].schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.buildDrawingCache();
							Bitmap bmp = webView.getDrawingCache();

							// Scales the snapshot to 320 px wide and keeps its aspect ratio; a
							// 1080x1920 capture becomes about 320x569.
							Float scale = (float) 320 / bmp.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							bmp = Bitmap.createBitmap(bmp, 0, 0,
									bmp.getWidth(), bmp.getHeight(), matrix,
									false);

							// A failed write is ignored and the next activity is started anyway.
							try (FileOutputStream out = new FileOutputStream(getCacheDir()
									+ "/" + IMAGE_FILENAME)) {
								bmp.compress(
										Bitmap.CompressFormat.PNG,
										90,
										out);
							} catch (Exception e) {
							}

							Intent video = new Intent(PickImageActivity.this,
									VideoAd.class);
							video.putExtra("ExtraActivityTarget",
									ShowImageActivity.class.getName());
							startActivity(video);
						}
					});
				}
			}, 200);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled pick or other request code is ignored and the previous image stays.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			// Each new image starts unrotated.
			imageRotationCurrent = 0;
			intentImage = intent;

			if (intentImage.getData() == null) {
				Toast.makeText(this, "Image is not valid", Toast.LENGTH_LONG)
						.show();
			} else {
				InputStream stream = null;

				// Integer division comes first: 1080 / 3 * 2 = 720.
				imagePadding = displayMetrics.heightPixels * 2;
				imageWidth = displayMetrics.widthPixels / 3 * 2;

				try {
					// If opening fails the stream stays null, and decodeStream returns null for
					// it, which leads to the toast below.
					stream = getContentResolver().openInputStream(
							intentImage.getData());
				} catch (FileNotFoundException e) {
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at one eighth of each side keeps memory low, since only the aspect
				// ratio is needed; multiplying by inSampleSize gives back the approximate full
				// size.
				options.inSampleSize = 8;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap image = BitmapFactory.decodeStream(stream, null,
						options);

				if (image == null) {
					Toast.makeText(this, "Image is not valid",
							Toast.LENGTH_LONG).show();
				} else {
					// Example: a 500x375 decode means about 4000x3000, so scale = 4000 / 720 ≈
					// 5.56 and imageHeight = 540.
					float scale = (image.getWidth() * options.inSampleSize)
							/ (float) imageWidth;
					imageHeight = (int) ((image.getHeight() * options.inSampleSize) / scale);

					// Clears the in-memory cache only; false leaves the disk files.
					webView.clearCache(false);
					showImage();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if (id == R.id.ImageViewImageFakerPickImageNavOpen) {
			openMediaGallery();
		} else if (id == R.id.ImageViewImageFakerPickImageNavRotate) {
			// Rotate and centre do nothing until an image has been picked.
			if (intentImage != null) {
				// Wraps from 270 degrees back to 0.
				imageRotationCurrent++;

				if (imageRotationCurrent >= imageRotation.length) {
					imageRotationCurrent = 0;
				}

				showImage();
			}
		} else if (id == R.id.ImageViewImageFakerPickImageNavCenter) {
			if (intentImage != null) {
				centerImage();
			}
		} else if (id == R.id.ImageViewImageFakerPickImageNavNext) {
			nextActivity();
		}
	}
	
	public class LinkWebViewClient extends WebViewClient	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Waits 100 ms after the page finishes, then posts the centring scroll to the main
			// thread.
			timer[0] = new Timer();
			timer[0].schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							centerImage();
						}
					});
				}
			}, 100);
		}
	}
}
