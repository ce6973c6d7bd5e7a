/*
 * Shows a slideshow of web pages in a WebView. On create it POSTs the screen size and user
 * parameters to the category's main link. The Prev and Next buttons step an item number in the
 * current URL's query. The inner WebViewClient keeps base links inside the view and sends other
 * links to outside apps. It also hides the navigation bar on the main page, clears history once
 * after a return to main, and on errors either reloads main once or shows a retry-or-quit dialog.
 * The clearHistory and runAgain flags are shared between the click handlers and the client
 * callbacks.
 */
package com.selvoro.inapp.slideshowviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.marketing.Ad;
import com.selvoro.marketing.UserInfos;

import org.apache.http.util.EncodingUtils;

public class SlideShowViewerActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Sent as the version parameter in every loadMain POST.
	 */
	private static final int VERSION = 1;
	
	private DisplayMetrics displayMetrics;
	private Category category;
	private WebView webView;
	private AlertDialog alertDialog;
	private LinearLayout linearLayoutNavigation;
	private Ad ad;

	/**
	 * One-shot flag set just before loadMain. The next doUpdateVisitedHistory callback clears the
	 * WebView back list and then resets the flag, so Back does not step into slides seen before
	 * the menu.
	 */
	private boolean clearHistory = false;
	/**
	 * Slide index used by Prev and Next; each click first overwrites it from the URL's item
	 * parameter when one is present.
	 */
	private int item = 0;
	/**
	 * Set whenever a link is intercepted; it allows exactly one silent reload of the main link in
	 * onReceivedError before the dialog is used.
	 */
	private boolean runAgain = false;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_slideshowviewer);
        
        linearLayoutNavigation = (LinearLayout) findViewById(R.id.LinearLayoutInAppSlideShowViewerNav);
        findViewById(R.id.ImageViewInAppSlideShowViewerNavPrev).setOnClickListener(this);
        findViewById(R.id.ImageViewInAppSlideShowViewerNavMenu).setOnClickListener(this);
        findViewById(R.id.ImageViewInAppSlideShowViewerNavNext).setOnClickListener(this);
        
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        category = new Category(getIntent().getStringExtra("ExtraCategory"));
        
        webView = (WebView) findViewById(R.id.WebViewInAppSlideShowViewer);
        webView.setBackgroundColor(Color.BLACK);
		WebSettings webSettings = webView.getSettings();
		// JavaScript and automatic window opening are needed by the pages loaded here.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MyWebViewClient());
 		loadMain();
 		
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		// Not cancelable, so an error always ends in either a reload of the current page or
 		// finishing the activity.
 		builder.setCancelable(false);
 		builder.setTitle(R.string.inapp_slideshowviewer_dialog_error_title);
 		builder.setMessage(R.string.inapp_slideshowviewer_dialog_error_text);
 		builder.setPositiveButton(R.string.inapp_slideshowviewer_dialog_btn_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				webView.reload();
			}
		});
 		builder.setNegativeButton(R.string.inapp_slideshowviewer_dialog_btn_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog = builder.create();
        
		//Keep the screen always on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutInAppSlideShowViewerAd));
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		ad.start(0);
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
		ad.stop();
	}
    
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	ad.destroy(false);
    	// The false argument clears the WebView cache without removing disk files.
    	webView.clearCache(false);
    }
    
    private void loadMain() {
    	// Example: a 1080x1920 screen at density 3.0 gives
    	// "version=1&width=1080&height=1920&density=3.0&" followed by the user parameters.
    	String params = "version=" + VERSION + "&width=" + displayMetrics.widthPixels + "&height=" +
 	 			displayMetrics.heightPixels + "&density=" + displayMetrics.density + "&" + UserInfos.UserParams(this).toString();
		// Sent as a POST body, so the parameters never appear in the page URL that onBackPressed
		// and onClick inspect.
		webView.postUrl(category.getMainLink(), EncodingUtils.getBytes(params, "BASE64"));
    }
    
    private void showNavigation(boolean show) {
    	// Only switches between GONE and VISIBLE; a bar set INVISIBLE elsewhere is left as it is.
    	if (show && linearLayoutNavigation.getVisibility() == View.GONE) {
    		linearLayoutNavigation.setVisibility(View.VISIBLE);
    	} else if (!show && linearLayoutNavigation.getVisibility() == View.VISIBLE) {
    		linearLayoutNavigation.setVisibility(View.GONE);
    	}
    }
	
	@Override
	public void onBackPressed() {
		// On the main page, Back goes to the activity's default handling; on other pages it steps
		// back in the WebView history when there is any.
		if (webView == null || category.getMainLink().equals(webView.getUrl())) {
			super.onBackPressed();
		}
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}
    
	public void onClick(View v) {
		String url = webView.getUrl();
		int id = v.getId();
		// The slide shown decides the step, also after a link on the page was followed.
		java.util.regex.Matcher shown = java.util.regex.Pattern.compile("&item=(-?[0-9]+)").matcher(url);
		if (shown.find()) item = Integer.valueOf(shown.group(1));
		if (id == R.id.ImageViewInAppSlideShowViewerNavPrev) {
			item--;
			if (url.contains("&item=")) {
				url = url.replaceFirst("&item=-?[0-9]+", "&item=" + item);
			} else {
				url += "&item=" + item;
			}
			webView.loadUrl(url);
		} else if (id == R.id.ImageViewInAppSlideShowViewerNavMenu) {
			// Menu resets the slide index and returns to the main page with a fresh back list.
			item = 0;
			clearHistory = true;
			loadMain();
		} else if (id == R.id.ImageViewInAppSlideShowViewerNavNext) {
			item++;
			if (url.contains("&item=")) {
				url = url.replaceFirst("&item=-?[0-9]+", "&item=" + item);
			} else {
				url += "&item=" + item;
			}
			webView.loadUrl(url);
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Marks that a link was followed, so a later failure on the main link gets one
			// automatic retry.
			runAgain = true;
			if (category.isBaseLink(url)) {
				webView.loadUrl(url);
			} else {
				try {
					// Links outside the base go to whatever app handles ACTION_VIEW; returning
					// true below stops the WebView from loading them itself.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app for this link: the page stays as it is
				}
			}
			return true;
        }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The navigation bar is hidden on the main page and shown on every other page, as soon
			// as loading starts.
			if (category.isMainLink(url)) {
				showNavigation(false);
			} else {
				showNavigation(true);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (clearHistory) {
				clearHistory = !clearHistory;
				webView.clearHistory();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failure on the main link after a followed link reloads main once: toggling
			// runAgain to false makes a second failure show the dialog. Every other failure shows
			// the dialog straight away.
			if (failingUrl.equals(category.getMainLink()) && runAgain) {
				runAgain = !runAgain;
				clearHistory = true;
				loadMain();
			} else {
				alertDialog.show();
			}
		}
	}
}
