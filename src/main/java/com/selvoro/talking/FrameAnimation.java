/*
 * Plays frame-by-frame animations stored as image files under the anims asset folder, showing them
 * in one ImageView. loadResource fills imagePool with one list of frame file names per numbered
 * subdirectory, either directly or on a worker thread through loadResourceBackground. play indexes
 * that pool, so it must come after loading. play copies the chosen list forward and reversed, then
 * a Timer posts one frame step every 100 ms to the Handler, which decodes the next asset into the
 * view and reports through OnFrameAnimationListener.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimation {

	// 一些常量
	public static final int ONE_TIME = 1;
	/**
	 * Negative repeat values are modes, not counts: LOOP never ends, PINGPONG keeps bouncing
	 * between directions, and REVERSE plays the reversed list once.
	 */
	public static final int LOOP = -1;
	public static final int PINGPONG = -2;
	public static final int REVERSE = -3;

	public static final int FRAME_BASE = 30;



	private static boolean DUMP = false;
	private static final String MAIN_FOLDER = "anims";

	// 图像池ArrayList
	private ArrayList<List<String>> imagePool;

	private Activity activity;
	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread; frame
	 * steps and load callbacks run there and touch the ImageView.
	 */
	private final Handler handler;
	private Context context;
	/**
	 * Index of the animation being played, or -1 when none is; play sets it and stop resets it.
	 */
	private int animationPlaying;
	private ImageView image;
	private Timer timer;
	private String path = "";
	/**
	 * Set at the start of loadResource, so the asset listing runs at most once per instance.
	 */
	private boolean resourceLoaded;
	private android.graphics.BitmapFactory.Options bitmapFactoryOptions;

	private OnFrameAnimationListener onFrameAnimationListener;



	/**
	 * 构造函数
	 * @param activity 启动该Animation的Activity
	 * @param image 对应使用的ImageView
	 * @param path 存放该frame-animation内的帧的获得path，相对于ASSETS
	 */
	public FrameAnimation(Activity activity, ImageView image, String path) {

		// initialize some variables
		this.imagePool = new ArrayList<List<String>>();
		this.handler = new Handler();
		this.animationPlaying = -1;
		this.path = "";
		this.resourceLoaded = false;
		this.activity = activity;
		//
		this.image = image;
		// Example: path "walk/" becomes "anims/walk/" here and "anims/walk" after the trailing
		// separator is cut, so later joins don't double it.
		this.path = MAIN_FOLDER + File.separator + path;

		if (this.path.endsWith(File.separator)) {
			this.path = this.path.substring(0, this.path.length() - 1);
		}
		this.context = image.getContext();

		bitmapFactoryOptions = new BitmapFactory.Options();
		// prevent scaling
		bitmapFactoryOptions.inScaled = false;
		// Change the color type (fewer color but less memory)
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

	}



	/**
	 * 加载资源目录至图像池
	 * This can last some time, so you should call this method inside
	 * an AsyncTask.
	 * 耗时较大
	 */
	public void loadResource() {

		if (!this.resourceLoaded) {

			// indicate loaded
			this.resourceLoaded = true;

			// the main animations use a prebuilt list instead of listing the assets
			if (this.path.equals(MAIN_FOLDER + "/main") && !DUMP) {
				Animations.dumpAnimsMain(this.imagePool);
			} else {
				List<String> animationDirectories = null;
				try {
					animationDirectories = Arrays.asList(context.getAssets().list(this.path));
				} catch (IOException e) {
				}

				// make sure the directories are sorted
				Collections.sort(animationDirectories, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						// Names are compared as integers, so "10" sorts after "9" rather than
						// after "1"; a non-numeric name makes Integer.valueOf throw
						// NumberFormatException.
						return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
					}
				});

				// Pool position i holds the i-th sorted directory, while play opens frames from
				// the directory named by the index, so the two agree when directories are numbered
				// from 0 without gaps.
				for (String animationDir : animationDirectories) {
					try {
						// Frames play in the order this listing returns them; they are not sorted
						// here.
						this.imagePool.add(Arrays.asList(context.getAssets().list(this.path + File.separator + animationDir)));
					} catch (IOException e) {
					}
				}

				// With DUMP on, each frame list is logged as a Java statement
				// imagePool.add(Arrays.asList(...)); the hasNext check leaves the comma off the
				// last name.
				if (DUMP) {
					for (List<String> imageList : this.imagePool) {
						StringBuilder sb = new StringBuilder();
						sb.append("imagePool.add(Arrays.asList(new String[]{");
						for (Iterator<String> it = imageList.iterator(); it.hasNext(); ) {
							String i = it.next();
							if (it.hasNext()) {
								sb.append("\"" + i + "\",");
							} else {
								sb.append("\"" + i + "\"");
							}
						}
						sb.append("}));");
						Log.v("test", sb.toString());
					}
				}


			}


		}
	}






	/**
	 * 后台加载资源，进行回调接口的启动
	 */
	public void loadResourceBackground() {

		if (!this.resourceLoaded) {

			// The dialog is shown on the calling thread before the worker starts, so this must be
			// called from a thread with a looper, normally the UI thread.
			final ProgressDialog progressDialog = ProgressDialog.show(this.context, "", this.context.getString(R.string.frameanimation_loading));

			new Thread(new Runnable() {
				@Override
				public void run() {

					// This runs on a worker thread. The dialog is cancelled and the listener, if
					// set, is called back on the handler's thread. When the activity is
					// finishing, the dialog goes with its window.
					loadResource();
					if (!activity.isFinishing()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.cancel();
								if (onFrameAnimationListener != null) onFrameAnimationListener.onResourceLoaded();
							}
						});
					}
				}

			}).start();
		} else {
			// When already loaded, the listener is called at once on the calling thread rather
			// than through the handler.
			if (!activity.isFinishing() && onFrameAnimationListener != null) {
				onFrameAnimationListener.onResourceLoaded();
			}
		}
	}



	/**
	 * 播放动画
	 * @param animation 动画坐标
	 * @param repeats 多少次动画
	 */
	public void play(final int animation, final int repeats) {

		// An out-of-range index or zero repeats plays nothing and reports the animation as
		// finished immediately.
		if (animation < this.imagePool.size() && repeats != 0) {

			final int sizeAnimation = this.imagePool.get(animation).size();

			// 动画列表为：正向/反向
			final ArrayList<ArrayList<String>> animationPool = new ArrayList<ArrayList<String>>();

			// Both copies start in frame order; the second is reversed below, so animationPool
			// index 0 plays forward and index 1 backward, chosen by sort.
			final ArrayList<String> imagePoolAnimation1 = new ArrayList<String>(sizeAnimation);
			final ArrayList<String> imagePoolAnimation2 = new ArrayList<String>(sizeAnimation);
			for (String path : this.imagePool.get(animation)) {
				imagePoolAnimation1.add(path);
				imagePoolAnimation2.add(path);
			}

			animationPool.add(imagePoolAnimation1);
			Collections.reverse(imagePoolAnimation2);
			animationPool.add(imagePoolAnimation2);

			// cancel task first
			stop();

			this.animationPlaying = animation;
			this.timer = new Timer();


			/**
			 * 按照间隔100ms来定时
			 * sort为正反向
			 * framePosition为动画中的帧数
			 * counter为循环的次数
			 */
			this.timer.schedule(new TimerTask() {

				// The task runs immediately and then every 1000 / 10 = 100 ms; framePosition
				// becomes -1 once a finite animation ends, after which ticks do nothing until
				// stop.
				private int sort = 0;
				private int framePosition = 0;
				private int counter = 1;
				//
				@Override
				public void run() {


					// The Timer thread only posts; decoding and setImageBitmap run on the
					// handler's thread, where the view may be touched.
					handler.post(new Runnable() {
						@Override
						public void run() {


							if (framePosition > -1) {


								if (repeats == REVERSE) {
									// Forced on every tick, so REVERSE always reads the reversed
									// list.
									sort = 1;
								}

								// The path is folder, animation index, then file name; a frame
								// that fails to open is skipped and the tick still advances.
								try (InputStream in = context.getAssets().open(path + File.separator + animation + File.separator + animationPool.get(sort).get(framePosition))) {
									image.setImageBitmap(BitmapFactory.decodeStream(in, null, bitmapFactoryOptions));
								} catch (IOException e) {
								}

								int currentFrame = framePosition;


								if (!activity.isFinishing() && onFrameAnimationListener != null) {
									onFrameAnimationListener.onSlide(currentFrame);
								}

								++framePosition;

								if (framePosition >= sizeAnimation) {
									// Trace with 3 frames and repeats 2: frames 0, 1, 2 end pass
									// 1, so counter becomes 2 and framePosition resets to 0; after
									// the next 0, 1, 2, the test 2 >= 2 ends it. The negative
									// modes always pass counter >= repeats, so PINGPONG flips
									// direction each pass and REVERSE finishes after one.
									if (repeats != LOOP && counter >= repeats) {
										if (repeats == PINGPONG) {
											// Restarts at 1 because the first frame of the new
											// direction equals the last frame just shown.
											framePosition = 1;
											sort = sort == 0 ? 1 : 0;
										} else {
											framePosition = -1;
											if (!activity.isFinishing() && onFrameAnimationListener != null) {
												onFrameAnimationListener.onAnimationFinish(animation);
											}
										}
									} else {
										framePosition = 0;
										if (repeats != LOOP) {
											++counter;
										}
									}
								}





							}

						}
					});




				}
			}, 0, 1000 / 10);



		} else {
			if (!activity.isFinishing() && onFrameAnimationListener != null) {
				onFrameAnimationListener.onAnimationFinish(animation);
			}

		}
	}



	/**
	 * 停止Animation
	 */
	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		this.animationPlaying = -1;

		System.gc();
	}



	/**
	 * 返回正在播放的动画的坐标
	 */
	public int currentAnimation() {
		return this.animationPlaying;
	}

	public void setVisibility(int visibility) {
		this.image.setVisibility(visibility);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.image.setScaleType(scaleType);
	}




	/**
	 * 动画进行时/结束时的回调接口
	 */
	public interface OnFrameAnimationListener {
		public void onResourceLoaded();
		public void onSlide(int frame);
		public void onAnimationFinish(int animation);
	}

	public void setOnFrameAnimationListener(OnFrameAnimationListener listener) {
		this.onFrameAnimationListener = listener;
	}


}
