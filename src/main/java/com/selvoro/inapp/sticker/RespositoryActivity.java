/*
 * Activity that shows sticker categories as icons taken from subfolders of the "sticker" asset
 * folder and shows the chosen category's images in a grid. Tapping an image returns its asset path
 * as the result and finishes. onCreate fixes the column count, builds the category bar and selects
 * the remembered or first category. setCategory highlights that icon, builds an ImageAdapter on a
 * worker thread and posts it to the UI thread through the handler. The selected category is
 * static, so it outlives the activity within the process, and a video ad activity is started on
 * every create.
 */
package com.selvoro.inapp.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.VideoAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RespositoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The selected category icon gets a transparent background; every other icon gets black.
	 */
	static final int ITEM_ACTIVE = Color.TRANSPARENT;
	static final int ITEM_INACTIVE = Color.BLACK;

	static final String PATH_FOLDER = "sticker";
	/**
	 * Static: when null, the first category whose icon loads becomes the default.
	 */
	private static String category;
	private int columns;

	private LinearLayout linearLayout;
	private GridView gridView;
	private Handler handler;
	private BitmapFactory.Options bitmapFactoryOptions;
	private DisplayMetrics displayMetrics;

	/**
	 * Constructor
	 */
	public RespositoryActivity() {
		// A Handler made here binds to the thread that creates the activity, which is where the
		// adapter is posted back.
		this.handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_sticker_respository);

		linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutStickerRespositoryCategory);
		gridView = (GridView) findViewById(R.id.GridViewStickerRespository);

		/*
		 * RGB_565 instead of ARGB_8888: less memory, but no transparency.
		 */
		bitmapFactoryOptions = new BitmapFactory.Options();

		/**
		 * Disable scale or density to avoid fractional scaling of PNG.
		 */
		bitmapFactoryOptions.inScaled = false;
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		gridView.setOnItemClickListener(this);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		// Must run before any ImageAdapter is built, because the adapter reads columns for its row
		// height.
		gridView.setNumColumns(getNumColumns());
		setLayoutCategory();
		
		{
			/**
			 * Show Video Advertisement
			 */
			Intent intent = new Intent(this, VideoAd.class);
			intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
			startActivity(intent);
		}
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

	private void setLayoutCategory() {
		/**
		 * Load categories from directory PATH_FOLDER
		 */
		String[] categories;
		try {
			// On IOException no icons are added and no category is selected.
			categories = getAssets().list(PATH_FOLDER);
		} catch (IOException e) {
			return;
		}

		for (String category : categories) {

			// A "fonttype" folder is not treated as a category.
			if (category.equals("fonttype"))
				continue;

			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			imageView.setLayoutParams(layoutParams);
			imageView.setTag(category);
			imageView.setOnClickListener(this);

			String path = PATH_FOLDER + File.separator + category
					+ File.separator + "icon.png";
			// A category whose icon.png cannot be opened is skipped entirely: it gets no icon and
			// cannot become the default.
			try (InputStream in = getAssets().open(path)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapFactoryOptions);
				imageView.setImageBitmap(bitmap);

			} catch (IOException e) {
				// FileNotFoundException...
				continue;
			}
			linearLayout.addView(imageView);

			// Default Selection
			if (RespositoryActivity.category == null)
				RespositoryActivity.category = category;
		}
		setCategory(RespositoryActivity.category);
	}

	/**
	 * Marks the selected category and loads its stickers into the grid.
	 * 
	 * @param category
	 */
	private void setCategory(String category) {
		RespositoryActivity.category = category;

		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View v = (View) linearLayout.getChildAt(i);
			/**
			 * Active/Inactive
			 */
			if (v.getTag().toString().equals(category)) {
				v.setBackgroundColor(ITEM_ACTIVE);
			} else {
				v.setBackgroundColor(ITEM_INACTIVE);
			}
		}
		// ImageAdapter lists assets in its constructor, so that runs off the UI thread; setAdapter
		// must run on the UI thread, hence the post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ImageAdapter adapter = new ImageAdapter();
				handler.post(new Runnable() {
					@Override
					public void run() {
						gridView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	private int getNumColumns() {

		/**
		 * Get the number of columns depending on the column width preset and
		 * screen density
		 */
		int columns;
		// Roughly 80 dp per column, clamped to 2 to 6: 1080 px at density 3 gives 1080 / 240 =
		// 4.5, truncated to 4.
		columns = Math.max(2, Math.min(
				(int) (displayMetrics.widthPixels / (80 * displayMetrics.density)),
				6));

		this.columns = columns;
		return columns;
	}

	@Override
	public void onClick(View v) {
		setCategory(v.getTag().toString());
	}

	@Override
	public void onItemClick(AdapterView<?> v, View view, int position, long id) {
		Intent intent = new Intent(RespositoryActivity.this,
				StickerActivity.class);
		// The tag is the full asset path, sticker/category/file, set in getView.
		intent.putExtra("ExtraSprite", view.getTag().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	public class ImageAdapter extends BaseAdapter {

		private ArrayList<String> imagePool;
		private final int padding;
		private final int height;

		public ImageAdapter() {
			super();
			imagePool = new ArrayList<String>();
			// 5 dp converted to pixels and rounded: density 3 gives 15 px.
			padding = (int) (5 * displayMetrics.density + 0.5f);
			// Row height equals the column width, so cells are square: 1080 / 4 = 270 px.
			height = displayMetrics.widthPixels / columns;

			imagePool.clear();

			try {
				String[] imageList = getAssets().list(
						PATH_FOLDER + File.separator + RespositoryActivity.category);

				for (String fileName : imageList) {
					// icon.png is the category's own icon, not a sticker.
					if (fileName.equals("icon.png")) {
						continue;
					}
					imagePool.add(fileName);
				}
			} catch (IOException e) {
				// If listing fails, the pool stays empty and the grid shows nothing.
				return;
			}
		}

		@Override
		public int getCount() {
			return imagePool.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are unused; onItemClick reads the view tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view keeps its layout and padding; only its tag and image are replaced.
			if (convertView == null) {
				imageView = new ImageView(RespositoryActivity.this);

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						height);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(padding, padding, padding, padding);
			} else {
				imageView = (ImageView) convertView;
			}

			// Reads the static category at bind time, not when the adapter was built.
			final String path = PATH_FOLDER + File.separator + category
					+ File.separator + imagePool.get(position);

			imageView.setTag(path);

			// Each bind decodes on the UI thread; if opening fails, a recycled view keeps its
			// previous image.
			try (InputStream in = getAssets().open(path)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapFactoryOptions);
				imageView.setImageBitmap(bitmap);
			} catch (IOException e) {

			}
			return imageView;
		}
	}

}
