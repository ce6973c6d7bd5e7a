/*
 * Shows a full-screen image ad downloaded from an ad server and lets the user follow it. onCreate
 * starts DownloadFileAsync, which posts user parameters, keeps the last path segment of the final
 * redirected URL in redirectId and decodes the body into bitmap. finishDownload then shows the
 * image with RESULT_OK, or cancels and closes the screen. Each onStart arms a 4-second Timer that
 * closes the screen if no image is showing or reveals a close button if one is, and onStop cancels
 * it. Clicks do nothing until the image shows; after that, a positive click runs
 * DownloadDirectURL, which opens the address the server returns and then finishes.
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

public class Pread extends Activity implements View.OnClickListener {

	/**
	 * Holds the pending timeout; it is replaced on each start and set to null on stop, so a
	 * repeated stop does nothing.
	 */
	private Timer timer;
	private static final String URL_IMAGE = "https://android.adserver.example/android/ad/pread/pread.pl";
	private static final String URL_REDIRECT = "https://android.adserver.example/android/ad/pread/redirect.pl";
	
	/**
	 * Used as User-Agent by both background tasks, which read it off the main thread; it is
	 * assigned in onCreate before the first task starts.
	 */
	private String userAgent = "";
	/**
	 * Filled by DownloadFileAsync and sent by onClick; it stays empty if the download fails.
	 */
	private String redirectId = "";
	public static final int ACTIVITY_PREAD = 1;
	private Bitmap bitmap;	
	private ImageView imageView;
	/**
	 * Built on the main thread with the activity, so Timer callbacks posted through it touch views
	 * and finish safely there.
	 */
	private Handler handler = new Handler();
	/**
	 * Turned on only by finishDownload; it gates clicks and decides what the timeout does.
	 */
	private boolean isImageShowing = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepostad);
        findViewById(R.id.ViewPrePostAdIdle).setOnClickListener(this);
        findViewById(R.id.ViewPrePostAdYes).setOnClickListener(this);
        findViewById(R.id.ViewPrePostAdNo).setOnClickListener(this);
        imageView = (ImageView)findViewById(R.id.ImageViewPrePostAd);
        // A WebView is created here only to read the default user agent string.
        userAgent = new WebView(this).getSettings().getUserAgentString();
        // Runs on a background thread; its outcome reaches finishDownload through onPostExecute.
        new DownloadFileAsync().execute(URL_IMAGE, UserInfos.UserParams(this).toString());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	GoogleAnalytics.activityStart(this);
		// Restarts the 4000 ms timeout on each start; once the image is shown it reveals the close
		// button.
		startTimeout();
	}		
	
	@Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        VideoInit.getInstance(this);
    }
	
	@Override	
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.activityStop(this);
		// Cancels the pending timeout so it cannot act while the activity is stopped.
		stopTimeout();
	}
	
	private void startTimeout() {
		// default timeout = 4s
		timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the work is posted to the main
				// thread through handler.
				handler.post(new Runnable() {
					@Override
					public void run() {						
						// With no image after 4 s, the screen closes as cancelled; with an image,
						// a close button appears instead.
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
	 * A null bitmap stands for every failure: a caught exception leaves it unset, and an
	 * undecodable body yields null. RESULT_OK takes effect only when the activity finishes later.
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
		// There is no grace period here, so back finishes immediately, with OK only if a bitmap
		// was decoded.
		if (bitmap != null) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// Every click, No included, is ignored until finishDownload has displayed the image.
		if (isImageShowing == false) {
			return;
		}
		if (view.getId() == R.id.ViewPrePostAdNo
				|| view.getId() == R.id.img_close) {
			finish();
		} else {
			String id = "";			
			try {
				// If the default charset name is rejected, an empty id is sent.
				id = URLEncoder.encode(redirectId, Charset.defaultCharset().name());
			} catch (UnsupportedEncodingException e) {
				id = "";
			}
			// The id, pl=y and the user parameters are joined into one ampersand-separated string,
			// which doInBackground splits back into form fields.
			new DownloadDirectURL().execute(URL_REDIRECT, "redirect_id=" + id + "&pl=y&" + UserInfos.UserParams(this));
		}		
	}
		
	private class DownloadDirectURL extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Uses the same limits as the image request: 3000 ms to connect and 5000 ms of
				// socket inactivity.
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);			
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	            HttpPost httpRequest = new HttpPost(params[0]);	            
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        // A piece becomes a field only if it splits into exactly two parts; a=b is kept,
		        // while a=b=c and a= are dropped, since split discards trailing empty strings.
		        for (String s1: params[1].split("&")) {
		        	String str[] = s1.split("=");
		        	if (str.length == 2)
		        		nameValuePairs.add(new BasicNameValuePair(str[0], str[1]));	
		        }
		        // Added after the parsed fields on every redirect request.
		        nameValuePairs.add(new BasicNameValuePair("own_apps", UserInfos.getOwnAppsInstalled(Pread.this))); //own apps
		        
		        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));				
	            HttpResponse response = httpClient.execute(httpRequest);	            
	            HttpEntity entity = response.getEntity();
	            InputStream is = entity.getContent();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            // Starts at 20 bytes and grows as the body is read one byte at a time.
	            ByteArrayBuffer baf = new ByteArrayBuffer(20);
	            int current;
	            // The finally block closes both streams even when a read throws; that IOException
	            // then reaches the outer catch and yields null.
	            try {
	                while((current = bis.read()) != -1) {
	                    baf.append((byte) current);
	                }
	            } finally {
	                bis.close();
	                is.close();
	            }
	            // Decoded with the platform default charset; the text is taken as the address to
	            // open.
	            return new String(baf.toByteArray());
	        } catch (UnsupportedEncodingException e) {
	        } catch (ClientProtocolException e) {
	        } catch (IllegalStateException e) {
	        } catch (IOException e) {
			}	           
			// Reached after any caught failure; onPostExecute still finishes on null.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {			
		    if (result != null) {
		    	// Whitespace such as a trailing newline is trimmed before the text is parsed as a
		    	// URI.
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.trim())); 
		    	if (QualityAssurance.isIntentAvailable(Pread.this, intent)) {
		    		startActivity(intent);
		    	}
		    }
		    // The activity finishes whether or not an address was returned or any app can handle
		    // it.
		    finish();
		}
		
	}		
	
	/**
	 * Prints to standard output under the PreAd name. A null message prints [PreAd] null, and a
	 * single line prints with the [PreAd] prefix. Multi-line text prints each line with [PreAd+];
	 * for example, a\nb gives [PreAd+] a and [PreAd+] b. Because split drops trailing empty
	 * strings, a\n prints only [PreAd+] a.
	 */
	private static void logMessage(String msg) {
		String name = "PreAd";
		if (msg == null) {
			System.out.println("[" + name + "] " + msg);
			return;
		}
		if (msg.indexOf("\n") > -1) {
			String msgarr[] = msg.split("\n");
			for (int i = 0; i < msgarr.length; i++) {
				System.out.println("[" + name + "+] " + msgarr[i]);
			}
		} else {
			System.out.println("[" + name + "] " + msg);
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
		        nameValuePairs.add(new BasicNameValuePair("own_apps", UserInfos.getOwnAppsInstalled(Pread.this))); //own apps
		        		        
				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));				
	            HttpContext httpContext = new BasicHttpContext();
	            HttpResponse response = httpClient.execute(httpRequest, httpContext);
	            // Once redirects have been followed, the context holds the last request sent and
	            // its host, so this gives the final URL rather than URL_IMAGE.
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
	            // No density scaling is applied, and RGB_565 stores two bytes per pixel without
	            // alpha.
	            options.inScaled = false;
	            options.inPreferredConfig = Bitmap.Config.RGB_565;            	           
	            HttpEntity entity = response.getEntity();
	            InputStream is = entity.getContent();
	            // Assigned on the background thread and read on the main thread after
	            // onPostExecute; a body that is not an image gives null.
	            bitmap = BitmapFactory.decodeStream(is, null, options);
	            is.close();	            
	        } catch (UnsupportedEncodingException e) {
	        	// Caught failures are only logged; bitmap stays null, so finishDownload cancels
	        	// and closes the screen.
	        	logMessage(e.getMessage());
	        } catch (ClientProtocolException e) {
	        	logMessage(e.getMessage());
	        } catch (IllegalStateException e) {
	        	logMessage(e.getMessage());
	        } catch (IOException e) {
	        	logMessage(e.getMessage());
	        }
			// The return value carries nothing; the outcome is held in bitmap.
			return null;
		}
				
		@Override
		protected void onPostExecute(String result) {
			// Skips the screen update when the timeout, a click or back has already finished the
			// activity.
			if (!isFinishing()) {
				finishDownload();
			}
		}
	}
}
