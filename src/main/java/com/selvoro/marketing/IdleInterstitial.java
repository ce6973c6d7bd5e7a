/*
 * Opens the VideoAd screen after a period with no reset, 120 s by default, and then reports the
 * event to a server. startIdleCooldown posts a delayed runnable, stopIdleCooldown removes it, and
 * resetIdleCooldown restarts the wait. The running flag, enabled flag, handler and runnable are
 * static and shared by all instances, while the cooldown length and context belong to each
 * instance.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.selvoro.util.ServerComm;

public class IdleInterstitial {
	
	private static final String SERVER_URL		= "https://android.adserver.example/android/ad/videoad/talking_no_activity.pl?";
	
	private static boolean coolRunning			= false;
	private static boolean coolEnabled			= true;
	private long idleCooldown					= 120000;
	private static Handler cooldown;
	private static Runnable coolRun;
	private Context context;
	
	public IdleInterstitial(Context c) {
		context									= c;
	}
	
	public void setCooldown(int seconds) {
		// Negative values are ignored; 90 becomes 90000 ms, and multiplying by 1000L keeps the
		// product in long range.
		if (seconds > -1) idleCooldown			= seconds*1000L;
	}
	
	public void setEnabled(boolean e) {
		coolEnabled								= e;
	}
	
	public void startIdleCooldown() {
		// Nothing new is posted while a wait is pending or while disabled.
		if (!coolRunning && coolEnabled) {
			cooldown							= new Handler();
			coolRun								= new Runnable() {
				public void run() {
					showInterstitial();
				}
			};
			cooldown.postDelayed(coolRun, idleCooldown);
			coolRunning							= true;
		}
	}
	
	public void stopIdleCooldown() {
		coolRunning								= false;
		if (cooldown != null) {
			cooldown.removeCallbacks(coolRun);
			cooldown							= null;
		}
	}
	
	public void resetIdleCooldown() {
		stopIdleCooldown();
		startIdleCooldown();
	}
	
	private void showInterstitial() {
		// Clearing the running flag first lets a later startIdleCooldown arm the wait again.
		stopIdleCooldown();
		
		Intent intent							= new Intent(context, VideoAd.class);
		context.startActivity(intent);
		reportToServer();
	}
	
	private void reportToServer() {
		String temp								= SERVER_URL;
		temp									= temp.replace("[[APK]]", context.getPackageName());
		
		// The context is cast to Activity, so it must be one for this report and the UserInfos
		// call.
		ServerComm sc							= new ServerComm((Activity) context);
		sc.setServerUrl(temp);
		sc.setProtocol(ServerComm.Protocol.PROTOCOL_HTTPS);
		sc.setServerCommListener(new ServerComm.OnServerCommListener() {
			public void onServerAsciiResponse(String ascii) {}
			public void onServerBitmapResponse(Bitmap bitmap) {}
		});
		
		String params							= UserInfos.UserParams((Activity) context).toString()+"&g=idleinterstitial"+"&"+System.currentTimeMillis();
		sc.connect(params);
	}
}
