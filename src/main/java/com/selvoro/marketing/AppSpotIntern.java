/*
 * Shows one cross-promotion app icon in a given ImageView. After a delay it posts user details to
 * an ad server, receives a package name, and shows that app's icon. Tapping the icon launches the
 * app and pings a tracking URL. start schedules a Timer whose task hops back through the handler
 * to run DownloadFileAsync, and onPostExecute passes the reply to finishDownload. finishDownload
 * sets the icon, the tag and the click listener that onClick relies on, and stop cancels both the
 * pending timer and a running download.
 */
package com.selvoro.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selvoro.settings.MyApplication;
import com.selvoro.util.QualityAssurance;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

public class AppSpotIntern implements View.OnClickListener {
	
	/**
	 * Delays in milliseconds for start, because Timer.schedule takes milliseconds.
	 */
	public static final long DELAY_NONE					= 0;
	public static final long DELAY_DEFAULT				= 500;
	
	private static final String PATH_SERVER				= "https://android.adserver.example/android/ad/appspotintern/";
	
	private Activity activity;
	/**
	 * Read once in the constructor and sent as the user agent of the POST.
	 */
	private String userAgent							= "";
	/**
	 * Bound to the looper of the thread that builds this object, so Timer callbacks can come back
	 * to it before touching the AsyncTask or views.
	 */
	private Handler handler								= new Handler();
	private Timer timer;
	private String callby;
	
	private ImageView imageView;
	private DownloadFileAsync downloadFileAsync;
	
	public AppSpotIntern(Activity activity, ImageView imageView, String callby) {
		this.activity								= activity;
		this.imageView								= imageView;
		this.callby									= callby;
		// A WebView is created only to read the browser user-agent string.
		this.userAgent								= new WebView(activity).getSettings().getUserAgentString();
	}
	
	public void start(long delay) {
		if (MyApplication.Ads) {
			timer									= new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// The TimerTask runs on the Timer's own thread, so the download is launched
					// from the handler's thread instead.
					handler.post(new Runnable() {
						public void run() {
							downloadFileAsync		= new DownloadFileAsync();
							downloadFileAsync.execute(PATH_SERVER+"appspotintern.pl", "call_by="+callby+"&"+UserInfos.UserParams(activity).toString()+"&own_apps="+UserInfos.getOwnAppsInstalled(activity));
						}
					});
				}
			}, delay);
		} else {
			// With ads off nothing is scheduled, and the icon is hidden rather than left empty.
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer								= null;
		}
		
		// Only a RUNNING task is cancelled, and a task cancelled this way does not deliver to
		// onPostExecute, so finishDownload is skipped.
		if (downloadFileAsync != null && downloadFileAsync.getStatus() == AsyncTask.Status.RUNNING) {
			downloadFileAsync.cancel(true);
		}
	}
	
	public ImageView getView() {
		return imageView;
	}
	
	public static boolean isAvailable(Activity activity) {
		// For example, a count of 1 gives false and a count of 2 gives true.
		return UserInfos.numberOwnAppsInstalled(activity) >= 2;
	}
	
	/**
	 * Takes the URL in params[0] and an ampersand-joined key=value body in params[1], and returns
	 * the response text or "" on failure.
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String response									= "";
			try {
				HttpParams httpParameters					= new BasicHttpParams();
				// Allows 3 s to connect and 5 s between reads.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				
				DefaultHttpClient httpClient				= new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter("http.useragent", userAgent);
				
				HttpPost httpPost							= new HttpPost(params[0]);
				List<NameValuePair> nameValuePairs			= new ArrayList<NameValuePair>(2);
				
				// The body string is split back into form fields, which UrlEncodedFormEntity then
				// encodes as UTF-8.
				String[] paramValue							= params[1].split("&");
				for (int i=0; i < paramValue.length; i++) {
					String[] paramValueTemp					= paramValue[i].split("=");
					// Only pieces with exactly one "=" survive: "own_apps=" splits to one part and
					// "a=b=c" to three, so both are dropped.
					if (paramValueTemp.length == 2) nameValuePairs.add(new BasicNameValuePair(paramValueTemp[0], paramValueTemp[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpContext localHttpContext				= new BasicHttpContext();
				HttpResponse httpResponse					= httpClient.execute(httpPost, localHttpContext);
				InputStream is								= httpResponse.getEntity().getContent();
				BufferedInputStream bis						= new BufferedInputStream(is);
				// The buffer starts at 20 bytes and grows as the stream is copied one byte at a
				// time.
				ByteArrayBuffer baf							= new ByteArrayBuffer(20);
				int current									= 0;
				
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				// Decoded with the platform default charset.
				response									= new String(baf.toByteArray());
				
				bis.close();
				is.close();
				
			} catch (UnsupportedEncodingException e) {
				response									= "";
			} catch (ClientProtocolException e) {
				response									= "";
			} catch (IllegalStateException e) {
				response									= "";
			} catch (IOException e) {
				response									= "";
			}
			
			// Every caught failure ends up as "", which finishDownload treats as "no server
			// choice".
			return response;
		}
		
		protected void onPostExecute(String result) {
			// Runs on the main thread, and skips view updates once the activity is finishing.
			if (!activity.isFinishing()) finishDownload(result);
		}
	}
	
	@SuppressLint("NewApi")
	private void finishDownload(String app) {
		if (app.equals("")) {
			// split takes a regex, so the pipe must be escaped. With the own package com.a and the
			// list "com.a|com.b", the loop picks com.b; if no entry differs from the own package,
			// app stays "".
			String[] appsInstalledTemp					= UserInfos.getOwnAppsInstalled(activity).split("\\|");
			
			for (int i=0; i < appsInstalledTemp.length; i++) {
				if (!activity.getPackageName().equals(appsInstalledTemp[i])) {
					app									= appsInstalledTemp[i];
					break;
				}
			}
		}
		
		Drawable appIcon								= Util.getApplicationIcon(activity, app);
		if (appIcon != null) {
			imageView.setImageDrawable(appIcon);
			// The tag carries the package name that onClick reads back.
			imageView.setTag(app);
			imageView.setOnClickListener(this);
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.all_clear));
			// A placeholder image gets no listener, so tapping it does nothing.
			imageView.setOnClickListener(null);
		}
	}
	
	/**
	 * Sends a fire-and-forget GET on a new thread, opening and closing the stream without reading
	 * it, and drops every exception.
	 */
	private void pushTracking(final String app) {
		Thread thread							= new Thread() {
			public void run() {
				try {
					URL url													= new URL(PATH_SERVER+"redirect.pl?"+UserInfos.UserParams(activity).toString()+"&redirect_id="+app);
					URLConnection conn										= url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setUseCaches(false);
					conn.connect();
					
					InputStream is											= conn.getInputStream();
					is.close();
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}
	
	@Override
	public void onClick(View view) {
	    // The listener is only attached in finishDownload, right after setTag, so the tag holds a
	    // package name here.
	    String app							= view.getTag().toString();
		// A custom action is tried first, for example
		// "com.selvoro.intent.action.applist.com.b.main" for app com.b.
		Intent intent						= new Intent("com.selvoro.intent.action.applist."+app+".main");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if (QualityAssurance.isIntentAvailable(view.getContext(), intent)) {
			activity.startActivity(intent);
			pushTracking(app);
		} else {
			// Falls back to the package's launcher intent. Tracking is sent only on the paths
			// where startActivity was called.
			intent							= activity.getPackageManager().getLaunchIntentForPackage(app);
			if (QualityAssurance.isIntentAvailable(view.getContext(), intent)) {
				activity.startActivity(intent);
				pushTracking(app);
			}
		}
	}
}
