/*
 * Fills a banner area with adverts from a chain of ad networks chosen by a server. The constructor
 * wraps the caller's layout around a default image and an inner layout that each network draws
 * into. start polls the server for a comma-separated list of network class names, and getBanner
 * starts them one at a time. Each network reports back through OnAdListener: a miss shows the
 * default image and moves on to the next entry, while a hit hides the image. The constructor,
 * start and resume do nothing unless MyApplication.Ads is set, and destroy ends the chain by
 * raising stopBanners.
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

import org.apache.http.util.ByteArrayBuffer;

public class Ad {

	/**
	 * Callback through which each network wrapper reports whether it got an ad; every run method
	 * routes it to processAdAvailability.
	 */
	interface OnAdListener {
		public void isAdAvailable(boolean isAdAvailable);
	}

	////////////////////// Constants //////////////////////
	private final static int VERSION = 4;

	public static final boolean ADNETS_ASYNC = false;
	public static final long DELAY_DEFAULT = 0;

	///////////////////// Variables /////////////////////////

	private ImageView imageViewDefaultBanner;

	private Activity activity;

	private LinearLayout linearLayoutParent;
	private LinearLayout linearLayout;

	/**
	 * Set by destroy; checked before each poll and each network start, so late responses start
	 * nothing.
	 */
	private boolean stopBanners;

	private AdX adX;
	private AdMob adMob;
	private Amazon amazon;
	private Adshandy adshandy;
	private Flurry flurry;

	/**
	 * Static, so a switch to the dynamic list made by one instance carries over to every later Ad
	 * in the process.
	 */
	private static String serverUrl;
	private String STATIC_URL;
	private String DYNAMIC_URL;
	/**
	 * Network class names from the last server response, tried in order.
	 */
	private String[] netList;
	/**
	 * Index of the entry being tried; getBanner increments before reading, so -1 means none has
	 * started yet.
	 */
	private int bannerIndex;

	/**
	 * When set, the default image shows this advert's file and its click handler uses its APK
	 * value to pick the link.
	 */
	AdSelectNew.Advert selected;

	////////////////////// Class ////////////////////////////////

	private static class AdNet {
		public static final String ADMOB = "com.selvoro.marketing.AdMob";
		public static final String ADX = "com.selvoro.marketing.AdX";
		public static final String AMAZON = "com.selvoro.marketing.Amazon";
		public static final String FLURRY = "com.selvoro.marketing.Flurry";
		public static final String ADSHANDY = "com.selvoro.marketing.Adshandy";

		public static boolean adshandyLoaded;
		public static boolean admobLoaded;
		public static boolean adxLoaded;
		public static boolean amazonLoaded;
		public static boolean flurryLoaded;
	}

	///////////////////// Constructor(s) ////////////////////

	public Ad(final Activity activity, final LinearLayout linearLayout) {
		// With ads off, every field stays null, so pause, stop and destroy find no networks to act
		// on.
		if (MyApplication.Ads) {

			this.activity = activity;
			linearLayoutParent = linearLayout;
			stopBanners = false;
			STATIC_URL = "https://adserver.example/android/ad/talking/ad_top_v" + VERSION + ".txt";
			DYNAMIC_URL = "https://adserver.example/android/ad/talking/ad_top.pl";
			// Only the first instance sets the URL; later ones keep whichever list an earlier poll
			// settled on.
			if (serverUrl == null) {
				serverUrl = STATIC_URL;
			}
			// The house advert mode is requested only when there is no connection; the returned
			// inner layout is where the networks add their views.
			this.linearLayout = setDefaultBanner(linearLayout, !isNetworkAvailable());
		}
	}

	/////////////////////// Life cycle methods ///////////////////////////

	public void start(final long delay) {
		if (MyApplication.Ads) {
			// Networks start only once the server answers, in the listener below.
			pollServer();
		}
	}

	public void resume() {
		if (MyApplication.Ads) {
			// Only these two networks receive resume and pause, while stop reaches all five and
			// destroy reaches four.
			if (adMob != null) {
				adMob.resume();
			}

			if (adX != null) {
				adX.resume();
			}
		}
	}

	public void pause() {
		if (adMob != null) {
			adMob.pause();
		}
		if (adX != null) {
			adX.pause();
		}
	}

	public void stop() {
		if (adshandy != null) {
			adshandy.stop();
		}
		if (adMob != null) {
			adMob.stop();
		}
		if (amazon != null) {
			amazon.stop();
		}
		if (adX != null) {
			adX.stop();
		}
		if (flurry != null) {
			flurry.stop();
		}
	}

	public void destroy(final boolean isActivityFinished) {
		// Raised first so that a server response or network callback arriving after destroy starts
		// nothing new.
		stopBanners = true;

		if (adshandy != null) {
			adshandy.destroy(true);
		}
		if (adMob != null) {
			adMob.destroy();
		}
		if (adX != null) {
			adX.destroy();
		}
		if (amazon != null) {
			amazon.destroy();
		}
	}

	/**
	 * Fetches the list of ad networks; falls back from the static to the dynamic list when needed.
	 */
	private void pollServer() {
		if (!stopBanners) {

			final ServerComm serverComm = new ServerComm(activity);
			serverComm.setServerUrl(serverUrl);
			serverComm.setProtocol(ServerComm.Protocol.PROTOCOL_HTTPS);
			serverComm.setMethod(ServerComm.Method.METHOD_GET);
			serverComm.setServerCommListener(new ServerComm.OnServerCommListener() {

				@Override
				public void onServerAsciiResponse(String serverResponse) {

					// A null response is treated as empty so the checks below cannot throw.
					if (serverResponse == null) {
						serverResponse = "";
					}

					// From the static list, an empty reply or one containing the [UPDATE_DATA]
					// marker in any case switches to the dynamic list and polls again; that switch
					// lasts for later instances because serverUrl is static. From the dynamic
					// list, an empty reply ends here and no network starts.
					if (serverUrl.equals(STATIC_URL) && (serverResponse.length() == 0 || serverResponse.toUpperCase().contains("[UPDATE_DATA]"))) {
						serverUrl = DYNAMIC_URL;
						pollServer();
					}
					else if (serverResponse.length() != 0 || serverResponse.toUpperCase().contains("[UPDATE_DATA]")) {
						// Reset so that getBanner's increment lands on the first entry.
						bannerIndex = -1;
						// E.g. "com.selvoro.marketing.AdMob,com.selvoro.marketing.AdX" tries AdMob
						// first, then AdX if AdMob reports no ad.
						netList = serverResponse.trim().split(",");
						getBanner();
					}
				}

				@Override
				public void onServerBitmapResponse(final Bitmap serverResponse) {

				}

			});
			serverComm.connect();
		}
	}

	/**
	 * Ad networks available: AdX, AdMob, Flurry, Amazon, Adshandy
	 */
	private void getBanner() {

		if (!stopBanners) {
			bannerIndex++;

			// Past the last entry nothing starts, and the default image stays as the final state.
			// An entry that matches none of the names starts nothing, so no callback arrives and
			// the entries after it are not tried.
			if (bannerIndex < netList.length) {

				if (netList[bannerIndex].equalsIgnoreCase(Ad.AdNet.ADMOB)) {
					runAdmob();
				}
				else if (netList[bannerIndex].equalsIgnoreCase(Ad.AdNet.ADX)) {
					runAdX();
				}
				else if (netList[bannerIndex].equalsIgnoreCase(Ad.AdNet.AMAZON)) {
					runAmazon();
				}
				else if (netList[bannerIndex].equalsIgnoreCase(Ad.AdNet.ADSHANDY)) {
					runAdsHandy();
				}
				else if (netList[bannerIndex].equalsIgnoreCase(Ad.AdNet.FLURRY)) {
					runFlurry();
				}
			}
		}
	}

	/**
	 * Check for Internet connectivity.
	 * 
	 * @return boolean True/False Internet connectivity
	 */
	@SuppressWarnings("deprecation")
	private boolean isNetworkAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network must be connected now; one that exists but is still connecting counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Builds the default banner inside the parent and returns the layout that hosts the advert.
	 */
	private LinearLayout setDefaultBanner(final LinearLayout linearLayoutParent, final boolean showAd) {

		// Embedding layout
		final FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Embedding view
		imageViewDefaultBanner = new ImageView(activity);
		imageViewDefaultBanner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		imageViewDefaultBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The selected house advert is used only when showAd is set and an advert has been chosen;
		// otherwise the plain default background is shown.
		if (showAd && selected != null) {
			Bitmap adImage = BitmapFactory.decodeFile(selected.getFilepath());
			final DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Phones scale by 32/60 using integer arithmetic before applying density: a 600 px
			// wide image gives 600*32/60 = 320, and density 2.0 makes that 640 px. Tablets skip
			// the 32/60 factor.
			int w = (int) Math.ceil(adImage.getWidth() * 32 / 60 * metrics.density);
			int h = (int) Math.ceil(adImage.getHeight() * 32 / 60 * metrics.density);
			if (Device.isTablet(activity)) {
				w = (int) Math.ceil(adImage.getWidth() * metrics.density);
				h = (int) Math.ceil(adImage.getHeight() * metrics.density);
			}
			adImage = Bitmap.createScaledBitmap(adImage, w, h, false);
			imageViewDefaultBanner.setImageBitmap(adImage);

			imageViewDefaultBanner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					String store;

					// A legacy advert links to the publisher page, unless the bundled asset file
					// names a package, in which case it links to that product's page.
					if (selected.getAPK().equalsIgnoreCase("legacy")) {

						InputStream inputStreamAd = null;
						try {
							inputStreamAd = activity.getAssets().open("adshandy" + File.separator + "default_banner.txt");
						}
						catch (final IOException e) {}

						store = Store.getPublisherLink();

						if (inputStreamAd != null) {
							final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStreamAd);
							final ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
							int current = 0;
							try {
								while ((current = bufferedInputStream.read()) != -1) {
									byteArrayBuffer.append((byte) current);
								}

								bufferedInputStream.close();
								inputStreamAd.close();
							}
							catch (final IOException e) {}
							// The bytes are decoded with the platform default charset; an empty or
							// unreadable file keeps the publisher link.
							final String data = new String(byteArrayBuffer.toByteArray());
							if (!data.equals("")) {
								store = Store.getProductLink(Store.getBasePackageId(data), "DefaultBanner");
							}
						}
					}
					else {
						// The subdomain is the activity title in lower case with everything except
						// a-z and 0-9 removed; for example, the title "Talk Pro 2" gives
						// "talkpro2".
						String appNameUrl = activity.getTitle().toString().toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
						final StringBuffer url = new StringBuffer("https://" + appNameUrl + ".adserver.example/android/ad/banner/house_redirect_banner.pl");
						url.append("?" + UserInfos.UserParams(activity).toString());
						// A generic advert relies on the user parameters alone; any other APK
						// value is passed as redirect_id.
						if (!selected.getAPK().equalsIgnoreCase("generic")) {
							url.append("&redirect_id=" + selected.getAPK());
						}
						store = url.toString();
					}

					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(store));
					// Needed because the link may be opened from a context outside an existing
					// task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The link is launched only when some activity can handle the URI, so a device
					// without a matching app does nothing.
					if (QualityAssurance.isIntentAvailable(activity, intent)) {
						activity.startActivity(intent);
					}
				}

			});
		}
		else {
			imageViewDefaultBanner.setImageResource(R.drawable.ad_banner_default_background);
		}
		// Starts hidden; processAdAvailability shows it when a network reports no ad.
		imageViewDefaultBanner.setVisibility(View.INVISIBLE);
		frameLayout.addView(imageViewDefaultBanner);

		// Layout for advert
		final LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The inner layout sits centred over the default image in the same frame, so a delivered
		// ad covers the image.
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frameLayout.addView(linearLayout);

		// The parent's layout params are replaced with full width and wrapped height, keeping the
		// weight or gravity where the parent's container type has one.
		if (linearLayoutParent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			final LinearLayout.LayoutParams linearLayoutLayoutParams = (LinearLayout.LayoutParams) linearLayoutParent.getLayoutParams();
			linearLayoutParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, linearLayoutLayoutParams.weight));
		}
		else if (linearLayoutParent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			final FrameLayout.LayoutParams frameLayoutLayoutParams = (FrameLayout.LayoutParams) linearLayoutParent.getLayoutParams();
			linearLayoutParent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, frameLayoutLayoutParams.gravity));
		}
		else if (linearLayoutParent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			linearLayoutParent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		else {
			linearLayoutParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		linearLayoutParent.setBackgroundResource(R.drawable.ad_banner_default_background);
		// Adds 2 dp of top and bottom padding, rounded to the nearest pixel: density 1.5 gives 3.0
		// + 0.5 = 3.5, which the cast turns into 3 px.
		final int padding = (int) (2.0f * activity.getResources().getDisplayMetrics().density + 0.5f);
		linearLayoutParent.setPadding(0, padding, 0, padding);
		linearLayoutParent.addView(frameLayout);

		// Networks add their views to this inner layout, not to the caller's parent.
		return linearLayout;
	}

	////////////////// Banner creation methods /////////////////

	private void runAdmob() {
		// Networks are attached to the inner layout returned by setDefaultBanner.
		adMob = new AdMob(activity, linearLayout);
		// Each run method replaces the field for its network, so the lifecycle methods reach only
		// the latest instance.
		adMob.setOnAdMobListener(new OnAdListener() {

			@Override
			public void isAdAvailable(final boolean isAdAvailable) {
				processAdAvailability(isAdAvailable, AdNet.ADMOB);

			}
		});
		// The listener is attached before start so that even an immediate answer reaches
		// processAdAvailability.
		adMob.start();
	}

	private void runAdX() {
		adX = new AdX(activity, linearLayout);
		adX.setOnAdXListener(new OnAdListener() {
			@Override
			public void isAdAvailable(final boolean isAdAvailable) {
				processAdAvailability(isAdAvailable, AdNet.ADX);
			}
		});
		adX.start();
	}

	private void runAmazon() {
		amazon = new Amazon(activity, linearLayout);
		amazon.setOnAmazonListener(new OnAdListener() {
			@Override
			public void isAdAvailable(final boolean isAdAvailable) {
				processAdAvailability(isAdAvailable, AdNet.AMAZON);
			}
		});
		amazon.start();
	}

	private void runFlurry() {
		flurry = new Flurry(activity, linearLayout);
		flurry.setOnFlurryListener(new OnAdListener() {
			@Override
			public void isAdAvailable(final boolean isAdAvailable) {
				processAdAvailability(isAdAvailable, AdNet.FLURRY);
			}
		});
		flurry.start();
	}

	private void runAdsHandy() {
		adshandy = new Adshandy(activity, linearLayout);
		adshandy.setOnAdshandyListener(new OnAdListener() {
			@Override
			public void isAdAvailable(final boolean isAdAvailable) {
				processAdAvailability(isAdAvailable, AdNet.ADSHANDY);
			}
		});
		adshandy.start();
	}

	/**
	 * Shows the default banner and tries the next network when no ad was delivered.
	 */
	private void processAdAvailability(final boolean isAdAvailable, final String adMarketingNetwork) {

		// A miss shows the default image and moves straight on to the next entry in netList.
		if (!isAdAvailable) {
			imageViewDefaultBanner.setVisibility(View.VISIBLE);
			getBanner();
		}
		else {
			// A hit hides the default image so the delivered ad is what shows, and no further
			// networks are tried.
			imageViewDefaultBanner.setVisibility(View.INVISIBLE);
		}
	}
}
