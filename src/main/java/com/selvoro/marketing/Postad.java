/*
 * Shows a full-screen image ad fetched from an ad server, unless OfferWall.isAvailable returns
 * true, in which case it opens OfferWall and closes at once. onCreate starts DownloadFileAsync,
 * which posts user parameters, keeps the last path segment of the final redirected URL in
 * redirectId and decodes the response body into bitmap. finishDownload then either displays the
 * image with RESULT_OK or cancels and closes. A 4-second Timer armed in onStart closes the screen
 * if no image is showing yet, or reveals a close button if one is. Clicks do nothing until the
 * image shows; after that, a positive click sends redirectId through DownloadDirectURL, which
 * opens the returned address and finishes.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selvoro.api.GoogleAnalytics;
import com.selvoro.util.QualityAssurance;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

public class Postad extends Activity implements View.OnClickListener {


	/**
	 * Pending 4-second timeout; startTimeout replaces it and stopTimeout nulls it, so a second
	 * stop does nothing.
	 */
	private Timer timer;
	private static final String URL_IMAGE = "https://android.adserver.example/android/ad/postad/postad.pl";
	private static final String URL_REDIRECT = "https://android.adserver.example/android/ad/postad/redirect.pl";
	
	/**
	 * Sent as User-Agent by both background requests, which read it on their own thread, so it
	 * must be set before the first task starts.
	 */
	private String userAgent = "";
	/**
	 * Written by DownloadFileAsync and read by onClick; stays empty if the download fails or the
	 * final URL is empty.
	 */
	private String redirectId = "";
	public static final int ACTIVITY_POSTAD = 1;
	private Bitmap bitmap;
	private ImageView imageView;
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted from the
	 * Timer thread run where views and finish may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only on the ad path (not the offer wall path); onBackPressed measures its grace period
	 * from it.
	 */
	private long timestamp;
	private boolean isImageShowing = false;
	/**
	 * True once onCreate hands off to OfferWall; onStart and onStop then skip analytics and the
	 * timeout, because this screen finishes without content.
	 */
	private boolean startOfferWall = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OfferWall.isAvailable(this)) {
			startOfferWall = true;
	        startActivity(new Intent(this, OfferWall.class));
	        finish();
        } else {
	        setContentView(R.layout.prepostad);
			timestamp = System.currentTimeMillis();
	        findViewById(R.id.ViewPrePostAdIdle).setOnClickListener(this);
	        findViewById(R.id.ViewPrePostAdYes).setOnClickListener(this);
	        findViewById(R.id.ViewPrePostAdNo).setOnClickListener(this);
	        imageView = (ImageView)findViewById(R.id.ImageViewPrePostAd);
	        // A throwaway WebView, used only to read the default user agent string.
	        userAgent = new WebView(this).getSettings().getUserAgentString();
			// The download runs on a background thread, and its outcome reaches finishDownload
			// through onPostExecute.
			new DownloadFileAsync().execute(URL_IMAGE, UserInfos.UserParams(this).toString());
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!startOfferWall) {
        	GoogleAnalytics.activityStart(this);
        	// After the image is displayed, a restart arms no new timeout.
        	if (!isImageShowing) {
        		startTimeout();
        	}
		}
	}
	
	@Override	
	protected void onStop() {
		super.onStop();
		if (!startOfferWall) {
			GoogleAnalytics.activityStop(this);
			// Cancels a pending timeout so it cannot finish the activity or change views while it
			// is stopped.
			stopTimeout();
		}
	}
	
	private void startTimeout() {
		// default timeout = 4s
		timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's thread; posting through handler moves the view
				// and finish calls onto the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {						
						// Checked when the 4 s elapse: with no image yet, the screen closes as
						// cancelled; with an image, the user gets a close button instead.
						if (isImageShowing == false) {
							setResult(RESULT_CANCELED);
							finish();
						} else {
							ImageView imgClose = (ImageView)findViewById(R.id.img_close);
							imgClose.setVisibility(View.VISIBLE);
							imgClose.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						}
					}
				});
			}
		}, 4000);				
	}
	
	private void stopTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}	
	
	/**
	 * A null bitmap covers every failure, because the download's catch blocks leave it unset, and
	 * it also covers a body that BitmapFactory cannot decode. RESULT_OK is only delivered when the
	 * activity later finishes.
	 */
	private void finishDownload() {
		if (bitmap != null) {
			isImageShowing = true;
	        imageView.setImageBitmap(bitmap);
			setResult(RESULT_OK);		
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {		
		// ignore back presses during the first 1.5s after start
		if (timestamp + 3000/2 > System.currentTimeMillis()) {
			return;
		} else {
			// The result reflects whether an ad image was obtained; default back handling then
			// finishes the activity.
			if (bitmap != null) {
				setResult(RESULT_OK);		
			} else {
				setResult(RESULT_CANCELED);
			}
			Timer backTimer = new Timer();
			backTimer.schedule(new TimerTask() {				
				@Override
				public void run() {
					
				}					
			}, 3000/2);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Every click, including No, is ignored until finishDownload has shown an image.
		if (isImageShowing == false) {
			return;
		}
		if (view.getId() == R.id.ViewPrePostAdNo
				|| view.getId() == R.id.img_close) {
			finish();
		} else {
			String id = "";			
			try {
				// If the platform charset name is rejected, the id falls back to empty.
				id = URLEncoder.encode(redirectId, Charset.defaultCharset().name());
			} catch (UnsupportedEncodingException e) {
				id = "";
			}
			// The id, pl=y and the user parameters are joined with ampersands into one string,
			// which doInBackground splits back into form fields.
			new DownloadDirectURL().execute(URL_REDIRECT, "redirect_id=" + id + "&pl=y&" + UserInfos.UserParams(this));
		}		
	}
		
	private class DownloadDirectURL extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Uses the same limits as the image request: 3000 ms to connect and 5000 ms of socket
			// inactivity.
			try {
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);			
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	            HttpPost httpRequest = new HttpPost(params[0]);	 	            
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        // Only pieces that split into exactly two parts are kept. For example, a=b becomes
		        // a field, but a=b=c and a= are dropped; the latter is dropped because split
		        // discards the trailing empty string.
		        for (String s1: params[1].split("&")) {
		        	String str[] = s1.split("=");
		        	if (str.length == 2)
		        		nameValuePairs.add(new BasicNameValuePair(str[0], str[1]));	
		        }
		        // Appended after the parsed fields on every redirect request.
		        nameValuePairs.add(new BasicNameValuePair("own_apps", UserInfos.getOwnAppsInstalled(Postad.this))); //own apps
		        
		        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));			
	            HttpResponse response = httpClient.execute(httpRequest);	            
	            HttpEntity entity = response.getEntity();
	            InputStream is = entity.getContent();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            // The buffer starts at 20 bytes and grows as the body is read one byte at a time.
	            ByteArrayBuffer baf = new ByteArrayBuffer(20);
	            int current;
	            while((current = bis.read()) != -1) {
	                baf.append((byte) current);
	            }
	            bis.close();
	            is.close();
	            // Decoded with the platform default charset; onPostExecute treats the text as the
	            // address to open.
	            return new String(baf.toByteArray());
	        } catch (UnsupportedEncodingException e) {
	        } catch (ClientProtocolException e) {
	        } catch (IllegalStateException e) {
	        } catch (IOException e) {
			}           
			// Every caught failure lands here, and onPostExecute still finishes the activity on a
			// null result.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
		    // The activity finishes in every case, whether or not an address came back or any app
		    // can handle it.
		    if (result != null) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result)); 
		    	if (QualityAssurance.isIntentAvailable(Postad.this, intent)) {
		    		startActivity(intent);
		    	}
		    }
		    finish();
		}
		
	}
	
	
	private class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {		
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);				
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				HttpPost httpRequest = new HttpPost(params[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        for (String s1: params[1].split("&")) {
		        	String str[] = s1.split("=");
		        	if (str.length == 2)
		        		nameValuePairs.add(new BasicNameValuePair(str[0], str[1]));	
		        }
		        nameValuePairs.add(new BasicNameValuePair("own_apps", UserInfos.getOwnAppsInstalled(Postad.this))); //own apps
		        		        
				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));		
	            HttpContext httpContext = new BasicHttpContext();
	            HttpResponse response = httpClient.execute(httpRequest, httpContext);
	            // Once the client has followed redirects, the context holds the last request sent
	            // and its target host, so this yields the final URL rather than URL_IMAGE.
	            HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST); 
	            HttpHost currentHost = (HttpHost)  httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST); 
	            String ret = null;
	            if (currentReq.getURI().isAbsolute()) {
	                ret = currentReq.getURI().toString();
	            } else {
	                ret = currentHost.toURI() + currentReq.getURI();
	            }	            
	            // the redirect id is the last path segment of the final URL
	            if (ret != null && !ret.equals("")) {
	            	redirectId = ret;
	            	if (redirectId.contains("/")) {
	            		redirectId = redirectId.substring(redirectId.lastIndexOf("/") + 1);
	            	}
	            }
	            final BitmapFactory.Options options = new BitmapFactory.Options();
	            // No density scaling is applied, and RGB_565 uses two bytes per pixel with no
	            // alpha.
	            options.inScaled = false;
	            options.inPreferredConfig = Bitmap.Config.RGB_565;            	           
	            HttpEntity entity = response.getEntity();
	            InputStream is = entity.getContent();
	            // Set on the background thread and read on the main thread after onPostExecute; a
	            // body that is not an image yields null.
	            bitmap = BitmapFactory.decodeStream(is, null, options);
	            is.close();		            
		    } catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {			 
			} catch (IllegalStateException e) {			 
			} catch (IOException e) {
			}
			// The return value carries nothing; the outcome is held in bitmap.
			return null;
		}
				
		@Override
		protected void onPostExecute(String result) {
			// Screen updates are skipped if the timeout, a click or back has already finished the
			// activity.
			if (!isFinishing()) {
				finishDownload();
			}
		}
	}
	
		
}
