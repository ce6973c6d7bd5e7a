/*
 * Fetches the icon of an app the ad server promotes and puts it into an ImageView; a tap on it
 * opens the server's redirect link. start schedules the request on a Handler after a delay, or
 * hides the slot when MyApplication.Ads is off. stop cancels a pending request and detaches the
 * listener so that a late response is dropped. Both the icon request and the click link carry
 * call_by plus UserInfos.UserParams.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.settings.MyApplication;
import com.selvoro.util.QualityAssurance;
import com.selvoro.util.ServerComm;

/**
 * Shows the icon of an app that the ad server promotes; a tap opens the server's redirect link
 * to that app's store page. The ImageView may be null when the caller's layout has no slot.
 */
public class AppSpot implements View.OnClickListener, ServerComm.OnServerCommListener {

	private static final String PATH_SERVER				= "https://android.adserver.example/android/ad/appspot/";

	private Activity activity;
	private ImageView imageView;
	private String callby;
	private Handler handler								= new Handler();
	private ServerComm serverComm;

	/**
	 * Runs on the thread whose looper the Handler took at construction; each run builds a fresh
	 * ServerComm and replaces the previous one.
	 */
	private Runnable request							= new Runnable() {
		public void run() {
			serverComm									= new ServerComm(activity);
			serverComm.setServerUrl(PATH_SERVER + "appspot.pl");
			serverComm.setProtocol(ServerComm.Protocol.PROTOCOL_HTTPS);
			serverComm.setServerCommListener(AppSpot.this);
			serverComm.connectForBitmap("call_by=" + callby + "&" + UserInfos.UserParams(activity));
		}
	};

	public AppSpot(Activity activity, ImageView imageView, String callby) {
		this.activity									= activity;
		this.imageView									= imageView;
		this.callby										= callby;
	}

	public void start(long delay) {
		// Without a slot, no request is ever scheduled, so the response callback that writes into
		// imageView cannot be reached through start.
		if (imageView == null) return;
		if (MyApplication.Ads) {
			handler.postDelayed(request, delay);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	public void stop() {
		handler.removeCallbacks(request);
		if (serverComm != null) serverComm.setServerCommListener(null);
	}

	@Override
	public void onServerAsciiResponse(String result) {
	}

	/**
	 * Without an icon the slot keeps a placeholder and no click.
	 */
	@Override
	public void onServerBitmapResponse(Bitmap result) {
		// A response that arrives after the activity has begun finishing is dropped.
		if (activity.isFinishing()) return;
		if (result != null) {
			imageView.setImageBitmap(result);
			imageView.setOnClickListener(this);
		} else {
			imageView.setImageResource(R.drawable.all_clear);
			imageView.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View view) {
		// The same call_by and user parameters as the icon request are sent, so the server can
		// match the click to what it served.
		Intent intent									= new Intent(Intent.ACTION_VIEW, Uri.parse(PATH_SERVER + "redirect.pl?call_by=" + callby + "&" + UserInfos.UserParams(activity)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (QualityAssurance.isIntentAvailable(activity, intent)) activity.startActivity(intent);
	}
}
