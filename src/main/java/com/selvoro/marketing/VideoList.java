/*
 * Shows a server-built video list page in a WebView and keeps an ad banner in step with the
 * activity lifecycle. The page is requested by POST with user parameters. Links on the same host
 * open inside the WebView. Other links of the form "target,video,id" trigger a click report POST
 * and start VideoAd, which then forwards to VideoListVideo with the video extras. A load error
 * closes the screen.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selvoro.api.GoogleAnalytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import org.apache.http.util.EncodingUtils;

public class VideoList extends Activity
{
	/* Constants */
	private static final int		VERSION					= 1;

	// Server paths
	private static final String 	PATH_SERVER_DATA 		= "https://ads.example/android/ad/videolist/default.pl";
	/**
	 * Receives the click report sent by DownloadFileAsync when a video link is chosen.
	 */
	private static final String 	PATH_SERVER_LOG 		= "https://ads.example/android/ad/videolist/clicked.pl";

	/* Variables */

	private Ad						ad;
	private WebView 				webView;

	/**
	 * Read from the WebView once it is set up, so click reports use the same user agent as the
	 * page.
	 */
	private String userAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init

		this.setContentView(R.layout.videolist);
		this.webView = (WebView) this.findViewById(R.id.WebViewVideoList);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.setWebViewClient(new MyWebViewClient());

		// The POST body is "version=1&<user params>&own_apps=<installed own apps>".
		byte[] post = EncodingUtils.getBytes
		(
			"version" + "=" + VideoList.VERSION + "&" +
			UserInfos.UserParams(this).toString() + "&" +
			"own_apps" + "=" + UserInfos.getOwnAppsInstalled(this),
			"BASE64"
		);
		webView.postUrl(VideoList.PATH_SERVER_DATA, post);

		userAgent = webView.getSettings().getUserAgentString();

		// Ad

		this.ad = new Ad(this, (LinearLayout) this.findViewById(R.id.LinearLayoutVideoListAd));
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.activityStart(this);
		// The banner is started, resumed, paused, stopped and destroyed in the matching activity
		// callbacks below.
		this.ad.start(0L);
	};

	@Override
	protected void onResume() {
		super.onResume();
		this.ad.resume();
	};

	@Override
	protected void onPause() {
		super.onPause();
		this.ad.pause();
	};

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		this.ad.stop();
	};

	@Override
	protected void onDestroy() {
		// Cleanup

		super.onDestroy();
		this.ad.destroy(false);
		this.webView.clearCache(false);
	};

	@Override
	public void onBackPressed()
	{
		// Back moves through the WebView's page history first and leaves the activity only when
		// there is none.
		if(this.webView.canGoBack())this.webView.goBack();
		else super.onBackPressed();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith(VideoList.PATH_SERVER_DATA.substring(0, VideoList.PATH_SERVER_DATA.indexOf(".") + 1)))
			{
				view.loadUrl(url);
			}
			else
			{
				if(url.contains(","))
				{
					String[] param = url.split(",");
					// Example: "clip9,file.mp4,42" gives target "clip9", video "file.mp4" and id
					// "42". Links with any other part count are ignored.
					if(param.length==3)
					{
						DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
						downloadFileAsync.execute(new String[]
						{
							"version" 	+ "=" + VideoList.VERSION + "&" +
							"video_id" 	+ "=" + param[2] + "&" +
							UserInfos.UserParams(VideoList.this).toString()
							+ "&own_apps=" + UserInfos.getOwnAppsInstalled(VideoList.this)
						});

						// VideoAd passes its launch intent on to VideoListVideo, so ExtraVideo and
						// ExtraTarget arrive there.
						Intent intent 	= new Intent(VideoList.this, VideoAd.class);
						intent.putExtra(VideoAd.EXTRA_ACTIVITY_TARGET, VideoListVideo.class.getName());
						intent.putExtra("ExtraVideo", param[1]);
						intent.putExtra("ExtraTarget", param[0]);
						VideoList.this.startActivity(intent);
					}
				}
			}
			// Returning true means the WebView never loads these URLs by itself, since matching
			// ones were loaded explicitly above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error hides the page and closes the list.
			view.setVisibility(View.GONE);
			VideoList.this.finish();
		}
	}

	private final class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... string) {
			try
			{
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 5000);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpPost = new HttpPost(PATH_SERVER_LOG);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				String[] parameters = string[0].split("&");
				if(parameters.length > 0)
				{
					for(String parameter: parameters)
					{
						String[] values = parameter.split("=");
						// Pairs without exactly one "=" are dropped, just as in the VideoAd
						// request.
						if(values.length == 2)nameValuePairs.add(new BasicNameValuePair(values[0], values[1]));
					}
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();

				// Conversion

				int current = 0;
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				ByteArrayBuffer byteArryaBuffer = new ByteArrayBuffer(20);

				try
				{
					while ((current = bufferedInputStream.read()) != -1)
					{
						byteArryaBuffer.append((byte) current);
					}
				}
				finally
				{
					// Close

					bufferedInputStream.close();
					inputStream.close();
				}

				// The reply is decoded with the default charset and not otherwise used. Caught
				// failures return "".
				return new String(byteArryaBuffer.toByteArray());
			}
			catch (UnsupportedEncodingException e) { }
			catch (ClientProtocolException e) { }
			catch (IllegalStateException e) { }
			catch (IOException e) { }
			return "";
		}
	}
}
