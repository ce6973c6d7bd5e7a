/*
 * Shows the quick-match level list as numbered tiles, four per row, marking levels as cleared,
 * current or locked according to the highest level saved by QMHelper. It fills the static
 * QMGlobals first, then jumps straight into the saved level when that level still exists. Tapping
 * an unlocked tile sets QMGlobals.currentLevel and opens GameActivity through VideoAd. The list is
 * rebuilt on every resume, so progress made in a game shows on return.
 */
package com.selvoro.inapp.quickmatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

public class LevelsActivity extends Activity {

	private static final int ROW_SIZE = 4;
	private Ad ad;
	private QMHelper h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_levels);

		// init the QM Globals
		QMGlobals.init(this);

		// refer to the current level #
		h = new QMHelper(this);
		// The saved highest level is a 0-based index. While it is below max_levels the game opens
		// on it directly, so the player first sees the list on returning from the game.
		if (h.getMaxLevel() <= QMGlobals.max_levels - 1) {
			launchLevel(h.getMaxLevel());
		}

		ad = new Ad(this, (LinearLayout) findViewById(R.id.lay_levels_ad));

	}

	@Override
	public void onStart() {
		super.onStart();
		ad.start(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		displayLevels();

		ad.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		ad.pause();
	}

	@Override
	public void onStop() {
		super.onStop();

		ad.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ad.destroy(false);
	}

	public void levelSelect(View v) {
		// Tags are 1-based level numbers; tag "3" is level index 2, which opens only if the saved
		// highest level is at least 2.
		int level = Integer.parseInt(v.getTag().toString()) - 1;
		int maxLevel = h.getMaxLevel();
		if (level <= maxLevel) {
			launchLevel(level);
		}
	}

	public void backSelect(View v) {
		finish();
	}

	public void launchLevel(int level) {
		// GameActivity reads the level from this static field, not from the intent.
		QMGlobals.currentLevel = level;
		Intent intent = new Intent();
		intent.setClass(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", GameActivity.class.getName());
		startActivity(intent);
	}

	private void displayLevels() {
		int level = h.getMaxLevel();
		LinearLayout ll = (LinearLayout) findViewById(R.id.lay_levels_container);
		ll.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < QMGlobals.max_levels; i++) {
			// A new row starts at tiles 0, 4, 8 and so on, and is added to the container once its
			// fourth tile is placed.
			if ((i + 1) % ROW_SIZE == 1) {
				row = new LinearLayout(this);
				row.setWeightSum(4f);
				LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				pars.weight = 1.5f;
				row.setLayoutParams(pars);
			}
			TextView bLevel = new TextView(this);
			bLevel.setTag(String.valueOf(i + 1));
			// The saved highest level is the playable frontier: lower levels show as cleared, and
			// higher ones show as locked with no number.
			if (i == level) {
				bLevel.setBackgroundResource(R.drawable.level_active);
				bLevel.setTextColor(Color.RED);
				bLevel.setText(String.valueOf(i + 1));
			} else if (i < level) {
				bLevel.setBackgroundResource(R.drawable.level_clear);
				bLevel.setTextColor(Color.BLACK);
				bLevel.setText(String.valueOf(i + 1));
			} else {
				bLevel.setBackgroundResource(R.drawable.level_locked);
				bLevel.setTextColor(Color.YELLOW);
			}
			bLevel.setGravity(Gravity.CENTER);
			// Two-digit numbers, from level 10 on, get smaller text.
			bLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (i < 9) ? 70 : 60);
			bLevel.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pb.setMargins(15, 15, 15, 15);
			pb.weight = 1.0f;
			bLevel.setLayoutParams(pb);
			bLevel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					levelSelect(v);
				}
			});
			row.addView(bLevel);
			if ((i + 1) % ROW_SIZE == 0) {
				ll.addView(row);
				row = null;
			}
		}
		// automatically scroll to the most recently displayed level
		ScrollView sv = (ScrollView) findViewById(R.id.lay_scroll);
		// Scrolls by the current row's share of all rows, using integer division in both places;
		// level index 9 of 20 gives row 2 of 5, which is 0.4 of the view's bottom position.
		int y = (int) ((float) (level / ROW_SIZE) / (QMGlobals.max_levels / ROW_SIZE) * sv.getBottom());
		sv.scrollTo(0, y);

	}

}
