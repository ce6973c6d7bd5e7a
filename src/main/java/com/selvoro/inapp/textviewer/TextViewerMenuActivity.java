/*
 * Shows a menu of sub-categories for the category named in the launch intent, with one tappable
 * row per title in the currently selected language. The language is a process-wide setting held by
 * Language. Picking one from the dialog, or lifting a finger on a touched view whose tag is a
 * language code, stores it and rebuilds the rows through setCategory. Tapping a row starts the
 * video-ad activity with the detail screen as its target, passing the language, category,
 * sub-category and title as extras.
 */
package com.selvoro.inapp.textviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.VideoAd;

import java.util.ArrayList;

public class TextViewerMenuActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Intent extra key for the category identifier; onCreate reads it and passes it to Category.
	 */
	public static final String EXTRA_CATEGORY = "ExtraCategory";

	private LinearLayout linearLayoutContainer;
	private AlertDialog.Builder alertDialogLanguages;

	private Language language;
	private Category category;

	//////////////////// Activity methods /////////////////////

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_textviewer_menu);

		linearLayoutContainer = (LinearLayout) findViewById(R.id.LinearLayoutTextViewerMenuContainer);

		setBackground();

		// The category has to exist before the title and the Language object, because both read
		// from it.
		category = new Category(this, getIntent().getStringExtra(EXTRA_CATEGORY));

		((TextView) findViewById(R.id.TextViewTextViewerMenuMainTitle)).setText(category.getTitle());

		language = new Language(this, category.getCategory());

		final TextView textViewLanguages = (TextView) findViewById(R.id.TextViewTextViewerMenuLanguages);
		textViewLanguages.setOnClickListener(this);

		alertDialogLanguages = new AlertDialog.Builder(this);
		alertDialogLanguages.setTitle(R.string.inapp_textviewer_languages);
		final ArrayList<String> items = new ArrayList<>();
		// Dialog labels follow the order of getAvailableLanguages, so the index the dialog reports
		// maps straight back into that array.
		for (final String item : language.getAvailableLanguages()) {
			items.add(language.getLanguagesReadable(item));
		}
		alertDialogLanguages.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// This assumes getAvailableLanguages returns the same order as when the labels
				// were built; with two languages, which = 1 selects the second code.
				Language.setLanguage(language.getAvailableLanguages()[which]);
				setCategory();
			}

		});
		alertDialogLanguages.create();

		// With zero or one language there is nothing to choose, so the label is hidden but still
		// takes its space in the layout.
		if (items.size() < 2) {
			textViewLanguages.setVisibility(View.INVISIBLE);
		}

		// Builds the first list with whatever language Language currently holds.
		setCategory();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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

	/**
	 * Rebuilds the list of sub categories for the current language.
	 */
	@SuppressWarnings("deprecation")
	private void setCategory() {

		// Clearing first stops rows from piling up when a language change runs this again.
		linearLayoutContainer.removeAllViews();

		// Reloads titles and values for the given language; the loop below reads the refreshed
		// arrays.
		category.readCategory(Language.getLanguage());

		for (int i = 0; i < category.getCategoryTitle().length; i++) {

			final TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setOnClickListener(this);
			textView.setBackgroundResource(R.drawable.inapp_textviewer_bg_bar_blue_transp);
			// onClick parses this row index back to look up the sub-category value and title.
			textView.setTag(i);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
			textView.setGravity(Gravity.CENTER);
			textView.setText(category.getCategoryTitle()[i]);
			textView.setTextColor(Color.BLACK);
			textView.setShadowLayer(1, 2, 2, Color.parseColor("#aba6a6"));

			linearLayoutContainer.addView(textView);
		}
	}

	private void setBackground() {
		final ImageView imageViewBackground = (ImageView) findViewById(R.id.ImageViewTextViewerMenuBackground);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off, the image decodes at its own pixel size without density scaling, and
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory for an opaque
		// background.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		imageViewBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.inapp_textviewer_background, options));
	}

	////////////// Listener methods ///////////////////////////

	@Override
	public void onClick(final View view) {
		// Only the languages label has this id; any other clicked view is treated as a category
		// row with an integer index tag.
		if (view.getId() == R.id.TextViewTextViewerMenuLanguages) {
			alertDialogLanguages.show();
		}
		else {

			// The ad activity is started instead of the detail screen, and the target class name
			// travels as an extra.
			final Intent intent = new Intent(this, VideoAd.class);
			intent.putExtra("ExtraActivityTarget", TextViewerDetailActivity.class.getName());
			intent.putExtra("ExtraLanguage", Language.getLanguage());
			intent.putExtra("ExtraCategory", category.getCategory());
			// The tag's string form is parsed back to the row index; for example, tag 3 reads the
			// value and the title at index 3 of the arrays filled by the last readCategory call.
			intent.putExtra("ExtraSubCategory", category.getCategoryValue((Integer.valueOf(view.getTag().toString()).intValue())));
			intent.putExtra("ExtraCategoryTitle", category.getCategoryTitle()[Integer.valueOf(view.getTag().toString()).intValue()]);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {

		// Only the finger lift acts: it takes the view's tag as a language code, stores it
		// globally and rebuilds the list.
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP: {

				Language.setLanguage(view.getTag().toString());
				setCategory();
			}
				break;
		}

		// Returning true consumes every touch event, including down and move, so the view's own
		// touch handling, click detection among it, does not run.
		return true;
	}
}
