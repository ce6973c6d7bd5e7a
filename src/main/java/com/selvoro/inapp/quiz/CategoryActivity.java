/*
 * Shows the quiz's category menu. It picks a language from the asset folders, reads that
 * language's category file into clickable rows, and pairs each row with a highscore label. The
 * labels get sequential view ids so that setHighscore, called on every onStart, can find them
 * again and refresh their scores. Tapping a row opens the VideoAd screen, passing the quiz
 * activity as its target and the category number and language as extras. The Ad and AppSpot
 * objects are started, paused and stopped from the matching lifecycle methods.
 */
package com.selvoro.inapp.quiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppSpot;
import com.selvoro.marketing.UserInfos;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class CategoryActivity extends Activity implements View.OnClickListener {
	//	Constants
	private static final String PATH_CATEGORIES = "categories";

	//	Objects
	private UserLanguage userLanguage;
	private AppSpot[] appSpots = new AppSpot[2];
	private Ad ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_quiz_category);

		//	Languages
		ArrayList<String> languagePool = new ArrayList<String> ();
		try {
			// Folder names are lowercased with the US locale and stripped of everything outside a
			// to z, so "en-US" becomes "enus"; a failure to list leaves the pool empty.
			for (String sFolder : getAssets().list("quiz" + File.separator  + "languages")) {
				languagePool.add(sFolder.toLowerCase(Locale.US).replaceAll("[^a-z]",""));
			}
		} catch (IOException e) {}
		userLanguage = new UserLanguage(languagePool);

		//	Background
		setBackground();

		//	AppSpots
		for (int i = 0; i < appSpots.length; i++) {
			// View ids are looked up by name at run time, so the first spot uses
			// ImageViewInAppQuizAppSpot1 with the key InAppQuiz1.
			appSpots[i] = new AppSpot(this, (ImageView) findViewById(getResources().getIdentifier("ImageViewInAppQuizAppSpot" + (i+1), "id", getPackageName())), "InAppQuiz" + (i+1));
		}

		//	Facebook
		findViewById(R.id.ImageViewInAppQuizFacebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent facebookPromotion = new Intent(android.content.Intent.ACTION_VIEW);
				StringBuilder sb = new StringBuilder();
				sb.append("https://redirect.example/android/ad/facebook/redirect.pl");
				sb.append("?");
				// The user parameters are appended as the query string of the redirect address.
				sb.append(UserInfos.UserParams(CategoryActivity.this).toString());
				facebookPromotion.setData(Uri.parse(sb.toString()));
				startActivity(facebookPromotion);
			}
		});

		//	Set categories
		setCategories();

		//	Ad
		ad = new Ad(this, (LinearLayout) (findViewById(R.id.LinearLayoutInAppQuizAd)));

		//	No lock
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	} /* onCreate */

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);

		// Refreshed here rather than in onCreate, so scores saved by a finished quiz appear when
		// this screen comes back.
		setHighscore();

		//	Ads
		if (MyApplication.Ads) {
			findViewById(R.id.LinearLayoutInAppQuizAdBlock).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.LinearLayoutInAppQuizAdBlock).setVisibility(View.GONE);
		}
		// AppSpots start only when ads are enabled, while the Ad object starts in every case;
		// onStop stops both regardless.
		if (MyApplication.Ads) {
			for (AppSpot appSpot : appSpots) {
				appSpot.start(500);
			}
		}
		ad.start(0);
	} /* onStart */

	@Override
	protected void onResume() {
		super.onResume();
		ad.resume();
	} /* onResume */

	@Override
	protected void onPause() {
		super.onPause();
		ad.pause();
	} /* onPause */

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		for (AppSpot appSpot : appSpots) {
			appSpot.stop();
		}
		ad.stop();
	} /* onStop */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	} /* onDestroy */

	//	Builds one row per category; the highscore views get ids counting up from 1
    private void setCategories() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutInAppQuizCategories);
		InputStream inputStream = null;

		try {
			// Without a matching file the stream stays null and no rows are built.
			inputStream = getAssets().open("quiz" + File.separator + PATH_CATEGORIES + File.separator + userLanguage.getLanguage() + ".txt");
		} catch (IOException e) {}

		if (inputStream != null) {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;
			try {
				// Reads the whole file one byte at a time into a growable buffer; a read error
				// returns without building any rows.
				while ((current = bufferedInputStream.read()) != -1) {
					baf.append((byte) current);
				}
				bufferedInputStream.close();
				inputStream.close();
			} catch (IOException e) {
				return;
			}
    		// Decoded with the platform default charset, then split into entries on the
    		// two-character separator.
    		String categories = new String(baf.toByteArray());
    		String[] lines = categories.split("\u00a7\u00a7");

    		int index = 1;
    		for (String line : lines) {
    			String[] category;
    			// Each entry must have exactly three fields (label, number, count); entries with
    			// any other field count are skipped and do not use up an id.
    			category = line.split("\\|\\|");
				if (category.length != 3) continue;
				//	Make the row
				LinearLayout linearLayoutCategory = new LinearLayout(getApplicationContext());
				linearLayoutCategory.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayoutCategory.setOrientation(LinearLayout.HORIZONTAL);
				linearLayoutCategory.setOnClickListener(this);
				// The second field becomes the row tag, which onClick parses as the category
				// number.
				linearLayoutCategory.setTag(category[1]);
				linearLayoutCategory.setBackgroundResource(R.drawable.inapp_quiz_background);
				//	Category
				TextView textViewCategory = new TextView(getApplicationContext());
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
				layout.gravity = Gravity.CENTER;
				textViewCategory.setLayoutParams(layout);
				textViewCategory.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
				textViewCategory.setTextColor(Color.WHITE);
				textViewCategory.setText(category[0]);
				linearLayoutCategory.addView(textViewCategory);
				//	Highscore
				TextView textViewHighscore = new TextView(getApplicationContext());
				layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				layout.gravity = Gravity.CENTER;
				textViewHighscore.setLayoutParams(layout);
				textViewHighscore.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
				textViewHighscore.setTextColor(Color.WHITE);
				textViewHighscore.setGravity(Gravity.CENTER);
				// Ids run 1, 2, 3 in the order that valid entries appear.
				textViewHighscore.setId(index++);
				// For an entry "History||3||5" this tag is "3,5".
				textViewHighscore.setTag(category[1] + "," + category[2]);
				linearLayoutCategory.addView(textViewHighscore);
				//	Add the row
				linearLayout.addView(linearLayoutCategory);
			}
    	}
	} /* setCategories */

	private void setHighscore() {
		// Walks ids upward from 1 and stops at the first id with no view, so the labels must have
		// consecutive ids.
		for (int index = 1; index < 999; index++) {
			TextView textViewHighscore = (TextView) findViewById(index);
			if (textViewHighscore == null) break;
			String[] category = textViewHighscore.getTag().toString().split(",");
			if (category.length == 2) {
				long tries;
				long size;

				//	Highscore (tries / size)
				Highscore highscore = new Highscore(getApplicationContext(), Highscore.CATEGORY_SCORE, Highscore.TYPE_DESCENDING, "quiz-cat" + category[0] + "-" + userLanguage.getLanguage());
				tries = highscore.getValue();
				// The count field times ten gives the total shown, so with the tag "3,5" the label
				// reads the stored value over 50.
				size = Long.valueOf(category[1]) * 10;
				textViewHighscore.setText(getString(R.string.inapp_quiz_cat_highscore) + "\n" + tries + "/" + size);
			}
		}
	} /* setHighscore */

	private void setBackground() {
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Keeps the asset's pixel size instead of scaling it for screen density; RGB_565 uses two
		// bytes per pixel and has no alpha.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// try-with-resources closes the stream; if the asset is missing, the image view is left
		// unchanged.
		try (InputStream is = getAssets().open("quiz" + File.separator + "background.jpg")) {
			ImageView imageView = (ImageView) findViewById(R.id.ImageViewInAppQuizBackground);
			imageView.setImageBitmap(BitmapFactory.decodeStream(is, null, options));
		} catch (IOException e) {}
	} /* setBackground */

	//	Click
	public void onClick(View view) {
		// Only category rows use this listener, and their tag holds the category number; a
		// non-numeric tag would throw NumberFormatException.
		int category = Integer.valueOf(view.getTag().toString());

		Intent intent = new Intent(this, VideoAd.class);
		intent.putExtra("ExtraActivityTarget", QuizActivity.class.getName());
		intent.putExtra("ExtraCategory", category);
		intent.putExtra("ExtraLanguage", userLanguage.getLanguage());
		startActivity(intent);
	} /* onClick */
}
