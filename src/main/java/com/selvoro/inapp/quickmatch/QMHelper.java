package com.selvoro.inapp.quickmatch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.selvoro.marketing.UserInfos;
import com.selvoro.util.ServerComm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Supporting methods to the game.
 * 
 */
public class QMHelper {
	
	private static final String MAX_LEVEL_KEY = "inapp_qm_level";

	private static final String SERVER_URL = "https://reports.example/android/ad/pread/a.pl";

	SharedPreferences prefs;

	private static final String TAG = "QM";
		
	private Context context;

	public QMHelper(Context context) {		
		this.context = context;
		
		prefs  = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Stored level from the default shared preferences, 0 if none.
	 */
	public int getMaxLevel() {
		// Returns 0 when nothing has been stored yet, which matches the first level's zero-based
		// index.
		return prefs.getInt(MAX_LEVEL_KEY, 0);
	}
	
	public void setMaxLevel(int level) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(MAX_LEVEL_KEY, level);
	    // commit() writes synchronously and blocks until the value is on disk, so a level saved
	    // here survives an immediate shutdown.
	    editor.commit();
	}
	
	/**
	 * get file from internal assets and return bitmap, or null if it can't be read.
	 * 
	 * @param filepath path relative to the shapes assets directory
	 */
	public Bitmap getImageBitmap( String filepath ){

		AssetManager am = context.getAssets();
	    InputStream is = null;
	    try {

	    	is = am.open( QMGlobals.ASSETS_DIR + File.separator + filepath);

			// decodeStream returns null for data it cannot decode, so the caller gets null both
			// for unreadable files and for undecodable ones.
			Bitmap b = BitmapFactory.decodeStream(is);
	    	return b;
	    	
	    } catch (IOException e) { }
	    finally {
	    	// Closing in finally runs after the bitmap is decoded, so the return value is
	    	// unaffected by a failing close.
	    	if (is != null)
				try { is.close(); } catch (IOException e) { }
	    }	
		
	    return null;
	}
		

	/**
	 * report current user params and level.
	 * 
	 * See UserInfos for the user params.
	 * 
	 */
	public void reportToServer() {
		if (QMGlobals.REPORT_TO_SERVER) {
			
			String surl = SERVER_URL; 
		    surl = surl.replace("[[APK]]", context.getPackageName() );

			// upload data
			ServerComm comm = new ServerComm( (Activity) context );
			comm.setServerUrl(surl);
			
			// Responses are ignored; the listener is set only so the connection has one.
			comm.setServerCommListener(new ServerComm.OnServerCommListener() {
				
				@Override
				public void onServerBitmapResponse(Bitmap serverResponse) {
					// not used here
				}
				
				@Override
				public void onServerAsciiResponse(String serverResponse) {
					// not used here
				}
			});
			
			// Level is sent one-based: currentLevel 0 is reported as a=1. The trailing timestamp
			// makes each request URL distinct.
			String url = UserInfos.UserParams((Activity)context).toString()
					+ "&a=" + (QMGlobals.currentLevel+1) + "&g=qm" // +1 due to 0-indexing
					+ "&" + System.currentTimeMillis();
			
			comm.connect(url);
		}
		
	}

	
	
	/*----------------------------------------
	 * 
	 *  Logging
	 * 
	 * ----------------------------------------*/
	public static void logMessage(int msg) {
		logMessage(String.valueOf(msg));
	}
	public static void logMessage(float msg) {
		logMessage(String.valueOf(msg));
	}
	
	public static void logMessage(double msg) {
		logMessage(String.valueOf(msg));
	}

	public static void logMessage(String msg) {
		// Multi-line messages are split so every printed line carries the [QM] tag.
		if (msg.indexOf("\n") > -1) {
			String[] msgs = msg.split("\n");
			for (int i=0;i<msgs.length;i++) {
				System.out.println("[" + TAG + "] " + msgs[i]);
			}
			return;
		}		
		System.out.println("[" + TAG + "] " + msg);
	}
}
