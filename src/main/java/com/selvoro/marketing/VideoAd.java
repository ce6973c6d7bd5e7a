/*
 * Gate screen that, when ads are on and the lock deadline has passed, shows a loading image and
 * asks the video ad server for a comma-separated list of provider activity class names. It then
 * starts them in list order until one launches, and finally forwards to the caller's target
 * activity. onCreate picks one of three paths: an offline default ad when the network is missing
 * or unsupported, the server request through connect, or a direct jump to the target. Static state
 * (provider pool and cursor, stored intent, lock deadline, user agent) is shared by the activity,
 * checkout and Tracking. A 5-second timer races the server reply, and whichever reaches the main
 * thread first wins.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvoro.settings.AdCode;
import com.selvoro.settings.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class VideoAd extends Activity
{
	// Extra for the requested ad type
	public static final String EXTRA_TYPE					= "ExtraType";

	// Extras for internal use
	public static final String EXTRA_ACTIVITY_TARGET		= "ExtraActivityTarget"; // class name of the target activity or "*TERMINATE*"
	/**
	 * Lock length in milliseconds. onCreate passes -10 as the getLong default, so any value above
	 * -10 counts as present.
	 */
	public static final String EXTRA_TIME_OVERRIDE			= "time_override";
	public static final String EXTRA_TOP_BUTTONS			= "ExtraTopButtons";

	// Server paths
	public static final String VIDEO_URL					= "http://videoad.ads.example/android/ad/videoad/videoad.pl";
	/**
	 * Receives the report of which provider's activity finished, sent by Tracking.
	 */
	public static final String TRACKING_URL					= "http://videoad.ads.example/android/ad/videoad/adnw.pl";

	// Version
	private static final int		VERSION					= 5;
	private static final boolean	TEST					= false;

	// Time parameters
	private static final long	TIMEOUT						= 5 * 1000L;
	/**
	 * Measured from the static time set in onCreate, so back presses in the first 5 seconds of
	 * each screen are ignored.
	 */
	private static final long	TIME_BACK_BUTTON_LOCKED		= 5 * 1000L;
	/**
	 * In seconds, because setTimeLocked multiplies by 1000.
	 */
	private static final long	defaultTimeLocked			= 30L;

	// Provider list
	private static final		String[] VIDEOAD_PROVIDER_LOCAL = new String[] {
		FlurryInterstitial.class.getName(),
		InMobiInterstitial.class.getName(),
		AdXInterstitial.class.getName(),
		Ogury.class.getName(),
		YuMe.class.getName(),
		BrightRoll.class.getName(),
		AdMobInterstitial.class.getName(),
		AdColony.class.getName(),
		Vungle.class.getName(),
		Applifier.class.getName(),
		Kaufcom.class.getName(),
		VideoAdEmpty.class.getName(),
		KaufcomAdActivity.class.getName(),
		AmazonActivity.class.getName()
	};
	/**
	 * Fallback list used when the server reply is empty, in the same comma-separated format as the
	 * server's list.
	 */
	private static final		String VIDEOAD_PROVIDER_SORT = (
		new StringBuilder
		(
			FlurryInterstitial.class.getName()
		)
		.append(",")
		.append
		(
			InMobiInterstitial.class.getName()
		)
		.append(",")
		.append
		(
			YuMe.class.getName()
		)
		.append(",")
		.append
		(
			BrightRoll.class.getName()
		)
		.append(",")
		.append
		(
			AdMobInterstitial.class.getName()
		)
		.append(",")
		.append
		(
			AdColony.class.getName()
		)
		.append(",")
		.append
		(
			Vungle.class.getName()
		)
		.append(",")
		.append
		(
			Applifier.class.getName()
		)
		.append(",")
		.append
		(
			Kaufcom.class.getName()
		)
		.append(",")
		.append
		(
			KaufcomAdActivity.class.getName()
		)
		.append(",")
		.append
		(
			AmazonActivity.class.getName()
		)
		.append(",")
		.append
		(
			AdXInterstitial.class.getName()
		)
	).toString();

	// Provider specific stuff
	private static final	String keyTimeLocked	= ",timelocked:";
	/**
	 * Filled by setData after connect clears it, and read by getNextProvider through the provider
	 * cursor below.
	 */
	private static 			ArrayList<String> 	providerPool 		= new ArrayList<String>();
	/**
	 * Index of the next pool entry to try. onCreate resets it to 0 and getNextProvider only moves
	 * it forward.
	 */
	private static int									provider;

	// Loading ad specific stuff
	private static int		loadingImageId;
	/**
	 * Time of the last random pick, letting setLoadingImage reuse the same image for 3 seconds.
	 */
	private static long		loadingImageTimestamp;

	// WebView specific stuff
	private static String						userAgent;

	private DownloadFileAsync		downloadFileAsync;
	private Timer					timer;
	private final Handler			handler 				= new Handler();
	private boolean					stopped 				= false;

	/**
	 * Kept static so the static checkout and targetActivity can forward the launch intent with all
	 * its extras.
	 */
	private static Intent 			intent;
	/**
	 * Absolute deadline in epoch milliseconds. While the current time is at or below it, onCreate
	 * skips ads and goes straight to the target.
	 */
	private static long				timeLocked 				= 0;
	private static long				time 					= 0;
	/**
	 * Lock in seconds for the offline path. It starts at 30, and checkout sets it to 0 once it has
	 * run.
	 */
	private static long				globalTimeout			= 30;
	private static Boolean			topButtonsOverride		= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		time = System.currentTimeMillis();

		// Checks
		intent 					= getIntent();
		boolean isNetworkAvailable 	= isNetworkAvailable();
		boolean isNetworkSupported 	= isNetworkSupported();

		// Only the presence of the extra matters. It adds extra=top_buttons to the request and
		// fixes every lock at 10 seconds.
		topButtonsOverride = intent.getStringExtra(EXTRA_TOP_BUTTONS) != null;

		// Time override
		final Bundle extras = getIntent().getExtras();
		// Example: an override of 60000 sets the deadline to now + 59999 ms, so both ad branches
		// below are skipped.
		if(extras != null && extras.getLong(EXTRA_TIME_OVERRIDE,-10)>-10)
		{
			// Lock video ads for the given number of milliseconds
			timeLocked = System.currentTimeMillis() +extras.getLong(EXTRA_TIME_OVERRIDE, 30 * 1000) -1;
		}

		// The first two branches need ads enabled and an expired lock. A missing or unsupported
		// network leads to the offline ad, and a usable one leads to the server request.
		if(MyApplication.Ads && ((!isNetworkAvailable || !isNetworkSupported) && System.currentTimeMillis()>timeLocked))
		{
			// No network connection or not supported network type
			setTimeLocked(globalTimeout);
			showOfflineAd(this);
		}
		else if(MyApplication.Ads && isNetworkAvailable() && isNetworkSupported() && System.currentTimeMillis()>timeLocked)
		{
			// Video Ads are active, locked time frame has expired, we have a network connection and it is supported
			setContentView(R.layout.videoad);
			setLoadingImage(this);
			VideoInit.getInstance(this);
			// The provider cursor is reset so this request's pool is walked from its first entry.
			provider = 0;
			userAgent = new WebView(this).getSettings().getUserAgentString();
			// Locking before the request means a second VideoAd started during the round trip
			// skips ads. setData or checkout may replace this lock later.
			setTimeLocked(defaultTimeLocked);
			this.connect();
		}
		else
		{
			// Skip VideoAd, keep target
			targetActivity(this);
		}
	}

	private void startTimeout()
	{
		// The timer thread posts to the handler so the timeout logic runs on the main thread,
		// where onPostExecute also runs.
		this.timer = new Timer();
		this.timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				VideoAd.this.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The feed reply came first and already stopped the timeout.
						if (VideoAd.this.timer == null) return;
						// Makes setData ignore a reply that arrives after the timeout.
						VideoAd.this.stopped = true;
						// A cancelled AsyncTask does not call onPostExecute, so checkout runs once
						// from this path with whatever pool is present.
						VideoAd.this.downloadFileAsync.cancel(true);
						checkout(VideoAd.this, false);
					}
				});
			}
		}, VideoAd.TIMEOUT);
	}

	private void stopTimeout()
	{
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}
	}

	private boolean isNetworkSupported()
	{
		boolean isSupported = false;
	    final ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
	    if(activeNetInfo != null)
	    {
	        // Wi-Fi, WiMAX, Ethernet, mobile and mobile high-priority are accepted. Any other
	        // type, or no active network, returns false.
	        if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ||
	                activeNetInfo.getType() == ConnectivityManager.TYPE_WIMAX ||
	                activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
	        {
	        	isSupported = true;
	        }
	        else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
	                activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI)
	        {
	            // Every mobile subtype is accepted
	            isSupported = true;
	        }
	    }

	    return isSupported;
	}

	private void connect()
	{
		startTimeout();

		providerPool.clear();
		// With no type, "show_type=" splits into a single part, so the request omits the
		// parameter.
		String type = "";
		
		if(VideoAd.intent!=null&&VideoAd.intent.getStringExtra(VideoAd.EXTRA_TYPE)!=null)
		{
			// Request video ad feed with extra type param
			type = VideoAd.intent.getStringExtra(VideoAd.EXTRA_TYPE);
		}

		downloadFileAsync = new DownloadFileAsync();
		// Example body: "version=5&<user params>&show_type=rewarded", which doInBackground splits
		// back into name/value pairs.
		downloadFileAsync.execute(new String[]
		{
			"version" 	+ "=" + VERSION + "&" +
			UserInfos.UserParams(this).toString() + "&" +
			"show_type" 	+ "=" + type
		});
	}

	private final class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... string) {
			try
			{
				final HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpPost = new HttpPost(VIDEO_URL);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// A pair is kept only if it splits into exactly two parts on "=", so empty values
				// and values containing "=" are dropped.
				String[] parameters = string[0].split("&");
				if(parameters.length > 0)
				{
					for(String parameter: parameters)
					{
						String[] values = parameter.split("=");
						if(values.length == 2)nameValuePairs.add(new BasicNameValuePair(values[0], values[1]));
					}
				}

				// Extras
				if(topButtonsOverride)
				{
					nameValuePairs.add(new BasicNameValuePair("extra", "top_buttons"));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				final InputStream inputStream = httpResponse.getEntity().getContent();

				// Conversion

				int current = 0;
				final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				final ByteArrayBuffer byteArryaBuffer = new ByteArrayBuffer(20);
				while ((current = bufferedInputStream.read()) != -1)
				{
					byteArryaBuffer.append((byte) current);
				}

				// Close

				bufferedInputStream.close();
				inputStream.close();

				// The bytes are decoded with the platform default charset. Any caught failure
				// returns "", which setData treats as an empty reply.
				return new String(byteArryaBuffer.toByteArray());
			}
			catch (UnsupportedEncodingException e) { }
			catch (ClientProtocolException e) { }
			catch (IllegalStateException e) { }
			catch (IOException e) { }
			return "";
		}

		@Override
		protected void onPostExecute(String string) {
			// Stopping the timer first makes its pending runnable return early, so checkout is not
			// called twice.
			stopTimeout();
			setData(string);
		}
	}

	private void setData(String string) {
		if (this.stopped) return;

		int start, length;
		
		// Lock time sent by the server
		if(string.contains(VideoAd.keyTimeLocked))
		{
			// Every digit from after the key to the end of the reply is kept. Example:
			// ",timelocked:120" gives 120 seconds.
			start 	= string.indexOf(VideoAd.keyTimeLocked) + VideoAd.keyTimeLocked.length();
			length 	= string.substring(start).length();
			long time = Long.valueOf(string.substring(start, start + length).replaceAll("[^0-9]", ""));
			if(time>0) setTimeLocked(time);
		}

		// Default
		if(string.equals(""))
		{
			// An empty reply falls back to the built-in order with the default 30-second lock.
			string = VideoAd.VIDEOAD_PROVIDER_SORT;
			setTimeLocked(defaultTimeLocked);
		}

		// Prepare provider pool
		if(!string.equals(""))
		{
			// A "timelocked:NN" element also lands in the pool, but hasProviderLocal rejects it
			// later because it is not a class name in the local list.
			String[] elm = string.split(",");
			for(String element: elm)
			{
				// AdColony is added only on SDK 10 or higher, the same condition VideoInit uses to
				// initialize it.
				if(!element.equals("com.selvoro.marketing.AdColony") || Build.VERSION.SDK_INT >= 10)
				this.providerPool.add(element);
			}
		}

		// Log the received pool
		VideoAd.logMessage("AdV", string);

		// Process pool
		checkout(this, false);
	}

	public static void setLoadingImage(Context context)
	{
		final AssetManager assetMgr = context.getAssets();
		try
		{
			final String[] loading = assetMgr.list("loading");
			if(loading.length>0)
			{
				// A new random image is picked only if none was chosen yet or the last pick is
				// over 3 seconds old. Example: a pick at t=0 is reused until t=3000 ms.
				if(loadingImageTimestamp==0||loadingImageTimestamp<=System.currentTimeMillis()-3000)
				{
					Random rnd = new Random();
					rnd.setSeed(System.currentTimeMillis());
					loadingImageId = rnd.nextInt(loading.length);
					loadingImageTimestamp = System.currentTimeMillis();
				}

				final String value = loading[loadingImageId];

				// The cast expects the context to be an Activity with the videoad layout. Any
				// failure is swallowed and the default layout stays as it is.
				final FrameLayout bg = (FrameLayout)((Activity) context).findViewById(R.id.FrameLayoutVideoAd);
				bg.setBackground(Drawable.createFromStream(assetMgr.open("loading/"+value), null));
				TextView t = (TextView)((Activity) context).findViewById(R.id.TextViewVideoAd);
				t.setVisibility(View.GONE);
			}
		}
		catch (IOException e) {}
		catch (Exception e) {}
	}

	private static boolean hasProviderLocal(String provider)
	{
		// The blacklist is matched with commas around the name, so "AdX" would not match
		// ",AdXInterstitial,".
		if(!AdCode.VIDEOAD_PROVIDER_BLACKLIST.contains("," + provider + ","))
		for(String elm:VIDEOAD_PROVIDER_LOCAL) if(provider.equals(elm)) return true;
		return false;
	}

	private static String getNextProvider()
	{
		String provider = "";

		// Entries that fail hasProviderLocal are skipped, and the cursor ends one past the
		// returned entry. Returns "" once the pool is used up.
		if(VideoAd.provider<VideoAd.providerPool.size())
		{
			// Provider available
			while(VideoAd.provider<VideoAd.providerPool.size())
			{
				if(hasProviderLocal(VideoAd.providerPool.get(VideoAd.provider)))
				{
					provider = VideoAd.providerPool.get(VideoAd.provider++);
					break;
				}
				VideoAd.provider++;
			}
		}

		return provider;
	}

	public static class Tracking extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... string)
		{
			try
			{
				final HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpPost = new HttpPost(TRACKING_URL);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				String[] parameters = string[0].split("&");
				if(parameters.length > 0)
				{
					for(String parameter: parameters)
					{
						String[] values = parameter.split("=");
						if(values.length == 2)nameValuePairs.add(new BasicNameValuePair(values[0], values[1]));
					}
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// Get returned body for timeout
				try {
					// The tracking reply body is read as the new lock in seconds. A non-numeric
					// body leaves the lock unchanged.
					setTimeLocked(Long.valueOf(EntityUtils.toString(httpResponse.getEntity())));
				}
				catch (NumberFormatException e) { }
				catch (ParseException e) { }

				final InputStream inputStream = httpResponse.getEntity().getContent();
				inputStream.close();
				return "";
			}
			catch (UnsupportedEncodingException e) { }
			catch (ClientProtocolException e) { }
			catch (IllegalStateException e) { }
			catch (IOException e) { }
			return "";
		}
    }

	public static void checkout(Activity activity, boolean videoPlayed)
	{
		// The cursor advances even when videoPlayed is true, so the entry it returns is used up
		// without being launched.
		String provider = VideoAd.getNextProvider();

		if(videoPlayed || provider.equals(""))
		{
			// Send tracking
			logMessage("AdV", "Tracking initiated for: " + activity.getClass().getName());

			// Send tracking
			if(videoPlayed)
			{
				// Success!
				globalTimeout = 0;
				Tracking tracking = new Tracking();
				tracking.execute(new String[]
				{
					"version" 	+ "=" + VERSION + "&" +
					"ad_network" + "=" + activity.getClass().getName() + "&" +
					UserInfos.UserParams(activity).toString()
				});

				// Direct to target
				targetActivity(activity);
			}
			else if(!videoPlayed && provider.equals(""))
			{
				// No video
				globalTimeout = 0;
				logMessage("Providers", "nextProvider: " + provider);
				for(int i=0;i<VideoAd.providerPool.size();i++)
				{
					logMessage("Providers", "Provider: " + VideoAd.providerPool.get(i));
				}
				logMessage("AdV", "Quitting Video Ads");
				// Clearing the lock means the next VideoAd start requests ads again right away.
				setTimeLocked(0L);
				targetActivity(activity);
				return;
			}
		}
		else
		{
			// Debug
			logMessage("AdV", "getNextProvider: " + provider);

			// Start the provider activity
			try
			{
				// If startActivity throws, for example because the class is not declared, the
				// catch block calls checkout again for the next entry. The recursion stops because
				// the cursor always advances.
				Intent intent = new Intent();
				intent.setClassName(activity, provider);
				activity.startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(0, 0);
				globalTimeout = 0;
			}
			catch(Exception e)
			{
				// Internal error - continue with next provider till provider pool is empty
				VideoAd.checkout(activity, false /* videoPlayed */);
			}
		}
	}

	private static void showOfflineAd(Activity activity)
	{
		Intent intent = new Intent();
		// Offline path: this activity always closes and hands over to the default ad activity.
		intent.setClassName(activity, "com.selvoro.marketing.VideoAdDefault");
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	private boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private static void targetActivity(Activity activity)
	{
		// The stored original intent is re-targeted so its extras reach the target. A missing
		// target or "*TERMINATE*" only finishes this activity.
		if(VideoAd.intent!=null&&VideoAd.intent.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET)!=null&&!VideoAd.intent.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET).equalsIgnoreCase("*TERMINATE*"))
		{
			VideoAd.intent.setClassName(activity, VideoAd.intent.getStringExtra(VideoAd.EXTRA_ACTIVITY_TARGET));
			activity.startActivity(VideoAd.intent);
		}
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	private static void setTimeLocked(long time)
	{
		if(topButtonsOverride)
		{
			// Fixed lock when top buttons are requested
			timeLocked = System.currentTimeMillis() + 10000;  // 10 sec
		}
		else
		{
			// Example: 30 gives now + 30000 ms, and 0 clears the lock at once.
			timeLocked = System.currentTimeMillis() + (time * 1000); // seconds to milliseconds
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if( System.currentTimeMillis() > time + TIME_BACK_BUTTON_LOCKED) // back button locked for the first 5 seconds
		{
			super.onBackPressed();    
			overridePendingTransition(0, 0);
		}
	}

	private static void logMessage(String identifier, String message)
	{
		// Each line of a multi-line message is printed with its own identifier prefix.
		if(message.indexOf("\n")>-1)
		{
			String[] lines = message.split("\n");
			for(int i=0;i<lines.length;i++)
			{
				System.out.println("[" + identifier + "] " + lines[i]);
			}
		}
		else
		{
			System.out.println("[" + identifier + "] " + message);
		}
	}

	@SuppressWarnings("unused")
	private void logMessageToFile(String identifier, String message)
	{
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Appends to logs/<package>.txt on external storage, creating the logs folder first if
			// needed, then echoes the message to standard output.
			String logFileName 	= Environment.getExternalStorageDirectory() 	+ File.separator + "logs" 	+ File.separator + VideoAd.this.getPackageName() + ".txt";
			logMessage("logFileName", logFileName);
			String logLine 		= "[" + identifier + "] " + message;

			// create dir if not available

			File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "logs");

			if(!dir.exists())
			{
				dir.mkdir();
			}

			// write into log file

			File log = new File(logFileName);
			log.createNewFile();

			FileOutputStream outputStream = new FileOutputStream(log, true);
			outputStream.write(logLine.getBytes());
			outputStream.close();

			logMessage(identifier, message);
		}
		catch (FileNotFoundException e)
		{
			logMessage("Error", "FileNotFoundException: " + e.getMessage());
		}
		catch (IOException e)
		{
			logMessage("Error", "IOException: " + e.getMessage());
		}
	}
}
