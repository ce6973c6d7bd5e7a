/*
 * Runs a finger-painting screen in which pen, eraser and fill tools draw directly into one bitmap,
 * which starts as the chosen background and is shown on a SurfaceView. The touch handler reads the
 * current tool from Toolbar's static state. It copies the bitmap into the undo tool before each
 * stroke or fill and redraws the surface after each change. A background picked in the repository
 * screen comes back through onActivityResult, which stores the path and sets a clear flag; the
 * surface applies that flag the next time it is created. The save and share buttons pass the same
 * bitmap to ImageSaver and act in its finish listener.
 */
package com.selvoro.inapp.kidspaint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.ShareContent;

import java.io.File;

public class KidsPaintActivity extends Activity implements Toolbar.OnToolbarListener, ShareContent.OnShareContent, View.OnClickListener {
	/**
	 * Root asset folder; RespositoryActivity builds its thumbnail and content paths under it.
	 */
	static final String PATH_FOLDER = "kidspaint";
	/**
	 * Request code that onActivityResult matches to recognise a background returned by the
	 * repository screen.
	 */
	static final int ACTIVITY_RESPOSITORY = 1;
	/**
	 * Static so that Pen's static size table can read the density. It must be filled, as onCreate
	 * does, before Pen is first used.
	 */
	static DisplayMetrics displayMetrics = new DisplayMetrics();
	private MySurfaceView mySurfaceView;
	private Background background;
	private Fill fill;
	private Toolbar toolbar;
	private Undo undo;
	/**
	 * Slot i pairs with package name shareContentPool[i] and with the view named
	 * ImageViewKidsPaintShareContent(i+1), so both arrays must keep the same length.
	 */
	private ShareContent[] shareContent = new ShareContent[2];
	private String[] shareContentPool = { "com.whatsapp", "com.facebook.katana" };
	private ImageSaver imageSaver;
	private Ad ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// set contentview
		setContentView(R.layout.inapp_kidspaint_main);

		// set onclicklisteners
		findViewById(R.id.ImageViewKidsPaintShare).setOnClickListener(this);
		findViewById(R.id.ImageViewKidsPaintSave).setOnClickListener(this);

		// initialize object
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Must exist before the surface view, whose constructor paints the background into its
		// bitmap.
		background = new Background(this);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.FrameLayoutKidsPaintMain);
		mySurfaceView = new MySurfaceView(this);
		frameLayout.addView(mySurfaceView, 0);
		
		// initialize fill object
		fill = new Fill();
		
		// initialize toolbar object
		toolbar = new Toolbar(this);
		toolbar.setOnToolbarListener(this);

		// initialize undo object
		undo = toolbar.getUndoTool();

		imageSaver = new ImageSaver(this);
		
		// set share content
		for (int i = 0; i < shareContent.length; i++) {
			// The view id is resolved by name: i=0 looks up ImageViewKidsPaintShareContent1 and
			// i=1 looks up ImageViewKidsPaintShareContent2.
			shareContent[i] = new ShareContent(this, (ImageView) findViewById(getResources().getIdentifier("ImageViewKidsPaintShareContent" + (i + 1), "id", getPackageName())), shareContentPool[i]);
			shareContent[i].setOnShareContent(this);
			shareContent[i].start();
		}

		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// initialize admob object
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutKidsPaintMainAd));
	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.activityStart(this);

		// start admob
		ad.start(0L);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// resume admob
		ad.resume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTIVITY_RESPOSITORY) {
			// check if a background was chosen
			if (resultCode == RESULT_OK) {
				// The extra holds the asset path that RespositoryActivity stored as the tapped
				// grid cell's tag.
				String backgroundPath = data.getStringExtra("ExtraBackground");

				// check if background is not null
				if (backgroundPath != null) {
					// set new background
					background.setPath(data.getStringExtra("ExtraBackground"));

					// set flag clear
					mySurfaceView.setClear(true);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// pause admob
		ad.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.activityStop(this);

		// stop admob
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// destroy admob
		ad.destroy(false);
	}

	/**
	 * Shows and edits one bitmap, which is the drawing and is also what undo, save and share use.
	 * paint, paintGlow and path are non-null only during a pen or eraser stroke. lock blocks touch
	 * input while a fill is running.
	 */
	private class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		private Bitmap bitmap;
		private Paint paint = null;
		private Paint paintGlow = null;
		private Path path = null;
		private boolean clear = false;
		/**
		 * Set when a fill starts and cleared in the fill's completion Runnable. While it is true,
		 * onTouchEvent returns false.
		 */
		private boolean lock = false;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public MySurfaceView(Context context) {
			super(context);

			// set background image
			bitmap = background.setBackground(bitmap, Background.ScaleType.CENTER_CROP);

			getHolder().addCallback(this);
		}

		/**
		 * Every call draws the whole current path into the bitmap again, then copies the bitmap to
		 * the surface. The glow paint goes first so the white core lands on top of it. If the
		 * surface has no canvas yet, nothing is drawn and the path is not added to the bitmap.
		 */
		public void doDraw() {
			// lock canvas
			Canvas canvas = getHolder().lockCanvas();

			// check if canvas is not null
			if (canvas != null) {
				// check if path is not null
				if (path != null) {
					// initialize canvas with bitmap
					Canvas canvasTmp = new Canvas(bitmap);

					if (canvasTmp != null) {
						// check if pen tool is glow
						if (Pen.isPenGlow() && paintGlow != null) {
							// draw path paint glow into canvas
							canvasTmp.drawPath(path, paintGlow);
						}

						// draw path paint into canvas
						canvasTmp.drawPath(path, paint);
					}
				}

				// draw bitmap
				canvas.drawBitmap(bitmap, 0, 0, null);

				// unlock canvas holder
				getHolder().unlockCanvasAndPost(canvas);
			}
		}

		void setClear(boolean clear) {
			this.clear = clear;
		}

		Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * Used by undo to swap in the saved bitmap and redraw it.
		 */
		private void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;

			doDraw();
		}

		/**
		 * Clears any pending clear flag and stroke state, empties undo, lets Background repaint
		 * the bitmap, then redraws.
		 */
		public void reset() {
			// reset paint
			clear = false;
			paint = null;
			paintGlow = null;
			path = null;

			// reset undo tool
			undo.reset();

			// reset bitmap background
			bitmap = background.reset(bitmap);

			doDraw();
		}
		
		/**
		 * Raw screen coordinates are used directly as bitmap coordinates. Returning true keeps the
		 * gesture's later events coming; returning false while locked drops them.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// check if onTouchEvent is unlocked
			if (!lock) {
				// check of current tool is pen or eraser
				if (Toolbar.getTool() == Toolbar.TOOL_PEN || Toolbar.getTool() == Toolbar.TOOL_ERASER) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// set undo image
						undo.setBitmap(bitmap);
						undo.setActive(true);
						
						// check if current tool is pen
						if (Toolbar.getTool() == Toolbar.TOOL_PEN) {
							// check if pen tool is glow
							if (Pen.isPenGlow()) {
								// A glow stroke is a white anti-aliased core over a blurred copy
								// drawn in the selected colour.
								paint = new Paint(Pen.getPaint());
								paint.setAntiAlias(true);
								paint.setColor(Color.WHITE);
								
								paintGlow = new Paint(Pen.getPaintGlow(paint));
								paintGlow.setColor(ColorRespository.getColor());
							} else {
								paint = new Paint(Pen.getPaint());
								paint.setAntiAlias(false);
								paint.setColor(ColorRespository.getColor());
							}
						} else {
							paint = new Paint(Eraser.getPaint());
						}

						path = new Path();
						path.moveTo(event.getRawX(), event.getRawY());
						// The 0.1px segment gives the path some length, so a tap with no movement
						// still paints a round dot.
						path.lineTo(event.getRawX() + 0.1f, event.getRawY() + 0.1f);
						break;
					case MotionEvent.ACTION_UP:
						// The stroke is already in the bitmap, so dropping the path only ends it;
						// no redraw is needed.
						path = null;
						paint = null;
						paintGlow = null;						
						return false;
					case MotionEvent.ACTION_MOVE:
						path.lineTo(event.getRawX() + 0.1f, event.getRawY() + 0.1f);
						break;
					}
					
					doDraw();
				} else if (Toolbar.getTool() == Toolbar.TOOL_FILL) {
					// check of event is action down (fill tool)
					if (event.getAction() == MotionEvent.ACTION_DOWN) {						
						// set undo image
						undo.setBitmap(bitmap);
						
						// lock onTouchEvent
						lock = true;
						
						// The seed is the touched pixel, and the colour to replace is that pixel's
						// current colour.
						Point point = new Point((int) event.getRawX(), (int) event.getRawY());
						
						// Touch stays locked until this Runnable runs. It redraws the result and
						// enables undo only once the fill has finished.
						fill.floodFill(bitmap, point, bitmap.getPixel((int) event.getRawX(), (int) event.getRawY()), ColorRespository.getColor(), new Runnable() {
							@Override
							public void run() {
								doDraw();
								undo.setActive(true);
								// unlock onTouchEvent
								lock = false;
							}
						});
					}
				}

				return true;
			} else {
				return false;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		/**
		 * A background change that arrived while the surface was gone is applied here by resetting
		 * before the first draw.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// check if clear is flagged
			if (clear) {
				reset();
			}

			doDraw();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	@Override
	public void onToolbarClick(View view) {
		int viewId = view.getId();

		// Restoring the snapshot disables undo, so only one step can be undone until the next
		// stroke or fill takes a new snapshot.
		if (viewId == R.id.ImageViewKidsPaintToolbarUndo) {
			// restore bitmap with undo
			mySurfaceView.setBitmap(undo.getBitmap());
			
			// disable undo tools
			undo.setActive(false);
		} else if (viewId == R.id.ImageViewKidsPaintToolbarReset) {
			// create alert dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.inapp_kidspaint_reset_title);
			builder.setMessage(R.string.inapp_kidspaint_reset_text);
			builder.setCancelable(true);
			// Reset runs only after the user confirms; cancel does nothing.
			builder.setPositiveButton(R.string.all_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

					// reset SurfaceView
					mySurfaceView.reset();
				}
			});
			builder.setNegativeButton(R.string.all_cancel, null);

			builder.create().show();
		}
	}

	/**
	 * Saves as SHARE, then the registered listener opens the tapped app's content with the saved
	 * file as a JPEG. Nothing happens if saving fails.
	 */
	@Override
	public void onShareContentClick(final ShareContent shareContent, View view) {
		// save image
		imageSaver.save(mySurfaceView.getBitmap(), ImageSaver.SHARE);

		// setup listener
		imageSaver.setOnSaveImageListener(new ImageSaver.OnSaveImageListener() {
			@Override
			public void onFinish(boolean success, int type, File file) {
				// check if saving was successful
				if (success) {
					// start ShareContent
					shareContent.startActivity(Uri.fromFile(file), "image/jpeg");
				}
			}
		});
	}

	@Override
	public void onAppNotInstalled(String packageName, ImageView imageView) {
	}

	@Override
	public void onClick(View view) {
		// check view id
		int viewId = view.getId();

		// The save path only shows a confirmation dialog, and only when saving succeeds.
		if (viewId == R.id.ImageViewKidsPaintSave) {
			// save image
			imageSaver.save(mySurfaceView.getBitmap(), ImageSaver.SAVE);

			// setup listener
			imageSaver.setOnSaveImageListener(new ImageSaver.OnSaveImageListener() {
				@Override
				public void onFinish(boolean success, int type, File file) {
					// check if saving was successful
					if (success) {
						// create alert dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(KidsPaintActivity.this);
						builder.setTitle(R.string.inapp_kidspaint_save_title);
						builder.setMessage(R.string.inapp_kidspaint_save_text);
						builder.setCancelable(true);
						builder.setNeutralButton(R.string.all_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		} else if (viewId == R.id.ImageViewKidsPaintShare) {
			// save image
			imageSaver.save(mySurfaceView.getBitmap(), ImageSaver.SHARE);

			// setup listener
			imageSaver.setOnSaveImageListener(new ImageSaver.OnSaveImageListener() {
				@Override
				public void onFinish(boolean success, int type, File file) {
					// check if saving was successful
					if (success) {
						// start activity send picture
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						// Starts the chooser-less send intent as a new task, with the saved file
						// passed by file URI.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						KidsPaintActivity.this.startActivity(intent);
					}
				}
			});
		}
	}
}
