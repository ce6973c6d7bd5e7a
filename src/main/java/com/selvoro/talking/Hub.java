/*
 * Builds a grid of add-on icons, five per row, and when one is tapped starts VideoAd with the
 * chosen activity's class name as its target. Three parallel static arrays hold the icon, target
 * class and optional extra pair at the same index. onCreate copies the entries that apply into
 * instance lists and tags each icon with its position there, which onClick uses to read them back.
 * Every click, including the background and close button, ends with finish().
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.inapp.funnysounds.FunnySoundsActivity;
import com.selvoro.game.house.GameHouseActivity;
import com.selvoro.inapp.kidspaint.KidsPaintActivity;
import com.selvoro.inapp.reaction.LevelActivity;
import com.selvoro.inapp.slideshowviewer.SlideShowViewerActivity;
import com.selvoro.inapp.slidingpuzzle.CategoryActivity;
import com.selvoro.inapp.sticker.StickerActivity;
import com.selvoro.inapp.textviewer.TextViewerMenuActivity;
import com.selvoro.marketing.AppPreview;
import com.selvoro.marketing.VideoList;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import java.util.ArrayList;

public class Hub extends Activity implements View.OnClickListener {



	private static final int ITEMS_PER_LINE = 5;

	/**
	 * IMAGE_POOL, INTENT_POOL and INTENT_EXTRA_POOL are read by the same index and each has 20
	 * entries, so adding an item to one needs matching entries in the other two.
	 */
	public static final int[] IMAGE_POOL = {
			R.drawable.add_on_reaction, 
			R.drawable.add_on_ape, 
			R.drawable.add_on_1to60, 
			R.drawable.add_on_funnysounds, 
			R.drawable.add_on_house, 
			R.drawable.add_on_textviewer_jokes, 

			R.drawable.add_on_textviewer_knowledge, 
			R.drawable.add_on_imagefaker, 

			R.drawable.add_on_slideshowviewer_shop1, 
			R.drawable.add_on_slideshowviewer_space1, 
			R.drawable.add_on_slideshowviewer_comic1, 
			R.drawable.add_on_sticker, 

			R.drawable.ic_marketing_apppreview, 
			R.drawable.add_on_kidspaint, 

			R.drawable.add_on_memory, 
			R.drawable.add_on_slidingpuzzle, 

			R.drawable.add_on_matchsimilar, 

			R.drawable.add_on_quiz, 

			R.drawable.add_on_duelreaction, 

			R.drawable.icon_oben_6, 


	};
	public static final String[] INTENT_POOL = {

			LevelActivity.class.getName(), 
			com.selvoro.inapp.ape.LevelActivity.class.getName(), 
			com.selvoro.inapp.a1to60.StartActivity.class.getName(), 
			FunnySoundsActivity.class.getName(), 
			GameHouseActivity.class.getName(), 
			TextViewerMenuActivity.class.getName(), 

			TextViewerMenuActivity.class.getName(), 
			com.selvoro.inapp.imagefaker.PickImageActivity.class.getName(), 

			SlideShowViewerActivity.class.getName(), 
			SlideShowViewerActivity.class.getName(), 
			SlideShowViewerActivity.class.getName(), 
			StickerActivity.class.getName(), 

			AppPreview.class.getName(), 
			KidsPaintActivity.class.getName(), 

			com.selvoro.inapp.memory.StartActivity.class.getName(), 
			CategoryActivity.class.getName(), 

			com.selvoro.inapp.matchsimilar.CategoryActivity.class.getName(), 

			com.selvoro.inapp.quiz.CategoryActivity.class.getName(), 

			com.selvoro.inapp.duelreaction.CategoryActivity.class.getName(), 

			VideoList.class.getName(), 

	};
	/**
	 * Each entry is either empty or a key/value pair; only length-2 entries are copied, and
	 * onClick passes them as one string extra, e.g. ExtraCategory = jokes.
	 */
	public static final String[][] INTENT_EXTRA_POOL = {

			new String[0], 
			new String[0], 
			new String[0], 
			new String[0], 
			new String[0], 
			new String[]{"ExtraCategory", "jokes"}, 

			new String[]{"ExtraCategory", "knowledge"}, 
			new String[0], 

			new String[]{"ExtraCategory", "Shop1"}, 
			new String[]{"ExtraCategory", "Space1"}, 
			new String[]{"ExtraCategory", "Comic1"}, 
			new String[0], 

			new String[0], 
			new String[0], 

			new String[0], 
			new String[0], 

			new String[0], 

			new String[0], 

			new String[0], 

			new String[0], 


	};



	/**
	 * Filtered copies of the static arrays; icon tags index these lists, not the static arrays.
	 */
	private ArrayList<Integer> imagePool;
	private ArrayList<String> intentPool;
	private ArrayList<ArrayList<String>> intentExtraPool;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hub);

		this.imagePool = new ArrayList<Integer>();
		this.intentPool = new ArrayList<String>();
		this.intentExtraPool = new ArrayList<ArrayList<String>>();

		findViewById(R.id.FrameLayoutHub).setOnClickListener(this);
		findViewById(R.id.ButtonHubClose).setOnClickListener(this);



		float scale = getResources().getDisplayMetrics().density;

		// 5 dp converted to pixels and rounded: density 2.0 gives 5 * 2.0 + 0.5 = 10.5, cast to 10
		// px.
		int paddingDensityPixel = (int)( 5 * scale + 0.5f);

		// entries 8 and 12 are only shown when ads are enabled
		for (int i = 0; i < IMAGE_POOL.length; i++) {
			// When ads are off, entries after a skipped one shift down, e.g. static entry 9 lands
			// at list position 8.
			if (MyApplication.Ads || (i != 8 && i != 12)) {	
				this.imagePool.add(IMAGE_POOL[i]);

				this.intentPool.add(INTENT_POOL[i]);

				ArrayList<String> intentExtraPoolTemp = new ArrayList<String>();
				if (INTENT_EXTRA_POOL[i].length == 2) {
					intentExtraPoolTemp.add(INTENT_EXTRA_POOL[i][0]);
					intentExtraPoolTemp.add(INTENT_EXTRA_POOL[i][1]);
				}


				this.intentExtraPool.add(intentExtraPoolTemp);
			}

		}


		LinearLayout linearLayoutBase = (LinearLayout) findViewById(R.id.LinearLayoutHub);
		ArrayList<LinearLayout> linearLayoutPool = new ArrayList<LinearLayout>();



		for (int i = 0; i < this.imagePool.size(); i++) {


			ImageView imageView = new ImageView(this);
			// Weight 1.0 makes every cell in a row share the row width equally.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			imageView.setImageResource(this.imagePool.get(i));
			imageView.setAdjustViewBounds(true);

			// Stored as an Integer; onClick parses it back through toString.
			imageView.setTag(i);

			imageView.setPadding(paddingDensityPixel, paddingDensityPixel, paddingDensityPixel, paddingDensityPixel);

			imageView.setOnClickListener(this);



			// A new row starts at every fifth item: positions 0, 5, 10 and 15 open rows 1 to 4.
			if (i % ITEMS_PER_LINE == 0) {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayoutPool.add(linearLayout);
			}

			linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageView);



			// fill the last line with empty views so that all items keep the same width
			if ((i + 1) == this.imagePool.size()) {


				// Trace with ads off: 18 items leave 3 views in the last row, so c runs 3 and 4
				// and adds two spacers.
				for (int c = linearLayoutPool.get(linearLayoutPool.size() - 1).getChildCount(); c < ITEMS_PER_LINE; c++) {
					ImageView imageViewSpace = new ImageView(this);
					imageViewSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
					linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageViewSpace);
				}


			}


		}

		// Rows are attached only after all are filled, in creation order.
		for (LinearLayout lLayout : linearLayoutPool) {
			linearLayoutBase.addView(lLayout);
		}


	}



	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {


		// The background and the close button only fall through to finish(), closing the hub
		// without launching anything.
		switch (view.getId()) {
		case R.id.FrameLayoutHub:
		case R.id.ButtonHubClose:
			break;

		default:
			int position = Integer.valueOf(view.getTag().toString());

			Intent intent = new Intent();	
			// Launches VideoAd rather than the target itself; the target class name travels as the
			// ExtraActivityTarget extra.
			intent.setClass(this, VideoAd.class);
			intent.putExtra("ExtraActivityTarget", this.intentPool.get(position));
			if (this.intentExtraPool.get(position).size() == 2) {
				intent.putExtra(this.intentExtraPool.get(position).get(0), this.intentExtraPool.get(position).get(1));
			}
			startActivity(intent);
			break;
		}
		// Reached on every click, so the hub also closes after launching an item.
		finish();

	}


}
