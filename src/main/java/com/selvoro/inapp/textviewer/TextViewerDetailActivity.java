/*
 * Shows one text entry at a time for the category, subcategory and language passed in the intent;
 * swipes on the text and the prev and next buttons move through a Data ring, and the menu button
 * closes the screen. Every tenth shown entry, counting the one shown in onCreate, opens the
 * VideoAd activity. The ad banner and analytics follow the activity lifecycle, and onStop stores
 * the reading position so the next visit continues after it.
 */
package com.selvoro.inapp.textviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.VideoAd;

public class TextViewerDetailActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	private ScrollView scrollView;
	private TextView textView;
	private float touchX;
	private Data data;
	private Ad ad;
	/**
	 * Navigations per video ad; adCounter returns to 0 each time it is reached.
	 */
	private final int adLimit = 10; 
	private int adCounter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_textviewer_detail);
		
		findViewById(R.id.ImageViewTextViewerDetailNavPrev).setOnClickListener(this);
		findViewById(R.id.ImageViewTextViewerDetailNavMenu).setOnClickListener(this);
		findViewById(R.id.ImageViewTextViewerDetailNavNext).setOnClickListener(this);
		
		this.setBackground();

		TextView mainTitle = (TextView) findViewById(R.id.TextViewTextViewerDetailMainTitle);
		mainTitle.setText(getIntent().getStringExtra(Category.EXTRA_CATEGORY_TITLE));

		scrollView = (ScrollView) this.findViewById(R.id.ScrollViewTextViewerDetailContent);
		// make text fill whole screen (even for short text)
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		// textView is assigned after this listener is added, but the callback runs only on a later
		// layout pass, when it is set. The listener removes itself so the minimum height is set
		// once; the older method name is needed below API 16.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16)
					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				textView.setMinHeight(scrollView.getHeight());
			}
		});
		textView = (TextView) this.findViewById(R.id.TextViewTextViewerDetailContent);
		textView.setOnTouchListener(this);
		
		data = new Data(this, 
				getIntent().getStringExtra(Category.EXTRA_CATEGORY), 
				getIntent().getStringExtra(Category.EXTRA_SUB_CATEGORY), 
				getIntent().getStringExtra(Language.EXTRA_LANGUAGE));
		
		// This first entry already counts toward the ad limit, so the ad opens after nine more
		// navigations.
		this.nextContent();
		
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutTextViewerDetailAd));
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		ad.start(0L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ad.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ad.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		// Stores the shown entry; the next onCreate's getNext then shows the one after it.
		data.saveCurrentPosition();
		ad.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy(false);
	}
	
	private void nextContent() {
		textView.setText(data.getNext());
		// Each new entry starts scrolled to its top.
		scrollView.scrollTo(0,0);
		this.increaseAd();
	}
	
	private void prevContent() {
		textView.setText(data.getPrev());
		scrollView.scrollTo(0,0);
		this.increaseAd();
	}
	
	private void increaseAd() {
		this.adCounter++;
		if (this.adCounter >= this.adLimit) {
			this.adCounter = 0;
			startActivityForResult(new Intent(this, VideoAd.class), 0);
		}
	}
	
	private void setBackground() {
		ImageView background = (ImageView) findViewById(R.id.ImageViewTextViewerDetailBackground);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false decodes at the image's own pixel size without density scaling, and
		// RGB_565 uses two bytes per pixel with no alpha.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.inapp_textviewer_background, options);
		background.setImageBitmap(bitmap);
	}
	
	/**
	 * A drag to the right shows the previous entry; a drag left or a tap with no horizontal
	 * movement shows the next. Returning true consumes the gesture so ACTION_UP follows
	 * ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				float deltaX = event.getRawX() - touchX;
				if (deltaX > 0)
					prevContent();
				else
					nextContent();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ImageViewTextViewerDetailNavPrev)
			prevContent();
		else if (id == R.id.ImageViewTextViewerDetailNavMenu)
			finish();
		else if (id == R.id.ImageViewTextViewerDetailNavNext)
			nextContent();
	}
}
