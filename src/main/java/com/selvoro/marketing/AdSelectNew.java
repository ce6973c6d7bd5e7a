/*
 * Picks a cached advert image for an ad type from per-type folders under the app's private files
 * and hands it to an OnAdvertSelectListener. The constructor builds the folder paths and runs
 * updateCache, which creates the folders and copies bundled default drawables into them. getAdvert
 * lists the type's folder and drops files whose names appear in the installed-apps string. It
 * returns the one candidate left, or picks at random among several. For PREPOSTAD with an apk and
 * no candidate, it downloads an image, caches it and returns that from the ServerComm callback.
 * Results come only through the listener, and only when one is set.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.selvoro.util.ServerComm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

public class AdSelectNew {
	
	public interface OnAdvertSelectListener {
		public abstract void onAdvertReturned(Advert advert);
	}
	
	/**
	 * Receives each result; a null Advert means nothing was found.
	 */
	OnAdvertSelectListener onAdvertSelectListener;
	
	// Ad type keys
	public static final int BANNER = 22001;
	public static final int INTERSTITIAL = 22002;
	public static final int APPSPOT = 22003;
	public static final int VIDEO = 22004;
	public static final int APPOSTER = 22005;
	public static final int PREPOSTAD = 22006;
	
	public static final String BANNER_URL = null;
	public static final String INTERSTITIAL_URL = null;
	public static final String APPSPOT_URL = "";
	public static final String VIDEO_URL = "";
	public static final String APPOSTER_URL = "";
	public static final String PREPOSTAD_URL = "https://ads.example/android/ad/pread/video_pread.pl";
	
	Context context;
	
	/**
	 * Folder under getFilesDir() holding one subfolder per ad type, e.g. banners in
	 * kc_sys_media/bn.
	 */
	private final String MEDIA_ROOT = "kc_sys_media";
	
	private final String BANNER_ROOT = "bn";
	private final String INTERSTITIAL_ROOT = "it";
	private final String APPSPOT_ROOT = "as";
	private final String VIDEO_ROOT = "vo";
	private final String APPOSTER_ROOT = "ap";
	private final String PREPOSTAD_ROOT = "pp";
	
	File mediaRoot;
	
	File bannerRoot;
	File interstitialRoot;
	File appSpotRoot;
	File videoRoot;
	File appPosterRoot;
	File prePostAdRoot;
	
	SharedPreferences prefs;
	
	Random rnd;
	
	public AdSelectNew(Context context){
		
		this.context = context;
		String temp = context.getFilesDir()+File.separator+MEDIA_ROOT;
		
		System.out.println("[MEDIA_ROOT]"+temp);
		
		mediaRoot = new File(temp);
		bannerRoot = new File(temp+File.separator+BANNER_ROOT);
		interstitialRoot = new File(temp+File.separator+INTERSTITIAL_ROOT);
		appSpotRoot = new File(temp+File.separator+APPSPOT_ROOT);
		videoRoot = new File(temp+File.separator+VIDEO_ROOT);
		appPosterRoot = new File(temp+File.separator+APPOSTER_ROOT);
		prePostAdRoot = new File(temp+File.separator+PREPOSTAD_ROOT);
		
		rnd = new Random();
		
		updateCache();
		
	}
	
	public void getAdvert(int adType) {
		getAdvert(adType, null);
	}
	
	public void getAdvert(int adType, String apk){
		
		// The context must be an Activity: UserInfos.UserParams and the download's ServerComm both
		// take one.
		Activity act = (Activity) context;
		
		String ownApps = UserInfos.getOwnAppsInstalled(context);
		String params = UserInfos.UserParams(act).toString();
		
		String title = act.getTitle().toString();
		title = title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
		
		String url = null;
		
		File folderToSearch = selectDir(adType);
		
		switch (adType) {
			
			case PREPOSTAD:
				
				url = PREPOSTAD_URL;
				// No break here: PREPOSTAD falls into the shared cache search with url set. url
				// stays null for every other type, so only PREPOSTAD can download.
				url += "?version=1&"+params+"&own_apps="+ownApps;
			case BANNER:
			case INTERSTITIAL:
			case APPSPOT:
			case VIDEO:
			case APPOSTER:
				
				File[] inDir = folderToSearch.listFiles();
				
				StringBuffer wishList = new StringBuffer("");
				String[] selectionList;
				
				// Collect cached ads whose target app is not installed yet
				for (File f : inDir){
					
					// A hidden file (.nomedia) is skipped, and so is a file whose name appears as a
					// substring of the installed-apps string. When apk is given, only names starting
					// with it qualify.
					if (f.isFile() && !f.isHidden() &&
							!ownApps.toLowerCase(Locale.US).contains(f.getName().toLowerCase(Locale.US))) {
						if (apk == null || f.getName().startsWith(apk)) {
							if (wishList.length()>0) wishList.append(",");
							wishList.append(f.getName());
						}
						
					}
				
				}
				
				// An empty buffer gives an empty array instead of one empty name, because
				// splitting "" returns [""].
				selectionList = wishList.length() > 0 ? wishList.toString().split(",") : new String[0];
				
				if (selectionList.length == 0) {

					System.out.println("[AdPath-selectionList] 0"+" :");
					
					// A download is tried only when url is set (PREPOSTAD) and a target apk was
					// given; otherwise the listener gets null.
					if (url != null && apk != null) {
						
						// Saved as <apk>.jpg in the prepostad folder, so a later call for the same
						// apk can find it in the cache.
						File cachedFile = new File(folderToSearch.getAbsolutePath()+File.separator+apk+".jpg");
						
						ServerComm conn = new ServerComm((Activity) context);
			    		conn.setServerUrl(url);
			    		
						conn.setServerCommListener(new ServerComm.OnServerCommListener(){
							
							@Override
							public void onServerAsciiResponse(String response) {}
			
							@Override
							public void onServerBitmapResponse(Bitmap bmp) {
								
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
					            // Re-encoded as JPEG in memory and written through copyAssets, so
					            // the cached file is a JPEG whatever format arrived.
					            bmp.compress(Bitmap.CompressFormat.JPEG, 0, bos);
					            byte[] bitmapdata = bos.toByteArray();
					
					            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
					            
					            copyAssets(bs, cachedFile);
					            
					            if (onAdvertSelectListener!=null) onAdvertSelectListener.onAdvertReturned(
										new Advert(cachedFile.getName(), apk, adType));

							}
			
						});
			    		
			    		// The answer comes back through onServerBitmapResponse above; the empty
			    		// ascii callback reports nothing to the listener.
			    		conn.connectForBitmap(null);
						
					} else if (onAdvertSelectListener!=null) {
						onAdvertSelectListener.onAdvertReturned(null);
					}
					
				} else if (selectionList.length == 1) {
					
					// As with several candidates, further down, the target apk is the part before
					// the first "_".
					String[] fileData = selectionList[0].split("_");
					
					System.out.println("[AdPath-selectionList] 1"+" :"+selectionList[0]);
					
					if (onAdvertSelectListener!=null) onAdvertSelectListener.onAdvertReturned(
							new Advert(selectionList[0], fileData[0], adType));
					
				} else {
					
					// Reseeded from the clock on each call, then nextInt picks an index in [0,
					// length).
					rnd.setSeed(System.currentTimeMillis());
					int selectedAdIndex = rnd.nextInt(selectionList.length);
					
					// E.g. the cached default com.example.app_landscape.jpg yields apk
					// com.example.app.
					String[] fileData = selectionList[selectedAdIndex].split("_");
					
					System.out.println("[AdPath-selectionList] n"+" :"+selectionList[selectedAdIndex]);
					
					if (onAdvertSelectListener!=null) onAdvertSelectListener.onAdvertReturned(
							new Advert(selectionList[selectedAdIndex], fileData[0], adType));
					
				}
				
				break;
			
		default:
			
			if (onAdvertSelectListener!=null) onAdvertSelectListener.onAdvertReturned(null);
			break;
			
		}
		
	}
	
	private void updateCache() {
		
		// mkdir makes only one level, so mediaRoot must exist before its subfolders; this order
		// matters.
		createDirectory(mediaRoot);
		createDirectory(bannerRoot);
		createDirectory(interstitialRoot);
		createDirectory(appSpotRoot);
		createDirectory(videoRoot);
		createDirectory(appPosterRoot);
		createDirectory(prePostAdRoot);
		
		// Copy bundled default ads (drawables named "defban__..." / "defint__...") into the cache
		R.drawable drawableResources = new R.drawable();
		Class<R.drawable> drawables = R.drawable.class;
		
		// Reads every field of the generated R.drawable class by reflection; a field whose int
		// can't be read is skipped.
		Field[] fieldList = drawables.getDeclaredFields();
		int resourceCounter = fieldList.length;
		int ii = 0;
		
		while (ii<resourceCounter) {
			
			int res_id = 0;
			
			try {
				res_id = fieldList[ii].getInt(drawableResources);
			} catch (Exception e) {
				ii++;
				continue;
			}
			
			// Double underscore separates the parts: defint__com_example_app__landscape splits
			// into defint, com_example_app and landscape and becomes
			// it/com.example.app_landscape.jpg, while defban__com_example_app becomes
			// bn/com.example.app.jpg. Any other prefix is ignored.
			String[] temp = context.getResources().getResourceEntryName(res_id).split("__");
			File newFile = null;
			
			if (temp[0].equalsIgnoreCase("defban")) {
				newFile = new File(bannerRoot+File.separator+temp[1].replace("_", ".")+".jpg");
			} else if (temp[0].equalsIgnoreCase("defint")) {
				StringBuffer path = new StringBuffer(interstitialRoot+File.separator+temp[1].replace("_", "."));
				if (temp.length>2 && temp[2].equalsIgnoreCase("landscape")) path.append("_landscape");
				path.append(".jpg");
				newFile = new File(path.toString());
			}
			
			// Files already present are kept, so each construction copies only the missing
			// defaults and never replaces a cached copy.
			if (newFile!=null && !newFile.exists()) {
				InputStream inputStream = context.getResources().openRawResource(res_id);
				copyAssets(inputStream, newFile);
			}
			
			ii++;
			
		}

	}
	
	private void createDirectory(File dir){

		if (!dir.exists()) {
			// The .nomedia file keeps the media scanner from listing the cached images. It is made
			// only when the folder is new, and getAdvert skips it as a hidden file.
			dir.mkdir();
			try {
				new File(dir+File.separator+".nomedia").createNewFile();
			} catch (IOException e) {
			}
		}
		
	}
	
	private void copyAssets(InputStream inputStream, File outFile) {

	    try {
	    	
	        OutputStream out = new FileOutputStream(outFile);
	        byte[] buf = new byte[1024];
	        int len;
	        // Copies in 1024-byte chunks until read returns end of stream; I/O errors are printed,
	        // not rethrown.
	        while ((len = inputStream.read(buf)) > 0){
	            out.write(buf, 0, len);
	        }
	        out.flush();
            out.close();
	       
	    } catch (FileNotFoundException e) {
	        System.out.println("[AdPath-copyAssets] "+e.getMessage());
	    } catch (IOException e) {
	        System.out.println("[AdPath-copyAssets] "+e.getMessage());
	    }
	   
	}
	
/**
 * Describes one chosen advert; as an inner class it builds its full path through the enclosing
 * instance's selectDir.
 */
public class Advert{
		
		private int adType;
		private String filename;
		private String filepath;
		private String targetApk;
		
		public Advert(String filename, String targetApk, int adType){
			
			this.filename = filename;
			this.targetApk = targetApk;
			this.adType = adType;
			
			// selectDir gives the folder, null for an unknown type.
			File folder = selectDir(adType);
			if (folder != null) this.filepath = folder+"/"+this.filename;
			
		}
		
		public String getFilename(){
			return this.filename;
		}
		
		public String getFilepath(){
			return this.filepath;
		}
		
		public String getAPK(){
			return this.targetApk;
		}
		
		public int getAdType(){
			return this.adType;
		}
	}
	
	/**
	 * Maps a type key to its folder; an unknown key returns null and also reports null to the
	 * listener.
	 */
	private File selectDir(int adType){
		File folderToSearch = null;
		
		switch (adType) {
			
		case BANNER:
			folderToSearch = bannerRoot;
			break;	
			
		case INTERSTITIAL:
			folderToSearch = interstitialRoot;
			break;	
			
		case APPSPOT:	
			folderToSearch = appSpotRoot;
			break;	
			
		case VIDEO:
			folderToSearch = videoRoot;
			break;
			
		case APPOSTER:
			folderToSearch = appPosterRoot;
			break;	
			
		case PREPOSTAD:
			folderToSearch = prePostAdRoot;
			break;
	
		default:
			
			if (onAdvertSelectListener!=null) onAdvertSelectListener.onAdvertReturned(null);
			break;
		
		}
		return folderToSearch;
	}


	public void setOnAdvertSelectListener(OnAdvertSelectListener onAdvertSelectListener) {
		this.onAdvertSelectListener = onAdvertSelectListener;
	}
}
