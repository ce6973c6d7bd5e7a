/*
 * Lets the user pick a background image from the bundled assets and returns its path to the
 * caller. Categories are the subfolders of kidspaint/thumbnails, each shown as an icon in a row.
 * Picking a category rebuilds the grid adapter, which lists that category's thumbnails and tags
 * each cell with the matching path under kidspaint/content. Tapping a cell sets RESULT_OK with
 * that path in "ExtraBackground" and finishes. The selected category is static, so it carries over
 * to the next time this screen is opened. A VideoAd activity is started on creation and on every
 * category tap.
 */
package com.selvoro.inapp.kidspaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class RespositoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	static final String PATH_DEFAULT = "0000";
	static final String PATH_CONTENT = "content";
	static final String PATH_THUMBNAILS = "thumbnails";
	/**
	 * ITEM_ACTIVE marks the selected category and is also the grid's background colour;
	 * ITEM_INACTIVE marks the other categories.
	 */
	static final int ITEM_INACTIVE = 0xff000000;
	static final int ITEM_ACTIVE = 0xff888888;
	private BitmapFactory.Options bitmapFactoryOptions;
	private GridView gridView;
	private LinearLayout linearLayout;
	/**
	 * Static, and set to the first listed category only when no category was chosen before.
	 */
	private static String category;
	private DisplayMetrics displayMetrics;
	private int columns;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set contentview
		setContentView(R.layout.inapp_kidspaint_respository);

		// initialize object
		linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutStickerRespositoryCategory);
		gridView = (GridView) findViewById(R.id.GridViewStickerRespository);

		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;
		// inScaled false decodes the asset at its own pixel size. RGB_565 uses 2 bytes per pixel
		// and has no alpha.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		gridView.setOnItemClickListener(this);

		gridView.setBackgroundColor(ITEM_ACTIVE);

		// prepare layout properties
		gridView.setNumColumns(getNumColumns());

		// set layout categories
		setLayoutCategory();
		
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(intent);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setLayoutCategory() {
		String[] list;

		try {
			list = this.getAssets().list(KidsPaintActivity.PATH_FOLDER + File.separator + PATH_THUMBNAILS);
		} catch (IOException e) {
			return;
		}

		for (String item : list) {
			// check if item is not default
			if (!item.equals("fonttype")) {
				ImageView imageView = new ImageView(RespositoryActivity.this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
				imageView.setTag(item);
				imageView.setOnClickListener(RespositoryActivity.this);

				try {
					imageView.setImageBitmap(BitmapFactory.decodeStream(this.getAssets().open(KidsPaintActivity.PATH_FOLDER + File.separator + PATH_THUMBNAILS + File.separator + item + File.separator + "icon.png"), null, bitmapFactoryOptions));
				} catch (IOException e) {
					// A category whose icon cannot be opened is skipped: it gets no tab and cannot
					// become the default.
					continue;
				}

				linearLayout.addView(imageView);

				// check if category != null
				if (category == null) {
					category = item;
				}
			}
		}

		// set default category
		setCategory(category);
	}

	@SuppressWarnings("deprecation")
	private void setCategory(String target) {
		// set category
		category = target;

		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view = linearLayout.getChildAt(i);

			// Category tabs are matched by the folder name stored as each tab's tag.
			if (view.getTag().toString().equals(target)) {
				view.setBackgroundColor(ITEM_ACTIVE);
			} else {
				view.setBackgroundColor(ITEM_INACTIVE);
			}
		}

		// set image adapter
		gridView.setAdapter(new ImageAdapter());
	}

	/**
	 * Targets 80dp columns, clamped to 2 to 6. For example, a width of 1080px at density 3 gives
	 * 1080/240 = 4.5, which becomes 4 columns.
	 */
	private int getNumColumns() {
		// set desired column width in dp
		float columnWidth = 80;

		// convert the dp to pixels
		columnWidth *= displayMetrics.density;

		// calculate width divided by column
		int columns = Math.max(2, Math.min((int) ((float) displayMetrics.widthPixels / columnWidth), 6));
		
		// set columns
		this.columns = columns;
		
		return columns;
	}

	@Override
	public void onClick(View view) {
		// set category
		setCategory(view.getTag().toString());
		
		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", "*TERMINATE*");
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(RespositoryActivity.this, KidsPaintActivity.class);
		
		// The tag is the content path set in getView, not the thumbnail path.
		intent.putExtra("ExtraBackground", view.getTag().toString());
		setResult(RESULT_OK, intent);
		
		RespositoryActivity.this.finish();
	}
	
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<String> imagePool = new ArrayList<String>();
		/**
		 * 5dp rounded to the nearest pixel; at density 2 this is 10.5, which truncates to 10.
		 */
		private final int padding = (int) (5 * displayMetrics.density + 0.5f);
		/**
		 * Each cell is as tall as a column is wide, for example 1080/4 = 270px.
		 */
		private final int height = (displayMetrics.widthPixels) / columns;

		public ImageAdapter() {
			String[] list;
			
			// clear imagePool
			imagePool.clear();

			try {
				// If the listing fails, the pool stays empty and the grid shows no items.
				list = RespositoryActivity.this.getAssets().list(KidsPaintActivity.PATH_FOLDER + File.separator + PATH_THUMBNAILS + File.separator + category);
				
				for (String file : list) {
					// check if file is not category icon
					if (!file.equals("icon.png")) {
						imagePool.add(file);
					}
				}
			} catch (IOException e) {
			}
		}

		@Override
		public int getCount() {
			return imagePool.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			// check if convertView != null
			if (convertView == null) {
				imageView = new ImageView(RespositoryActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(padding, padding, padding, padding);
			} else {
				imageView = (ImageView) convertView;
			}

			String path;

			// The full-size image and its thumbnail are expected to share a file name under
			// content and thumbnails respectively.
			path = KidsPaintActivity.PATH_FOLDER + File.separator + PATH_CONTENT + File.separator + category + File.separator + imagePool.get(position);

			// set tag path
			imageView.setTag(path);

			path = KidsPaintActivity.PATH_FOLDER + File.separator + PATH_THUMBNAILS + File.separator + category + File.separator + imagePool.get(position);

			// set thumbnail image
			try (InputStream in = RespositoryActivity.this.getAssets().open(path)) {
				imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, bitmapFactoryOptions));
			} catch (IOException e) {
			}

			return imageView;
		}
	}
}
