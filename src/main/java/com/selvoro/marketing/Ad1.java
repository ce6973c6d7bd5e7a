/*
 * Runs a banner slot that asks a server which ad networks to try, then walks that list as a
 * waterfall until one network reports a filled ad. The constructor wraps the caller's layout in a
 * frame that holds a house banner under the container shared by the four network wrappers. start
 * either reads a cached provider list or polls the server on a repeating Timer, and each tick is
 * moved onto the handler's thread. Each response is parsed into adNets, and uponInstructions
 * starts entry adIndex. A failure callback advances adIndex, while a success sets adFound and ends
 * the walk. The server URL and the cached static response are static, so every instance in the
 * process shares them.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvoro.settings.MyApplication;
import com.selvoro.util.Device;
import com.selvoro.util.QualityAssurance;
import com.selvoro.util.ServerComm;
import com.selvoro.util.Store;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class Ad1 {
	/**
	 * Used as runDelay, the wait before each network in the waterfall is started; zero starts it
	 * as soon as the one-shot timer fires.
	 */
	public static final long DELAY_DEFAULT = 0;
	/**
	 * Polling period; pollServer multiplies it by 1000, so the server is asked again every 30000
	 * ms.
	 */
	private final static long TIME_INTERVAL = 30; // Seconds
	/**
	 * Goes into the static list file name, giving ad_top_v4.txt, and is passed to ServerComm.
	 */
	private static final int VERSION = 4;

	/**
	 * Fully qualified names that a server response uses to pick a network; uponInstructions and
	 * resume compare entries against these ignoring case.
	 */
	private static class AdNet {
		public static final String ADSHANDY = "com.selvoro.marketing.Adshandy";
		public static final String AMAZON = "com.selvoro.marketing.Amazon";
		public static final String ADX = "com.selvoro.marketing.AdX";
		public static final String ADMOB = "com.selvoro.marketing.AdMob";
	};

	private Adshandy adshandy;
	private Amazon amazon;
	private AdX adX;
	private AdMob adMob;
	
	private Activity activity;
	private LinearLayout linearLayoutParent;
	private Timer getAds;
	private Timer showAd;
	/**
	 * Set by a network's success callback; while it is true uponInstructions returns without
	 * starting anything, and resume restarts adNets[adIndex].
	 */
	private boolean adFound;
	/**
	 * Adshandy markup taken from the response after its first line; it is empty when absent or
	 * when it contains "no ad".
	 */
	private String adHTML;
	/**
	 * Index into adNets of the network most recently started; processInstructions resets it to -1
	 * because uponInstructions increments before reading.
	 */
	private int adIndex;
	private String[] adNets;
	/**
	 * Bound to the looper of the thread that constructs Ad1, so timer callbacks posted here touch
	 * views on that thread, which Android requires to be the UI thread.
	 */
	private Handler handler = new Handler();
	private boolean runLoad = false;
	private ImageView imageViewDefaultBanner;
	private LinearLayout linearLayout;
	/**
	 * Wait passed to uponInstructions when a failure callback moves on to the next network.
	 */
	private long runDelay;
	
	/**
	 * Static, so once an [UPDATE_DATA] reply switches it to DYNAMIC_URL, later instances poll the
	 * dynamic URL as well.
	 */
	private static String serverUrl;
	private String STATIC_URL;
	private String DYNAMIC_URL;
	/**
	 * Last reply from the static URL; while it is set, start processes it directly and never
	 * polls.
	 */
	private static String AdNetworkCache;

	/**
	 * House advert chosen in the constructor; it supplies the default banner's bitmap path and the
	 * APK value that picks the click target.
	 */
	AdSelect.Advert selected;
	
	public Ad1(Activity activity, LinearLayout linearLayoutParent) {
		this.activity = activity;
		this.linearLayoutParent = linearLayoutParent;

		@SuppressWarnings("unused")
		String appName = activity.getTitle()
				.toString()
				.toLowerCase(Locale.US)
				.replaceAll("[^a-z0-9]", "");

		// holds the list of ad providers; "[UPDATE_DATA]" in the response
		// switches polling to the dynamic URL
		STATIC_URL = "https://android.adserver.example"
				+ "/android/ad/talking/ad_top_v" + VERSION + ".txt";

		// do not change the one below ;)
		DYNAMIC_URL = "https://android.adserver.example/android/ad/talking/ad_top.pl";

		// Only the first instance in the process sets this, so a switch to the dynamic URL
		// survives the creation of new instances.
		if (serverUrl == null)
			serverUrl = STATIC_URL;
		
		AdSelect as = new AdSelect(this.activity);
		// Must be assigned before initObjects, because setDefaultBanner reads selected when the
		// device is offline.
		selected = as.getAdvert(22001);

		initObjects();
	}

	/**
	 * With ads disabled nothing is built and every network field stays null; stop, pause and
	 * destroy null-check them, and uponInstructions checks the same flag before using them.
	 */
	private void initObjects() {
		if (MyApplication.Ads) {
			// Offline at construction gives the clickable house banner, online gives the plain
			// background image; the returned inner layout is the container every network draws
			// into.
			linearLayout = setDefaultBanner(linearLayoutParent,
					!isNetworkAvailable());

			amazon = new Amazon(activity, linearLayout);
			// All four listeners act the same way: a fill hides the house banner and ends the
			// walk, while a failure shows the banner again and tries the next entry after
			// runDelay.
			amazon.setOnAmazonListener(new Ad.OnAdListener() {
				public void isAdAvailable(boolean success) {
					if (success) {
						adFound = true;
						imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					} else {
						imageViewDefaultBanner.setVisibility(View.VISIBLE);
						uponInstructions(runDelay);
					}
				}
			});

			adshandy = new Adshandy(activity, linearLayout);
			adshandy.setOnAdshandyListener(new Ad.OnAdListener() {
				public void isAdAvailable(boolean success) {
					if (success) {
						adFound = true;
						imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					} else {
						imageViewDefaultBanner.setVisibility(View.VISIBLE);
						uponInstructions(runDelay);
					}
				}
			});
			
			adMob = new AdMob(activity, linearLayout);
			adMob.setOnAdMobListener(new Ad.OnAdListener() {
				public void isAdAvailable(boolean success) {
					if (success) {
						adFound = true;
						imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					} else {
						imageViewDefaultBanner.setVisibility(View.VISIBLE);
						uponInstructions(runDelay);
					}
				}
			});

			adX = new AdX(activity, linearLayout);
			adX.setOnAdXListener(new Ad.OnAdListener() {
				public void isAdAvailable(boolean success) {
					if (success) {
						adFound = true;
						imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					} else {
						imageViewDefaultBanner.setVisibility(View.VISIBLE);
						uponInstructions(runDelay);
					}
				}
			});
		}
	}

	/**
	 * A cached static reply wins over polling, so when a cache is present no timer starts and
	 * delay is ignored.
	 */
	public void start(long delay) {
		if (AdNetworkCache != null) {
			processInstructions(AdNetworkCache);
		} else {
			pollServer(serverUrl, delay);
		}
	}

	/**
	 * Cancels any earlier poll timer first so that only one repeating poll exists; the first
	 * request runs after delay ms and the rest follow every 30 s.
	 */
	private void pollServer(final String url, final long delay) {
		if (getAds != null) {
			getAds.cancel();
			getAds = null;
		}

		logMessage("NIS", "url: " + url);

		getAds = new Timer();
		getAds.schedule(new TimerTask() {
			@Override
			public void run() {
				// The request and the parsing of its reply run on the handler's thread rather than
				// on the Timer's background thread.
				handler.post(new Runnable() {
					public void run() {
						ServerComm banner = new ServerComm(activity, VERSION);
						banner.setServerUrl(url);
						banner.setServerCommListener(new ServerComm.OnServerCommListener() {
							public void onServerBitmapResponse(Bitmap response) {
							}

							public void onServerAsciiResponse(String AdNetwork) {
								logMessage("NIS", "AdNetwork: " + AdNetwork);

								// A null reply becomes empty, which processInstructions turns into
								// AdMob,AdMob.
								AdNetwork = AdNetwork == null ? "" : AdNetwork
										.trim();
								// Switches the shared URL and restarts polling against it with the
								// same delay; the new timer replaces this one.
								if (AdNetwork.toUpperCase().contains(
										"[UPDATE_DATA]")) {
									serverUrl = DYNAMIC_URL;
									pollServer(serverUrl, delay);
								} else if (url.equalsIgnoreCase(STATIC_URL)) {
									AdNetworkCache = AdNetwork;
									processInstructions(AdNetworkCache);
								} else {
									processInstructions(AdNetwork);
								}
							}
						});
						banner.connect();
					}
				});
			}
		}, delay, TIME_INTERVAL * 1000);
	}
	
	/**
	 * Expected response: first line is a comma-separated list of network class names, the rest is
	 * Adshandy HTML. Example: "com.selvoro.marketing.Amazon\n<div>..</div>" gives
	 * Adshandy,AdMob,AdMob.
	 */
	private void processInstructions(String AdNetwork) {
	    // Resets the walk state before parsing; adFound must be false, or uponInstructions would
	    // return at once.
	    this.adHTML = ""; //HTML code for Adshandy Ads
		adFound = false;
		adIndex = 0;
		adNets = null;
		// get adshandy html code (lines from two on)
		String adList = "";
	    if (AdNetwork.indexOf("\n")>-1) {
		    int separator = AdNetwork.indexOf("\n");
		    adList = AdNetwork.substring(0,separator).trim(); // first line is adlist
		    // The substring starts at the newline itself, and trim removes it together with
		    // surrounding whitespace.
		    this.adHTML = AdNetwork.substring(separator).trim(); // second line onwards is HTML code for Adshandy Ads
		    // Matches "no ad" anywhere in the markup, in any letter case.
		    if (this.adHTML.toLowerCase().contains("no ad")){ // checks if <NO AD ...> is contained in the HTML part
		    	this.adHTML="";
		    }
	    } else {
	    	adList = AdNetwork.trim();
	    	this.adHTML = "";
	    }
		
		// A first line without the package prefix is replaced by AdMob alone; when Adshandy markup
		// is present, the listed networks are discarded in favour of Adshandy, then AdMob.
		if (!adList.toLowerCase(Locale.US).startsWith("com.selvoro.marketing.")) {
			adList = AdNet.ADMOB;
		} else if (adHTML.length() > 0) {
			adList = new StringBuilder()
				.append(AdNet.ADSHANDY)
				.append(",")
				.append(AdNet.ADMOB)
				.toString();
		}

		// AdMob is always appended as the last fallback, so it may appear twice, e.g.
		// "com.selvoro.marketing.AdMob,com.selvoro.marketing.AdMob".
		adList += adList.length() == 0 ? AdNet.ADMOB : "," + AdNet.ADMOB;

		// Example: the single line "com.selvoro.marketing.Amazon,com.selvoro.marketing.AdX" keeps
		// its list and ends as Amazon,AdX,AdMob, while an empty reply ends as AdMob,AdMob.
		logMessage("WBT", "Ad Network List: " + adList);

		// split into ad-provider array
		adNets = adList.split(",");
		// Trimming lets entries such as " com.selvoro.marketing.AdX" still match in
		// uponInstructions.
		for (int a = 0; a < adNets.length; a++) {
			adNets[a] = adNets[a].trim();
		}

		// Set to -1 so that the increment at the top of uponInstructions starts the walk at entry
		// 0.
		adIndex = -1;
		runDelay = DELAY_DEFAULT;
		uponInstructions(runDelay);
	}
	
	/**
	 * Moves to the next entry and starts it after delay ms. Past the end of the list it does
	 * nothing, which leaves the house banner shown by the last failure callback.
	 */
	private void uponInstructions(long delay) {
		adIndex++;
		if (adFound || adNets == null || adIndex >= adNets.length)
			return;

		// Captured for the delayed task, which runs after this method has returned.
		final String showAdFinal = adNets[adIndex];
		
		// Start Ad
		if (MyApplication.Ads) {
			// The house banner shows, and every network view stays hidden until the chosen network
			// reports a fill.
			imageViewDefaultBanner.setVisibility(View.VISIBLE);
			setAdsVisibility(View.GONE);

			// One-shot timer; the start itself is posted to the handler so that views are touched
			// on its thread.
			showAd = new Timer();
			showAd.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							setAdsVisibility(View.GONE);

							logMessage("WBT", "Running Ad Network: " + showAdFinal);
							// A name that matches none of the four constants starts no network.
							if (showAdFinal.equalsIgnoreCase(AdNet.ADSHANDY)) {
								logMessage("AdX", "AdsHandy Called");
								adshandy.setAdHTML(adHTML);
								adshandy.start();
							} else if (showAdFinal.equalsIgnoreCase(AdNet.AMAZON)) {
								logMessage("AdX", "Amazon Called");
								amazon.start();
							} else if (showAdFinal.equalsIgnoreCase(AdNet.ADX)) {
								logMessage("AdX", "AdX Called");
								adX.start();
							} else if (showAdFinal.equalsIgnoreCase(AdNet.ADMOB)) {
								logMessage("AdX", "AdMob Called");
								adMob.start();
							}
						}
					});
				}
			}, delay);
		}
	}

	/**
	 * Restarts (AdX: resumes) the network that last succeeded; with ads disabled the parent slot is hidden and
	 * all timers are stopped.
	 */
	public void resume() {
		// When adFound is true, adNets has been built and adIndex still points at the network
		// whose success callback fired.
		if (MyApplication.Ads) {
			// The house banner shows when nothing has filled; each branch below hides it again
			// before restarting its network.
			imageViewDefaultBanner.setVisibility(View.VISIBLE);
			if (adFound) {
				if (adNets[adIndex].equalsIgnoreCase(AdNet.ADSHANDY)) {
					imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					adshandy.start();
				} else if (adNets[adIndex].equalsIgnoreCase(AdNet.AMAZON)) {
					imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					amazon.start();
				} else if (adNets[adIndex].equalsIgnoreCase(AdNet.ADMOB)) {
					imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					adMob.start();
				} else if (adNets[adIndex].equalsIgnoreCase(AdNet.ADX)) {
					imageViewDefaultBanner.setVisibility(View.INVISIBLE);
					adX.resume();
				}
			}
		} else {
			if (linearLayoutParent != null) {
				linearLayoutParent.setVisibility(View.GONE);
				stop();
			}
		}
	}

	/**
	 * Only AdMob and AdX are given pause.
	 */
	public void pause() {
		if (adMob != null)
			adMob.pause();
		if (adX != null)
			adX.pause();
	}

	/**
	 * Cancels the repeating poll and any pending network start, then stops each network that
	 * exists.
	 */
	public void stop() {
		if (showAd != null) {
			showAd.cancel();
			showAd = null;
		}
		if (getAds != null) {
			getAds.cancel();
			getAds = null;
		}
		if (adshandy != null)
			adshandy.stop();
		if (adMob != null)
			adMob.stop();
		if (amazon != null)
			amazon.stop();
		if (adX != null)
			adX.stop();
	}
	public void destroy(boolean isActivityFinished) {
		if (adshandy != null)
			adshandy.destroy(isActivityFinished);
		if (adMob != null)
			adMob.destroy();
		if (adX != null)
			adX.destroy();
		if (amazon != null)
			amazon.destroy();
	}

	/**
	 * Builds a frame with the house banner beneath a centered vertical container, appends the
	 * frame to the parent and returns the container rather than the frame.
	 */
	private LinearLayout setDefaultBanner(LinearLayout linearLayoutParent, boolean showDefault) {
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		imageViewDefaultBanner = new ImageView(activity);
		imageViewDefaultBanner.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		imageViewDefaultBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (showDefault) {
			Bitmap bm = BitmapFactory.decodeFile(selected.getFilepath());
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Phones scale the bitmap to 32/60 of its pixel size, using integer division before
			// the density multiply. Example: a 600 px wide bitmap at density 2.0 gives 600*32/60 =
			// 320, then 640 px; a tablet gets 600*2.0 = 1200 px.
			int baseWidth = (int) Math.ceil((bm.getWidth() * 32 / 60) * metrics.density);
			int baseHeight = (int) Math.ceil((bm.getHeight() * 32 / 60) * metrics.density);
			if (Device.isTablet(activity)) {
				baseWidth = (int) Math.ceil(bm.getWidth() * metrics.density);
				baseHeight = (int) Math.ceil(bm.getHeight() * metrics.density);
			}
			bm = Bitmap.createScaledBitmap(bm, baseWidth, baseHeight, false);
			imageViewDefaultBanner.setImageBitmap(bm);
			imageViewDefaultBanner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String link;
					// For "legacy" the target comes from an asset file holding a download ID; with
					// no file, or an empty one, the publisher link is used.
					if (selected.getAPK().equalsIgnoreCase("legacy")) {
						InputStream is = null;
						try {
							is = activity.getAssets().open("adshandy" + File.separator
									+ "default_banner" + ".txt");
						} catch (IOException e) {
						}
						
						link = Store.getPublisherLink();
						if (is != null) {
							BufferedInputStream bis = new BufferedInputStream(is);
							ByteArrayBuffer baf = new ByteArrayBuffer(20);
							int current;
							try {
								// Reads the asset byte by byte into a buffer that starts at 20
								// bytes and grows as needed.
								while ((current = bis.read()) != -1) {
									baf.append((byte) current);
								}
								bis.close();
								is.close();
							} catch (IOException e) {
							}
							// Decoded with the platform default charset.
							String downloadID = new String(baf.toByteArray());
							if (!downloadID.equals(""))
								link = Store.getProductLink(Store.getBasePackageId(downloadID), "DefaultBanner");
						}
					} else {
						// The app title becomes a subdomain, so "My App 2" gives "myapp2".
						String appName = activity.getTitle().toString()
								.toLowerCase(Locale.US)
								.replaceAll("[^a-z0-9]", "");
						StringBuffer redirectUrl = new StringBuffer("http://" + appName
								+ ".android.adserver.example/"
								+ "android/ad/banner/house_redirect_banner.pl");
						redirectUrl.append("?" + UserInfos.UserParams(activity).toString());
						// Every value except "generic" is forwarded as redirect_id.
						if (! selected.getAPK().equalsIgnoreCase("generic"))
							redirectUrl.append("&redirect_id=" + selected.getAPK());
						link = redirectUrl.toString();
					}
					
					// NEW_TASK opens the viewer in its own task, and the start is skipped when the
					// availability check fails.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (QualityAssurance.isIntentAvailable(activity,
							browserIntent)) {
						activity.startActivity(browserIntent);
					}
				}});
		} else {
			imageViewDefaultBanner.setImageResource(R.drawable.ad_banner_default_background);
		}

		// Hidden in both cases; uponInstructions and the failure callbacks make it visible.
		imageViewDefaultBanner.setVisibility(View.INVISIBLE);
		frameLayout.addView(imageViewDefaultBanner);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frameLayout.addView(linearLayout);
		
		// Replaces the parent's params with full width and wrapped height, keeping the original
		// weight or gravity when the params type carries one.
		if (linearLayoutParent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayoutParent.getLayoutParams();
			linearLayoutParent.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, layoutParams.weight));
		} else if (linearLayoutParent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayoutParent.getLayoutParams();
			linearLayoutParent.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, layoutParams.gravity));
		} else if (linearLayoutParent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			linearLayoutParent.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			linearLayoutParent.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		linearLayoutParent
				.setBackgroundResource(R.drawable.ad_banner_default_background);

		// Converts 2 dp to pixels with rounding; density 1.5 gives 3 + 0.5 = 3.5, truncated to 3.
		int pad = (int) ((2 * activity.getResources().getDisplayMetrics().density) + 0.5f);
		linearLayoutParent.setPadding(0, pad, 0, pad);

		linearLayoutParent.addView(frameLayout);

		return linearLayout;
	}

	/**
	 * True only when an active network exists and reports itself connected; it is checked once, in
	 * initObjects, to choose the banner style.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Needs all four networks, which exist only when ads are enabled; its callers reach it only
	 * under that flag.
	 */
	private void setAdsVisibility(int visibility) {
		adshandy.setVisibility(visibility);
		adMob.setVisibility(visibility);
		adX.setVisibility(visibility);
		amazon.setVisibility(visibility);
	}

	/**
	 * A multi-line message prints one line per entry, with "+" after the tag.
	 */
	private static void logMessage(String Tag, String Message) {
		String[] lines;

		if (Message.indexOf("\n") > -1) {
			lines = Message.split("\n");
			for (int intI = 0; intI < lines.length; intI++) {
				System.out.println("[" + Tag + "+] " + lines[intI]);
			}
		} else {
			System.out.println("[" + Tag + "] " + Message);
		}
	}
	interface OnAdListener { 
		public void isAdAvailable(boolean success);
	}
}
