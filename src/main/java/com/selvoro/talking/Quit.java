/*
 * Posts form data to a URL on a background thread, treats the response body as a URI to open with
 * a view intent, and can finish the calling activity afterwards. The constructor captures the
 * device's web user agent. doInBackground sends the request and returns the body, or null on
 * failure. onPostExecute then runs on the UI thread to launch the intent and finish.
 */
package com.selvoro.talking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.selvoro.util.QualityAssurance;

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

class Quit extends AsyncTask<String, String, String>
	{
	private Activity activity;
	private boolean finish;
	
	private String userAgent;
	
	public Quit(Activity activity, boolean finish)
		{
		this.activity = activity;
		this.finish = finish;
		
		// A WebView is built only to read its default user agent string, so the constructor has to
		// run on the UI thread.
		userAgent = new WebView(activity).getSettings().getUserAgentString();
		}

	/**
	 * Expects the target URL first and a query-style string such as "a=1&b=2" second. The connect
	 * timeout is 3 seconds and the read timeout 5 seconds.
	 */
	protected String doInBackground(String... argument)
		{
		try
			{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			
			HttpPost httpPost = new HttpPost(argument[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			String[] pairArguments = argument[1].split("&");
			for(String pairArgument:pairArguments)
				{
				String[] nameValuePair = pairArgument.split("=");
				// Pieces without exactly one '=' are dropped, so "flag" or "a=b=c" send nothing.
				if(nameValuePair.length == 2)
					{
					nameValuePairs.add(new BasicNameValuePair(nameValuePair[0], nameValuePair[1]));
					}
				}
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
			int byteCurrent = 0;
			while((byteCurrent = bufferedInputStream.read()) != -1)
				{
				byteArrayBuffer.append((byte)byteCurrent);
				}
			bufferedInputStream.close();	
			inputStream.close();
			
			// The collected bytes are decoded with the platform default charset.
			return new String(byteArrayBuffer.toByteArray());
		    }
		catch(UnsupportedEncodingException e){}
		catch(ClientProtocolException e){}
		catch(IllegalStateException | IOException e){}

		// Any encoding, protocol or I/O failure ends here, so onPostExecute opens nothing.
		return null;
		}

	protected void onPostExecute(String argument)
		{
		if(argument != null)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
			if(QualityAssurance.isIntentAvailable(activity, intent) == true)
				{
				activity.startActivity(intent);
				}
			}
		// Finishing happens whether or not a URI was opened.
		if(finish == true)
			{
			activity.finish();
			}
		}
	}
