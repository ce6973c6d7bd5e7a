/*
 * Connects the native ad SDK to a JavaScript SDK page that runs in a web view.
 * YuMeJSSDKHandler_GetJSSDKResources compares the JS SDK versions in the config with the versions
 * saved in shared preferences. If they match, it loads the stored page at once. If not, it clears
 * the old files and starts one download per page, resource and script file.
 * YuMeJSSDKHandler_HandleJSSdkAssetDownloadResponse marks each finished URL; once all are marked
 * it saves the versions and loads the page. loadJSSDKInInternalBrowser is the only place that
 * creates webViewHandler and bridgeHandler. The YuMeJSSDKHandler_ calls forward native requests
 * through bridgeHandler, so they need a page load to have been started. The YuMeJSToNL_ methods
 * turn strings from the page into enums and pass them to host or assetHandler.
 */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the whole JS SDK state for one host: the pending download list, the web view
 * objects, the bridge, the asset handler and the last reported ad availability.
 */
public class YuMeJSSDKHandlerInterfaceImpl implements YuMeJSSDKHandlerInterface {

	/**
	 * Shared logger, taken from Logger.getInstance in the constructor.
	 */
	Logger logger;

	/**
	 * Supplies the contexts, the BSP and the downloader, and receives every notify callback. Most
	 * methods test it for null, but loadJSSDKInInternalBrowser, parseAdParams and the
	 * download-failure branch use it directly.
	 */
	private AdSdkContext host = null;

	/**
	 * Created the first time YuMeJSToNL_NotifyAdParams sees prefetch mode, and set to null by
	 * YuMeJSSDK_ForceStop. While it is null, the download and asset callbacks from the page do
	 * nothing, and the status getters return NONE or 0.
	 */
	private YuMeJSSDKAssetHandlerInterfaceImpl assetHandler = null;

	/**
	 * Stored by YuMeJSSDKHandler_GetJSSDKResources. It is later read for the versions saved after
	 * download, the script tags added to the page, and js_sdk_version in the custom params.
	 */
	private JSSdkConfig jsSdkConfig = null;

	/**
	 * Holds the downloads that are still pending. addResource creates it when first needed, and
	 * clearResources drops it after all downloads succeed or any one fails.
	 */
	private List<ResourceInfo> resourceInfos = null;

	/**
	 * Holds the last availability that the page reported. It starts false and changes only when
	 * YuMeJSToNL_SetAdAvailabilityStatus receives "true" or "false".
	 */
	private boolean adAvailable = false;

	/**
	 * Package-visible. It is created once in loadJSSDKInInternalBrowser and reused for later
	 * loads. ForceStop sets it to null inside a UI-thread task, so it can stay non-null until that
	 * task runs.
	 */
	YuMeWebViewHandler webViewHandler = null;
	/**
	 * Its handler is given to the web view when the web view is built. It is created and dropped
	 * together with webViewHandler.
	 */
	private YuMeWebPlayer webPlayer = null;
	/**
	 * Every forwarding call goes through this bridge. It is bound to the web view that existed
	 * when it was built, and it is set to null on page-load failure and on force stop.
	 */
	private YuMeJSSDKBridgeHandler bridgeHandler = null;

	/**
	 * Constructor
	 */
	public YuMeJSSDKHandlerInterfaceImpl(AdSdkContext host) {

		logger = Logger.getInstance();
		// host may be null here; the methods that check it log an error or return defaults instead
		// of calling into it.
		this.host = host;
	}

	/**
	 * getAssetHandler
	 * @return YuMeJSSDKAssetHandlerInterfaceImpl object
	 */
	public YuMeJSSDKAssetHandlerInterfaceImpl getAssetHandler() {
		// Returns null until prefetch mode has been reported through YuMeJSToNL_NotifyAdParams,
		// and again after force stop.
		return assetHandler;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_InitSDK(com.calrefen.android.sdk.YuMeAdParams)
	 */
	@Override
	public boolean YuMeJSSDKHandler_InitSDK(YuMeAdParams yumeAdParams)
			throws YuMeJSSDKHandlerException {
		// The bridge receives one JSON string with an "ad_params" object and a
		// "native2js_custom_params" object. If building it fails, null is passed on as it is. The
		// method returns false only when the bridge throws.
		try {
			String jsSdkParams = createJSSdkParams(yumeAdParams);
			bridgeHandler.YuMeJSSDK_Init(jsSdkParams);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_ModifyAdParams(com.calrefen.android.sdk.YuMeAdParams)
	 */
	@Override
	public boolean YuMeJSSDKHandler_ModifyAdParams(
			YuMeAdParams updatedYumeParams)
			throws YuMeJSSDKHandlerException {
		try {
			// Uses the same JSON layout as init, so the page receives a full parameter set, not
			// only the changed fields.
			String jsSdkParams = createJSSdkParams(updatedYumeParams);
			bridgeHandler.YuMeJSSDK_ModifyAdParams(jsSdkParams);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_DeInitSDK()
	 */
	@Override
	public boolean YuMeJSSDKHandler_DeInitSDK()
	throws YuMeJSSDKHandlerException {
		try {
			// Only a bridge exception yields false; the outcome of the de-init itself comes back
			// later as the "deinit" operation status.
			bridgeHandler.YuMeJSSDK_DeInit();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_ShowAd(java.lang.String, com.calrefen.android.sdk.YuMeAdParams)
	 */
	@Override
	public boolean YuMeJSSDKHandler_ShowAd(String adBlockPlayerName, YuMeAdParams yumeAdParams)
			throws YuMeJSSDKHandlerException {
		try {

			// A new JSONFramer is built for each call, so the request reflects the host's state at
			// call time.
			JSONFramer jsonFramer = new JSONFramer(host);
			// Caching counts as initiated only in PREFETCH_MODE; streaming and NONE both send
			// false.
			boolean cachingInitiated = (yumeAdParams.eSdkUsageMode == YuMeSdkUsageMode.PREFETCH_MODE);
			JSONObject json = jsonFramer.buildRequest(yumeAdParams.eAdBlockType, cachingInitiated);

			String jsonStr = null;
			// A null request object is sent to the bridge as a null string rather than "null".
			if (json != null)
				jsonStr = json.toString();

			// A null player name becomes "" so the bridge always receives a string.
			if (adBlockPlayerName == null)
				adBlockPlayerName = "";

			bridgeHandler.YuMeJSSDK_ShowAd(adBlockPlayerName, jsonStr);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_StopAd()
	 */
	@Override
	public boolean YuMeJSSDKHandler_StopAd()
			throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_StopAd();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_SetControlBarToggle(boolean)
	 */
	@Override
	public boolean YuMeJSSDKHandler_SetControlBarToggle(boolean cbToggle)
			throws YuMeJSSDKHandlerException {
		try {
			// The bridge takes booleans as the strings "true" and "false"; the auto-prefetch and
			// cache setters below use the same form.
			String toggle = (cbToggle) ? "true" : "false";
			bridgeHandler.YuMeJSSDK_SetControlBarToggle(toggle);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_HandleEvent(com.calrefen.android.sdk.YuMeEventType)
	 */
	@Override
	public boolean YuMeJSSDKHandler_HandleEvent(YuMeEventType eventType)
			throws YuMeJSSDKHandlerException {
		try {
			// The event is sent by its enum text, via toString.
			bridgeHandler.YuMeJSSDK_HandleEvent(eventType.toString());
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Receives the result for one JS SDK resource URL. A success marks that resource; the last
	 * success finishes setup. Any failure cancels the whole set.
	 */
	@Override
	public void YuMeJSSDKHandler_HandleJSSdkAssetDownloadResponse(
			String url, boolean success) {

		if (success) {
			// JS SDK Resource Fetching Successful.
			// Mark the fetched resource as downloaded.
			for (int i=0; i<resourceInfos.size(); i++) {
				ResourceInfo resourceInfo = resourceInfos.get(i);
				if (url.equalsIgnoreCase(resourceInfo.url)) {
					logger.info("JS SDK Resource Fetched: " + StringUtils.normalize(url));
					resourceInfo.downloaded = true;
					break;
				}
			}

			// Check if all the JS SDK Resources are fetched.
			boolean areAllDownloadsCompleted = allResourcesFetched();
			if (areAllDownloadsCompleted) {
				logger.info("Setting JS SDK Version In Preferences..");
				// The versions are saved only after every file is present, so an interrupted
				// download makes the next run fetch everything again.
				String mainPageVersionStr = jsSdkConfig.mainPageVersion;
				String sdkVersionStr = jsSdkConfig.sdkVersion;

				if (host != null) {
					Context activityContext = host.getAppContext();
					if(activityContext != null)
					{
						// The file name and keys here must match the ones read in
						// YuMeJSSDKHandler_GetJSSDKResources, or saved files are never reused.
						// commit writes synchronously before the page load starts.
						SharedPreferences prefJSSdkRes = activityContext.getSharedPreferences("YuMeJSSDKPreferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefJSSdkRes.edit();
						editor.putString("mainPageVersion", mainPageVersionStr);
						editor.putString("sdkVersion", sdkVersionStr);
						editor.commit();
					}
				}

				// Clear the Resources List.
				clearResources();

				// Now, Load the JS SDK Main Page in Internal Browser.
				loadJSSDKInInternalBrowser();

				logger.info("All JS SDK Resources Fetched, Attempting to load JS SDK in Internal Browser...");
			}

		} else {
			// JS SDK Resource Fetch Failure. Abort the pending downloads.
			host.getJSSdkDownloader().abortDownloads();

			// JS SDK Resource Fetching Failed.
			// Clear the Resources List.
			clearResources();

			// Change JS SDK Status
			host.notifyInitStatus(false, "JS SDK Resources Fetching Failed, Abort Downloads...");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetJSSDKResources(com.calrefen.android.sdk.JSSdkConfig)
	 */
	@Override
	public boolean YuMeJSSDKHandler_GetJSSDKResources(
			JSSdkConfig jsSdkConfig)
			throws YuMeJSSDKHandlerException {

		// Stays false when the config is null, when clearing old files fails, or when a download
		// cannot be started. It becomes true once downloads are started or a stored page load is
		// attempted; a later load failure is reported through notifyInitStatus instead.
		boolean bInitiateJSSdkFetch = false;

		if (jsSdkConfig != null) {
			this.jsSdkConfig = jsSdkConfig;

			// Get JS SDK Versions
			String mainPageVersionStr = this.jsSdkConfig.mainPageVersion;
			String sdkVersionStr = this.jsSdkConfig.sdkVersion;
			boolean jsSdkVersionMatches = false;

			// Check if Preferences file exists
			SharedPreferences prefJSSdkRes = null;
			if (host != null) {
				Context activityContext = host.getAppContext();
				if(activityContext != null)
				{
					prefJSSdkRes = activityContext.getSharedPreferences("YuMeJSSDKPreferences", Context.MODE_PRIVATE);
					// Both keys must be present; if either is missing, the preferences are treated
					// as absent and everything is downloaded.
					if(!(prefJSSdkRes.contains("mainPageVersion") && prefJSSdkRes.contains("sdkVersion")))
					{
						// Preferences not found!
						prefJSSdkRes = null;
					}
				}
			}

			if (prefJSSdkRes != null) {
				String mainPageVersionStr_pref = prefJSSdkRes.getString("mainPageVersion", "");
				String sdkVersionStr_pref = prefJSSdkRes.getString("sdkVersion", "");

				// Check if JS SDK Version Matches Preferences Data
				if ((mainPageVersionStr_pref.equalsIgnoreCase(mainPageVersionStr)) && 
						(sdkVersionStr_pref.equalsIgnoreCase(sdkVersionStr)))
				{
					jsSdkVersionMatches = true;
					logger.info("JS SDK Version In Preferences Match..");
				}
			}

			if (jsSdkVersionMatches == false) {

				/* JS SDK Version Not Matching In Preferences.
				 * Fetch All JS SDK Resources.
				 */
				try {
					/*
					 * Clear all the old JS resources from the path.
					 */
					host.getBSP().YuMeBSP_ClearJSSdkFiles();
				} catch (YuMeBSPException e) {
					e.printStackTrace();
					host.notifyInitStatus(false, "JS SDK Resources Clear Failed...");
					return bInitiateJSSdkFetch;
				}

				// Parse JS Resources got from Server and prepare for downloads.
				// Create Resources List
				if(jsSdkConfig.pageFiles != null) {
					for (int i=0; i<this.jsSdkConfig.pageFiles.size(); i++) {
						addResource(this.jsSdkConfig.pageFiles.get(i));
					}
				}

				if(jsSdkConfig.resourceFiles != null) {
					for (int i=0; i<this.jsSdkConfig.resourceFiles.size(); i++) {
						addResource(this.jsSdkConfig.resourceFiles.get(i));
					}
				}

				if(jsSdkConfig.scriptFiles != null) {
					for (int i=0; i<this.jsSdkConfig.scriptFiles.size(); i++) {
						addResource(this.jsSdkConfig.scriptFiles.get(i));
					}
				}


				// Initiate JS SDK Resources Fetch.
				for (int i=0; i<resourceInfos.size(); i++) {
					try {
						host.getJSSdkDownloader().download(resourceInfos.get(i).url);
					} catch (YuMeBSPException e) {
						e.printStackTrace();
						host.getJSSdkDownloader().abortDownloads();
						// JS SDK Resource Fetching Failed.
						// Clear the Resources List.
						clearResources();

						// Notify JS SDK Load Failed to user
						host.notifyInitStatus(false, "JS SDK Resources Fetching Failed, Abort Downloads...");
						return bInitiateJSSdkFetch;
					}
				}

				bInitiateJSSdkFetch = true;

			} else {
				// JS SDK Version Matches Preferences, Load Main Page in Internal Browser.
				loadJSSDKInInternalBrowser();
				bInitiateJSSdkFetch = true;
			}
		}

		return bInitiateJSSdkFetch;
	}


	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_NotifyOperationStatus(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void YuMeJSSDKHandler_NotifyOperationStatus(String operation,
			String status, String description)
			throws YuMeJSSDKHandlerException {
		// Failures are only printed, since this method returns nothing.
		try {
			bridgeHandler.YuMeJSSDK_NotifyOperationStatus(operation,
					status, description);
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_IsAdAvailable()
	 */
	@Override
	public boolean YuMeJSSDKHandler_IsAdAvailable()
			throws YuMeJSSDKHandlerException {
		try {
			// The bridge call is made, but the result returned is the cached flag, which only
			// YuMeJSToNL_SetAdAvailabilityStatus updates. A caller may therefore see the value
			// from an earlier report.
			bridgeHandler.YuMeJSSDK_IsAdAvailable();
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
		}
		return adAvailable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_InitAd(java.lang.String, com.calrefen.android.sdk.YuMeAdParams)
	 */
	@Override
	public boolean YuMeJSSDKHandler_InitAd(String identifier,
			YuMeAdParams yumeAdParams) throws YuMeJSSDKHandlerException {
		try {
			// Builds the same request JSON as ShowAd, and adds whether both temporary and
			// persistent storage paths are available.
			JSONFramer jsonFramer = new JSONFramer(host);
			boolean cachingInitiated = (yumeAdParams.eSdkUsageMode == YuMeSdkUsageMode.PREFETCH_MODE);
			JSONObject json = jsonFramer.buildRequest(yumeAdParams.eAdBlockType, cachingInitiated);

			String jsonStr = null;
			if (json != null)
				jsonStr = json.toString();

			// Sent as the string "true" or "false", following the bridge's boolean form.
			String storageAvailable = (hasStoragePaths()) ? "true" : "false";

			// A null identifier is sent as "" so the bridge always gets a string.
			if (identifier == null)
				identifier = "";

			bridgeHandler.YuMeJSSDK_InitAd(identifier, jsonStr, storageAvailable);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_SetAutoPrefetchEnabled(boolean)
	 */
	@Override
	public boolean YuMeJSSDKHandler_SetAutoPrefetchEnabled(boolean enabled)
			throws YuMeJSSDKHandlerException {
		try {
			String enabledStr = (enabled) ? "true" : "false";
			bridgeHandler.YuMeJSSDK_SetAutoPrefetchEnabled(enabledStr);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_SetCacheEnabled(boolean)
	 */
	@Override
	public boolean YuMeJSSDKHandler_SetCacheEnabled(boolean enabled)
			throws YuMeJSSDKHandlerException {
		try {
			String enabledStr = (enabled) ? "true" : "false";
			bridgeHandler.YuMeJSSDK_SetCacheEnabled(enabledStr);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_ClearCache()
	 */
	@Override
	public boolean YuMeJSSDKHandler_ClearCache()
			throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_ClearCache();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_PauseDownload()
	 */
	@Override
	public boolean YuMeJSSDKHandler_PauseDownload()
			throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_PauseDownload();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_ResumeDownload()
	 */
	@Override
	public boolean YuMeJSSDKHandler_ResumeDownload()
			throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_ResumeDownload();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_AbortDownload()
	 */
	@Override
	public boolean YuMeJSSDKHandler_AbortDownload()
			throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_AbortDownload();
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetDownloadStatus()
	 */
	@Override
	public YuMeDownloadStatus YuMeJSSDKHandler_GetDownloadStatus()
			throws YuMeJSSDKHandlerException {
		// Reports NONE when there is no asset handler. Otherwise it reports the value last stored
		// by YuMeJSToNL_SetDownloadStatus.
		return (assetHandler != null) ? assetHandler.downloadStatus : YuMeDownloadStatus.NONE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetDownloadPercentage()
	 */
	@Override
	public float YuMeJSSDKHandler_GetDownloadPercentage()
			throws YuMeJSSDKHandlerException {
		// Reports 0 when there is no asset handler; otherwise the percentage comes from the asset
		// handler.
		return (assetHandler != null) ? assetHandler.getDownloadedPercentage() : 0.0f;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetAssetsComplete(java.lang.String)
	 */
	@Override
	public boolean YuMeJSSDKHandler_GetAssetsComplete(String assetsInfo)
	throws YuMeJSSDKHandlerException {
		// This method and the three after it pass asset results to the page unchanged, as text.
		// They return false only when the bridge throws.
		try {
			bridgeHandler.YuMeJSSDK_GetAssetsComplete(assetsInfo);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetAssetsSizeComplete(java.lang.String)
	 */
	@Override
	public boolean YuMeJSSDKHandler_GetAssetsSizeComplete(String assetsSizeInfo)
	throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_GetAssetsSizeComplete(assetsSizeInfo);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetAssetFailed(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean YuMeJSSDKHandler_GetAssetFailed(String id, String description)
	throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_GetAssetFailed(id, description);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_GetAssetSizeFailed(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean YuMeJSSDKHandler_GetAssetSizeFailed(String id,
			String description) throws YuMeJSSDKHandlerException {
		try {
			bridgeHandler.YuMeJSSDK_GetAssetSizeFailed(id, description);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.calrefen.android.sdk.YuMeJSSDKHandlerInterface#YuMeJSSDKHandler_CheckSpaceAvailabilityComplete(java.lang.String)
	 */
	@Override
	public boolean YuMeJSSDKHandler_CheckSpaceAvailabilityComplete(
			String spaceAvailabilityInfo) throws YuMeJSSDKHandlerException {
		try {
			// Passes the space check result to the page unchanged.
			bridgeHandler.YuMeJSSDK_CheckSpaceAvailabilityComplete(spaceAvailabilityInfo);
			return true;
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stop and Clean-up Operations
	 */
	public void YuMeJSSDK_ForceStop() {
		// The config is dropped, so a later start must supply a new one through
		// YuMeJSSDKHandler_GetJSSDKResources.
		jsSdkConfig = null;

		// Stop and clean JS SDK Web Page.
		if ((host != null) && (webViewHandler != null)) {
			logger.debug("Clearing WebView");
			Context activityContext = host.getActivityContext();
			if (activityContext != null) {
				((Activity) activityContext).runOnUiThread(new Runnable() {
					public void run() {
						webViewHandler.clearWebPage();
						webViewHandler = null;
					}
				});
			}
		}
		// The player, the bridge and the asset handler are dropped at once, before the UI task
		// runs. From here on, forwarding calls have no bridge.
		webPlayer = null;
		bridgeHandler = null;
		// Stop and Clean Asset Handler.
		assetHandler = null;
	}


	/*
	 ***** JS2NL Operations *****
	 */

	public void YuMeJSToNL_JSSDKPageLoaded() {

		// Called when the page reports that it has loaded; the host is told only if it exists.
		logger.debug("YuMeJSToNL_JSSDKPageLoaded Invoked");

		if (host == null)
			logger.error("YuMe SDK Not Initialized");
		else {
			// Notify JS SDK Loaded to user
			host.onJSSdkPageLoaded();
		}
	}

	/**
	 * Maps an operation name to the matching host notify method. Success means status equals
	 * "success", ignoring case; any other status means failure. For example, ("show_ad",
	 * "SUCCESS", "") calls notifyShowAdStatus(true, ""). An unknown operation name is ignored.
	 */
	public void YuMeJSToNL_NotifyOperationStatus(
			String operation, String status, String description) {

		logger.debug("YuMeJSToNL_NotifyOperationStatus invoked: " +
				operation + ", " + status + ", " + description
		);

		if (host == null)
			logger.error("YuMe SDK Not Initialized");
		else {
			boolean success = false;
			if (status.equalsIgnoreCase("success"))
				success = true;

			if (operation.equalsIgnoreCase("init"))
				host.notifyInitStatus(success, description);
			else if (operation.equalsIgnoreCase("deinit"))
				host.notifyDeInitStatus(success, description);
			else if (operation.equalsIgnoreCase("modify_params"))
				host.notifyModifyAdParamsStatus(success, description);
			else if (operation.equalsIgnoreCase("set_cb_toggle"))
				host.notifyControlBarToggleStatus(success, description);
			else if (operation.equalsIgnoreCase("show_ad"))
				host.notifyShowAdStatus(success, description);
			else if (operation.equalsIgnoreCase("stop_ad"))
				host.notifyStopAdStatus(success, description);
			else if (operation.equalsIgnoreCase("handle_event"))
				host.notifyHandleEventStatus(success, description);
			else if (operation.equalsIgnoreCase("is_ad_available"))
				host.notifyAdAvailabilityStatus(success, description);
			else if (operation.equalsIgnoreCase("init_ad"))
				host.notifyInitAdStatus(success, description);
			else if (operation.equalsIgnoreCase("set_cache_enabled"))
				host.notifyCacheEnabledStatus(success, description);
			else if (operation.equalsIgnoreCase("set_auto_prefetch"))
				host.notifyAutoPrefetchStatus(success, description);
			else if (operation.equalsIgnoreCase("clear_cache"))
				host.notifyClearCacheStatus(success, description);
			else if (operation.equalsIgnoreCase("pause_downloads"))
				host.notifyPauseDownloadsStatus(success, description);
			else if (operation.equalsIgnoreCase("resume_downloads"))
				host.notifyResumeDownloadsStatus(success, description);
			else if (operation.equalsIgnoreCase("abort_downloads"))
				host.notifyAbortDownloadsStatus(success, description);
		}
	}

	/**
	 * Turns the page's slot, event and status strings into enums and sends them to the host
	 * together. For example, ("midroll", "ad_completed", "playback_success") becomes MIDROLL,
	 * AD_COMPLETED, PLAYBACK_SUCCESS. An empty or unknown string becomes NONE.
	 */
	public void YuMeJSToNL_NotifyEvent(String adBlockPlayerName, 
			String adEvent, String adStatus) {

		logger.debug("YuMeJSToNL_NotifyEvent invoked: " +
				adBlockPlayerName + ", " + adEvent + ", " +	adStatus
		);

		if (host == null)
			logger.error("YuMe SDK Not Initialized");
		else {
			YuMeAdBlockType adBlockType = parseAdBlockType(adBlockPlayerName);

			// Each comparison ignores case, and the first match wins.
			YuMeAdEvent eAdEvent = YuMeAdEvent.NONE;
			if (StringUtils.isNotEmpty(adEvent)) {
				if (adEvent.equalsIgnoreCase("init_success"))
					eAdEvent = YuMeAdEvent.INIT_SUCCESS;
				else if (adEvent.equalsIgnoreCase("init_failed"))
					eAdEvent = YuMeAdEvent.INIT_FAILED;
				else if (adEvent.equalsIgnoreCase("ad_ready_to_play"))
					eAdEvent = YuMeAdEvent.AD_READY_TO_PLAY;
				else if (adEvent.equalsIgnoreCase("ad_not_ready"))
					eAdEvent = YuMeAdEvent.AD_NOT_READY;
				else if (adEvent.equalsIgnoreCase("ad_playing"))
					eAdEvent = YuMeAdEvent.AD_PLAYING;
				else if (adEvent.equalsIgnoreCase("ad_completed"))
					eAdEvent = YuMeAdEvent.AD_COMPLETED;
				else if (adEvent.equalsIgnoreCase("ad_clicked"))
					eAdEvent = YuMeAdEvent.AD_CLICKED;
				else if (adEvent.equalsIgnoreCase("ad_stopped"))
					eAdEvent = YuMeAdEvent.AD_STOPPED;
			}

			YuMeAdStatus eAdStatus = YuMeAdStatus.NONE;
			if (StringUtils.isNotEmpty(adStatus)) {
				if (adStatus.equalsIgnoreCase("request_failed"))
					eAdStatus = YuMeAdStatus.REQUEST_FAILED;
				else if (adStatus.equalsIgnoreCase("request_timed_out"))
					eAdStatus = YuMeAdStatus.REQUEST_TIMED_OUT;
				else if (adStatus.equalsIgnoreCase("playback_success"))
					eAdStatus = YuMeAdStatus.PLAYBACK_SUCCESS;
				else if (adStatus.equalsIgnoreCase("playback_timed_out"))
					eAdStatus = YuMeAdStatus.PLAYBACK_TIMED_OUT;
				else if (adStatus.equalsIgnoreCase("playback_failed"))
					eAdStatus = YuMeAdStatus.PLAYBACK_FAILED;
				else if (adStatus.equalsIgnoreCase("playback_interrupted"))
					eAdStatus = YuMeAdStatus.PLAYBACK_INTERRUPTED;
				else if (adStatus.equalsIgnoreCase("cached_ad_expired"))
					eAdStatus = YuMeAdStatus.CACHED_AD_EXPIRED;
				else if (adStatus.equalsIgnoreCase("empty_ad_in_cache"))
					eAdStatus = YuMeAdStatus.EMPTY_AD_IN_CACHE;
				else if (adStatus.equalsIgnoreCase("caching_in_progress"))
					eAdStatus = YuMeAdStatus.CACHING_IN_PROGRESS;
				else if (adStatus.equalsIgnoreCase("caching_failed"))
					eAdStatus = YuMeAdStatus.CACHING_FAILED;
			}

			// The host is notified even when all three values are NONE.
			host.notifyAdEvent(adBlockType, eAdEvent, eAdStatus);
		}
	}

	/**
	 * Applies the page's ad parameters to the host. The asset handler is created on the first
	 * report of prefetch mode. A later switch back to streaming does not remove it.
	 */
	public void YuMeJSToNL_NotifyAdParams(String yumeAPIParams) {

		logger.debug("YuMeJSToNL_NotifyAdParams Invoked: " + yumeAPIParams);

		if (host == null)
			logger.error("YuMe SDK Not Initialized");
		else {
			// parseAdParams changes the host's own params object in place and returns it, so
			// updateAdParams receives that same object.
			YuMeAdParams adParams = parseAdParams(yumeAPIParams);
			if (adParams != null) {
				host.updateAdParams(adParams);

				// eSdkUsageMode is compared with equals, so it must not be null here;
				// parseAdParams always assigns it when the "ad_params" object is read.
				if (adParams.eSdkUsageMode.equals(YuMeSdkUsageMode.PREFETCH_MODE)) {
					if (assetHandler == null) {
						assetHandler = new YuMeJSSDKAssetHandlerInterfaceImpl(host, this);
					}
				}
			}
		}
	}

	public void YuMeJSToNL_InitiatePrefetch() {

		logger.debug("YuMeJSToNL_InitiatePrefetch Invoked");

		if (host != null)
		{
			try {
				// Prefetch errors are only printed; the page gets no reply from this method.
				host.initiatePrefetch();
			} catch (YuMeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method and the three after it pass download control to the asset handler. They do
	 * nothing in streaming mode, before any prefetch report, and after force stop.
	 */
	public void YuMeJSToNL_ClearCache() {
		logger.debug("YuMeJSToNL_ClearCache Invoked");

		if (assetHandler != null)
			assetHandler.clearCache();
	}

	public void YuMeJSToNL_PauseDownload() {

		logger.debug("YuMeJSToNL_PauseDownload Invoked");

		if (assetHandler != null)
			assetHandler.pauseDownloads();
	}

	public void YuMeJSToNL_ResumeDownload() {

		logger.debug("YuMeJSToNL_ResumeDownload Invoked");

		if (assetHandler != null)
			assetHandler.resumeDownloads();
	}

	public void YuMeJSToNL_AbortDownload() {

		logger.debug("YuMeJSToNL_AbortDownload Invoked");

		if (assetHandler != null)
			assetHandler.abortDownloads();
	}

	/**
	 * Only "true" or "false", ignoring case, changes the flag. Any other non-empty text leaves it
	 * as it was but still logs it. An empty or null status is ignored.
	 */
	public void YuMeJSToNL_SetAdAvailabilityStatus(String status) {

		logger.debug("YuMeJSToNL_SetAdAvailabilityStatus Invoked: " + status);

		if (StringUtils.isNotEmpty(status)) {
			if (status.equalsIgnoreCase("true"))
				adAvailable = true;
			else if (status.equalsIgnoreCase("false"))
				adAvailable = false;

			logger.info("Setting AdAvailability Status : " + adAvailable);
		}
	}

	/**
	 * Unlike ad availability, an empty or unknown status resets the download status to NONE
	 * instead of keeping the old value.
	 */
	public void YuMeJSToNL_SetDownloadStatus(String status) {

		logger.debug("YuMeJSToNL_SetDownloadStatus Invoked: " + status);

		if (assetHandler != null) {
			YuMeDownloadStatus dwldStatus = YuMeDownloadStatus.NONE;

			if (StringUtils.isNotEmpty(status)) {
				if (status.equalsIgnoreCase("downloads_in_progress"))
					dwldStatus = YuMeDownloadStatus.DOWNLOADS_IN_PROGRESS;
				else if (status.equalsIgnoreCase("downloads_not_in_progress"))
					dwldStatus = YuMeDownloadStatus.DOWNLOADS_NOT_IN_PROGRESS;
				else if (status.equalsIgnoreCase("downloads_paused"))
					dwldStatus = YuMeDownloadStatus.DOWNLOADS_PAUSED;
			}

			assetHandler.downloadStatus = dwldStatus;
			logger.info("Setting Download Status to: " + assetHandler.downloadStatus.toString().toUpperCase());
		}
	}

	/**
	 * "portrait" and "landscape", ignoring case, lock the activity. Any other text requests
	 * SCREEN_ORIENTATION_UNSPECIFIED, which leaves the choice to the system.
	 */
	public void YuMeJSToNL_SetAdOrientation(String orientationStr) {

		logger.debug("YuMeJSToNL_SetAdOrientation Invoked: " + orientationStr);

		if (host != null) {
			Context activityContext = host.getActivityContext();
			if (activityContext != null) {
				Activity activity = (Activity) activityContext;
				if (activity != null) {
					int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

					if (orientationStr.equalsIgnoreCase("portrait"))
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					else if (orientationStr.equalsIgnoreCase("landscape"))
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

					activity.setRequestedOrientation(orientation);
				}
			}
		}
	}

	/**
	 * Boolean.parseBoolean yields true only for "true", ignoring case. null and any other text
	 * yield false.
	 */
	public void YuMeJSToNL_SetAllDownloadsCompleted(String status) {

		logger.debug("YuMeJSToNL_SetAllDownloadsCompleted Invoked: " + status);

		if (assetHandler != null) {
			assetHandler.allDownloadsCompleted = Boolean.parseBoolean(status);
			logger.info("***** Setting All Downloads Completed to: " +
					String.valueOf(assetHandler.allDownloadsCompleted) + " *****");
		}
	}

	public void YuMeJSToNL_GetAssets(String getAssetsInfo) {

		logger.debug("YuMeJSToNL_GetAssets Invoked");

		if (assetHandler != null) {
			assetHandler.getAssets(getAssetsInfo);
		}
	}

	public void YuMeJSToNL_GetAssetsSize(String getAssetsSizeInfo) {

		logger.debug("YuMeJSToNL_GetAssetsSize Invoked");

		if (assetHandler != null) {
			assetHandler.getAssetsSize(getAssetsSizeInfo);
		}
	}

	/**
	 * Both exception types are only printed, so the page gets no reply from this method.
	 */
	public void YuMeJSToNL_CheckSpaceAvailability(String spaceAvailabilityInfo) {

		logger.debug("YuMeJSToNL_CheckSpaceAvailability Invoked: " + spaceAvailabilityInfo);

		if (assetHandler != null) {
			try {
				assetHandler.checkSpaceAvailability(spaceAvailabilityInfo);
			} catch (YuMeJSSDKAssetHandlerException e) {
				e.printStackTrace();
			} catch (YuMeJSSDKHandlerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the ad request from the host's current params, adds the query string the app
	 * supplies, and returns the page's context data unchanged. A null query string is sent as "".
	 */
	public void YuMeJSToNL_GetUpdatedReqInfoWithCntxtData(
			String contextData) {

		logger.debug("YuMeJSToNL_GetUpdatedReqInfoWithCntxtData Invoked: " + contextData);

		try {
			if (host != null) {
				YuMeAdParams yumeAdParams = host.getAdParams();
				String updatedQSParams = host.getAppInterface().YuMeApp_GetUpdatedQSParams();

				JSONFramer jsonFramer = new JSONFramer(host);
				boolean cachingInitiated = (yumeAdParams.eSdkUsageMode == YuMeSdkUsageMode.PREFETCH_MODE);
				JSONObject json = jsonFramer.buildRequest(yumeAdParams.eAdBlockType, cachingInitiated);

				String jsonStr = null;
				if (json != null)
					jsonStr = json.toString();

				if (updatedQSParams == null)
					updatedQSParams = "";

				bridgeHandler.YuMeJSSDK_SetUpdatedReqInfoWithCntxtData(
						updatedQSParams, jsonStr, contextData);
			}
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
		}

	}


	/*
	 **************** JS SDK Utility Methods Start ****************
	 */

	private boolean hasStoragePaths() {

		// Both the temporary and the persistent path must be non-null. A missing host or BSP, or
		// an exception from the BSP, counts as no storage.
		if ((host != null) && (host.bsp != null))
		{
			try {
				if ((host.bsp.YuMeBSP_GetTempStoragePath() != null) &&
						(host.bsp.YuMeBSP_GetPersistentStoragePath() != null))
					return true;
				else
					return false;
			} catch (YuMeBSPException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Adds a resource whose URL is built from the JS SDK base URL and the given path.
	 * @param resourceStr
	 */
	private void addResource(String resourceStr) {

		// The list is created when first needed, and is null again after clearResources.
		if (resourceInfos == null)
			resourceInfos = new ArrayList<ResourceInfo>();

		ResourceInfo resource = new ResourceInfo(this);

		String resourceURLStr = null;
		if (host != null) {
			Uri.Builder uriBuilder = Uri.parse(host.jsSdkBaseUrl).buildUpon();
			uriBuilder.appendPath(resourceStr);
			resourceURLStr = uriBuilder.build().toString();
		}

		resource.url = resourceURLStr;
		logger.debug("JS SDK Resource URL: " + resource.url);

		// Without a host the URL stays null and the resource is not queued, so it is never
		// downloaded or awaited.
		if (resource.url != null)
			resourceInfos.add(resource);
	}

	/**
	 * Clear the resources list.
	 */
	private void clearResources() {

		// The field is set to null after the loop, so the next addResource starts a new list.
		if (resourceInfos != null) {

			for (int i=0; i<resourceInfos.size(); i++) {
				resourceInfos.remove(i);
			}

			resourceInfos = null;
		}
	}

	/**
	 * Check if all the JS SDK Resources are fetched.
	 * @return boolean
	 */
	private boolean allResourcesFetched() {

		// Returns false at the first entry not yet downloaded. An empty list returns true.
		for (int i=0; i<resourceInfos.size(); i++) {
			ResourceInfo resourceInfo = resourceInfos.get(i);
			if (resourceInfo.downloaded == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes a copy of index.html with the script files added before the body end tag.
	 * @return file URL of the modified page, or null on failure
	 */
	private String createModifiedPagePath() {

		String modifiedPagePath = null;

		try {
			if (host != null) {
				String storagePath = host.getBSP().YuMeBSP_GetPersistentJSSdkStoragePath();
				String pagePath = storagePath + "/index.html";
				String modifiedFilePath = storagePath + "/modified.html";

				logger.debug("JSSDK Resource Modified Page: " + modifiedFilePath);

				// Both files are closed on every path, also when an exception ends the copy.
				try (BufferedReader br = new BufferedReader(new FileReader(pagePath));
						PrintWriter out = new PrintWriter(new File(modifiedFilePath))) {
					String line;
					while ((line = br.readLine()) != null) {

						// The line must equal "</body>" exactly, with no spaces or other tags.
						// With script files a.js and b.js, that line becomes two lines, each one
						// script tag followed by </body>. A page with no such line gets no script
						// tags.
						if ("</body>".equals(line)) {

							if (jsSdkConfig.scriptFiles != null) {
								for (int i=0; i<jsSdkConfig.scriptFiles.size(); i++) {
									Uri.Builder uriBuilder =
										Uri.parse("file://" + storagePath).buildUpon();
									uriBuilder.appendPath(jsSdkConfig.scriptFiles.get(i));
									out.println("<script type=\"text/javascript\" src=" + 
											uriBuilder.build().toString() + "></script> </body>");
								}
							}

						} else {
							out.println(line);
						}
					}
					out.flush();
				}

			} else {
				logger.error("YuMe SDK Not Initialized");
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			// Any failure while reading or writing ends here with null. loadJSSDKInInternalBrowser
			// treats null as a failed page load.
			return null;
		}

		// This step runs only when the page above was written. It is null when host is null or
		// the storage path lookup throws.
		try {
			if (host == null)
				logger.error("YuMe SDK Not Initialized");
			else {
				// The storage path is requested from the BSP again to build the URL that is
				// returned.
				Uri.Builder uriBuilder =
					Uri.parse("file://" + host.getBSP().YuMeBSP_GetPersistentJSSdkStoragePath()).buildUpon();
				uriBuilder.appendPath("modified.html");
				modifiedPagePath = uriBuilder.build().toString();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			modifiedPagePath = null;
		}


		return modifiedPagePath;
	}

	/**
	 * Load JS SDK in an Internal Browser.
	 */
	@SuppressWarnings("deprecation")
	private void loadJSSDKInInternalBrowser() {

		// host is used here without a null check. A null activity context only logs an error;
		// nothing is created and no status is sent.
		Context activityContext = host.getActivityContext();
		if (activityContext == null) {
			logger.error("loadJSSDKInInternalBrowser(): Invalid Activity Context.");
		} else {
			// The host is prepared before the web view is created or the page is loaded.
			host.prepareForJSSdkLoad();

			// The web view and player are built once. Later calls, such as after an update, reuse
			// them until a failure or force stop clears them.
			if (webViewHandler == null) {
				webViewHandler = new YuMeWebViewHandler(activityContext);

				webPlayer = new YuMeWebPlayer();
				RelativeLayout.LayoutParams wlp =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);

				webViewHandler.setLayoutParams(wlp);
				webViewHandler.setHandler(webPlayer.handler);
			}

			if (bridgeHandler == null) {
				// The bridge is bound to the current web view handler and to this object. It is
				// created only here.
				bridgeHandler = new YuMeJSSDKBridgeHandler(webViewHandler, this, host);
			}

			String modPagePath = createModifiedPagePath();
			// On failure the web view, player and bridge are all dropped, so the next attempt
			// builds them again. Pending downloads are aborted and init is reported as failed.
			if (modPagePath != null) {
				webViewHandler.loadMainPage(modPagePath, bridgeHandler);
			} else {
				webViewHandler = null;
				webPlayer = null;
				bridgeHandler = null;

				host.getJSSdkDownloader().abortDownloads();
				// JS SDK Page Load Failed.
				// Change JS SDK Status
				host.notifyInitStatus(false, "JS SDK Page Load Failed...");
			}
		}
	}

	private YuMeAdParams parseAdParams(final String yumeAPIParams) {
		// Returns the host's own params object, not a copy, with fields overwritten from the
		// page's JSON.
		YuMeAdParams adParams = host.getAdParams();

		try {
			final JSONObject jobj = new JSONObject(yumeAPIParams);
			// Every get call throws JSONException on a missing or mistyped key. The catch below
			// stops there, so fields assigned before that key keep their new values and later
			// fields keep their old ones.
			final JSONObject jobjAdParams = jobj.getJSONObject("ad_params");

			if (jobjAdParams != null) {

				// An empty or unknown mode sets NONE, not the previous mode.
				YuMeSdkUsageMode eSdkUsageMode = YuMeSdkUsageMode.NONE;
				String usageModeStr = jobjAdParams.getString("sdk_usage_mode");
				if (StringUtils.isNotEmpty(usageModeStr)) {
					if (usageModeStr.equalsIgnoreCase("streaming"))
						eSdkUsageMode = YuMeSdkUsageMode.STREAMING_MODE;
					else if (usageModeStr.equalsIgnoreCase("prefetch"))
						eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
				}
				adParams.eSdkUsageMode = eSdkUsageMode;
				adParams.eAdBlockType = parseAdBlockType(jobjAdParams.getString("ad_slot"));
				adParams.videoTimeout = jobjAdParams.getInt("streaming_timeout_seconds");
				adParams.bSupportHighBitRate = jobjAdParams.getBoolean("support_high_bitrate");
				adParams.bSupportAutoNetworkDetect = jobjAdParams.getBoolean("auto_detect_network");

				JSONArray jsonArray = jobjAdParams.getJSONArray("supported_video_formats");
				if (jsonArray != null) {
					List<YuMeVideoAdFormat> videoAdFormatsPriorityList = new ArrayList<YuMeVideoAdFormat>();

					// Formats are added in array order; unknown names are skipped and duplicates
					// are kept. For example, ["mp4", "hls", "flv"] gives [VIDEO_MP4, VIDEO_HLS].
					for (int i=0; i<jsonArray.length(); i++) {
						if (jsonArray.getString(i).equalsIgnoreCase("hls"))
							videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_HLS);
						if (jsonArray.getString(i).equalsIgnoreCase("mp4"))
							videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_MP4);
						if (jsonArray.getString(i).equalsIgnoreCase("3gpp"))
							videoAdFormatsPriorityList.add(YuMeVideoAdFormat.VIDEO_3GPP);
					}

					adParams.videoAdFormatsPriorityList = videoAdFormatsPriorityList;
				}

				adParams.adServerUrl = jobjAdParams.getString("ad_server_url");
				adParams.domainId = jobjAdParams.getString("ad_domain");
				adParams.qsParams = jobjAdParams.getString("additional_params");
				adParams.adTimeout = jobjAdParams.getInt("request_timeout_seconds");
				adParams.bEnableCBToggle = jobjAdParams.getBoolean("enable_controlbar_toggle");

				// Only "auto_play" and "click_to_play", ignoring case, are recognized; anything
				// else sets NONE.
				YuMePlayType ePlayType = YuMePlayType.NONE;
				String playTypeStr = jobjAdParams.getString("play_type");
				if (StringUtils.isNotEmpty(playTypeStr)) {
					if (playTypeStr.equalsIgnoreCase("auto_play"))
						ePlayType = YuMePlayType.AUTO_PLAY;
					else if (playTypeStr.equalsIgnoreCase("click_to_play"))
						ePlayType = YuMePlayType.CLICK_TO_PLAY;
				}
				adParams.ePlayType = ePlayType;

				adParams.bOverrideOrientation = jobjAdParams.getBoolean("override_orientation");
				adParams.bEnableTTC = jobjAdParams.getBoolean("enable_tap_to_calendar");
				adParams.bEnableLocationSupport = jobjAdParams.getBoolean("enable_location_support");
				adParams.bEnableFileLogging = jobjAdParams.getBoolean("enable_file_logging");
				adParams.bEnableConsoleLogging = jobjAdParams.getBoolean("enable_console_logging");
				adParams.bAutoPlayStreamingAds = jobjAdParams.getBoolean("auto_play_streaming_ads");
				adParams.bEnableCaching = jobjAdParams.getBoolean("enable_caching");
				adParams.bEnableAutoPrefetch = jobjAdParams.getBoolean("enable_auto_prefetch");
				adParams.storageSize = jobjAdParams.getInt("storage_size_mb");

				// Only "external" and "internal", ignoring case, are recognized; anything else
				// sets NONE.
				YuMeStorageMode eStorageMode = YuMeStorageMode.NONE;
				String storageModeStr = jobjAdParams.getString("storage_mode");
				if (StringUtils.isNotEmpty(storageModeStr)) {
					if (storageModeStr.equalsIgnoreCase("external"))
						eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
					else if (storageModeStr.equalsIgnoreCase("internal"))
						eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;
				}
				adParams.eStorageMode = eStorageMode;

				// This repeats the assignment made above with the same key, so the value does not
				// change.
				adParams.bAutoPlayStreamingAds = jobjAdParams.getBoolean("auto_play_streaming_ads");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("JSON Exception Retrieve YuMe Ad Params JSON Object.");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("JSON Exception Retrieve YuMe Ad Params JSON Object.");
		}

		return adParams;
	}

	/**
	 * createJSSdkParams
	 * @param yumeAdParams
	 * @return JSON string, or null on failure
	 */
	private String createJSSdkParams(final YuMeAdParams yumeAdParams) {

		// If a part builder returns null, org.json's put with a null value removes that key, so
		// the JSON simply lacks that object.
		JSONObject jsSdkParamsJson = null;
		try {
			jsSdkParamsJson = new JSONObject();

			/* Add Ad Params JSON Object */
			JSONObject adPramsJson = createAdParamsJson(yumeAdParams);
			jsSdkParamsJson.put("ad_params", adPramsJson);

			JSONObject customParamsJson = createCustomParamsJson();
			jsSdkParamsJson.put("native2js_custom_params", customParamsJson);

		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("JSON Exception creating JS SDK Params JSON Object.");
			jsSdkParamsJson = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("JSON Exception creating JS SDK Params JSON Object.");
			jsSdkParamsJson = null;
		}

		logger.debug("Final JS SDK Params JSON body created :" + jsSdkParamsJson);

		// Null only when an exception was caught above; otherwise the compact JSON text.
		return (jsSdkParamsJson != null) ? jsSdkParamsJson.toString() : null;
	}

	/**
	 * Builds the ad params JSON object.
	 * @param yumeAdParams
	 */
	private JSONObject createAdParamsJson(final YuMeAdParams yumeAdParams) {

		// Produces the same keys that parseAdParams reads back, so the page can send the
		// parameters back in one form.
		JSONObject adParamsJson = null;
		try {
			adParamsJson = new JSONObject();
			// Enum values become the page's strings "streaming" and "prefetch"; any other mode
			// becomes "none".
			String jsSdkUsageModeStr = "none";
			YuMeSdkUsageMode sdkUsageMode = yumeAdParams.eSdkUsageMode;
			if (sdkUsageMode == YuMeSdkUsageMode.STREAMING_MODE)
				jsSdkUsageModeStr = "streaming";
			else if (sdkUsageMode == YuMeSdkUsageMode.PREFETCH_MODE)
				jsSdkUsageModeStr = "prefetch";
			adParamsJson.put("sdk_usage_mode", jsSdkUsageModeStr);
			// The enum object itself is stored, so the JSON text is whatever that enum's toString
			// returns. play_type and the video formats are stored the same way.
			adParamsJson.put("ad_slot", yumeAdParams.eAdBlockType);
			// The page always receives the log level "none".
			adParamsJson.put("log_level", "none");
			adParamsJson.put("streaming_timeout_seconds", yumeAdParams.videoTimeout);
			adParamsJson.put("support_high_bitrate", yumeAdParams.bSupportHighBitRate);
			adParamsJson.put("auto_detect_network", yumeAdParams.bSupportAutoNetworkDetect);

			JSONArray supportedVideoFormatsArray = new JSONArray();
			if (yumeAdParams.videoAdFormatsPriorityList != null) {
				for (int i=0; i<yumeAdParams.videoAdFormatsPriorityList.size(); i++) {
					supportedVideoFormatsArray.put(yumeAdParams.videoAdFormatsPriorityList.get(i));
				}
			}
			adParamsJson.put("supported_video_formats", supportedVideoFormatsArray);

			adParamsJson.put("ad_server_url", yumeAdParams.adServerUrl);
			adParamsJson.put("ad_domain", yumeAdParams.domainId);
			// A null query string is sent as "" so the key is always present.
			if (yumeAdParams.qsParams == null)
				adParamsJson.put("additional_params", "");
			else
				adParamsJson.put("additional_params", yumeAdParams.qsParams);

			adParamsJson.put("request_timeout_seconds", yumeAdParams.adTimeout);
			adParamsJson.put("enable_controlbar_toggle", yumeAdParams.bEnableCBToggle);
			adParamsJson.put("play_type", yumeAdParams.ePlayType);
			adParamsJson.put("override_orientation", yumeAdParams.bOverrideOrientation);
			adParamsJson.put("enable_tap_to_calendar", yumeAdParams.bEnableTTC);
			adParamsJson.put("enable_location_support", yumeAdParams.bEnableLocationSupport);
			adParamsJson.put("enable_file_logging", yumeAdParams.bEnableFileLogging);
			adParamsJson.put("enable_console_logging", yumeAdParams.bEnableConsoleLogging);
			adParamsJson.put("auto_play_streaming_ads", yumeAdParams.bAutoPlayStreamingAds);
			adParamsJson.put("enable_caching", yumeAdParams.bEnableCaching);
			adParamsJson.put("enable_auto_prefetch", yumeAdParams.bEnableAutoPrefetch);
			adParamsJson.put("storage_size_mb", yumeAdParams.storageSize);

			// Internal and external storage map to "internal" and "external"; any other mode
			// becomes "none".
			String jsStorageModeStr = "none";
			YuMeStorageMode storageMode = yumeAdParams.eStorageMode;
			if (storageMode == YuMeStorageMode.INTERNAL_STORAGE)
				jsStorageModeStr = "internal";
			else if (storageMode == YuMeStorageMode.EXTERNAL_STORAGE)
				jsStorageModeStr = "external";

			adParamsJson.put("storage_mode", jsStorageModeStr);
			// This puts the same key as above again, so the value written last is the one that
			// stays.
			adParamsJson.put("auto_play_streaming_ads", yumeAdParams.bAutoPlayStreamingAds);
			adParamsJson.put("cdn_url", yumeAdParams.cdnUrl);
			adParamsJson.put("use_https", yumeAdParams.bUseHttps);

		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("JSON Exception creating AD Params JSON Object.");
			adParamsJson = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("JSON Exception creating Ad Params JSON Object.");
			adParamsJson = null;
		}

		logger.debug("Final Ad Params JSON body created :" + adParamsJson);

		return adParamsJson;
	}


	/**
	 * Builds the native-to-JS custom params JSON object.
	 */
	private JSONObject createCustomParamsJson() {

		// Describes the native side to the page: versions, device type, connection, user agent and
		// call and calendar support.
		JSONObject customParamsJson = null;

		try {
			customParamsJson = new JSONObject();

			// A failing tap-to-calendar check only leaves the flag false. Any other failure,
			// including a null host or config, is caught below and makes the whole object null.
			boolean bTTCSupported = false;
			try {
				bTTCSupported = host.getBSP().YuMeBSP_IsTTCSupported();
			} catch (YuMeBSPException e) {
				e.printStackTrace();
			}

			customParamsJson.put("native_sdk_version", SdkVersion.getVersion());
			customParamsJson.put("js_sdk_version", jsSdkConfig.sdkVersion);

			// Add device type
			YuMeDeviceType deviceType = host.getBSP().YuMeBSP_GetDeviceType();
			// Tablet and television map to "tablet" and "conn_tv"; every other device type, null
			// included, is sent as "phone".
			String deviceTypeStr = "phone";
			if (deviceType == YuMeDeviceType.TABLET)
				deviceTypeStr = "tablet";
			else if (deviceType == YuMeDeviceType.TELEVISION)
				deviceTypeStr = "conn_tv";
			customParamsJson.put("device_type", deviceTypeStr);

			// device_dpi is always sent empty.
			customParamsJson.put("device_dpi", "");
			customParamsJson.put("active_connection_type",
					host.getBSP().YuMeBSP_GetConnectionType().toString());
			customParamsJson.put("yume_user_agent", host.getBSP().YuMeBSP_GetYuMeUserAgent());
			customParamsJson.put("call_support", host.getBSP().YuMeBSP_IsCallOperationSupported());
			customParamsJson.put("calendar_support", bTTCSupported);

		} catch (JSONException e) {
			e.printStackTrace();
			logger.error("JSON Exception creating Custom Params JSON Object.");
			customParamsJson = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("JSON Exception creating Custom Params JSON Object.");
			customParamsJson = null;
		}

		logger.debug("Final Custom Params JSON body created :" + customParamsJson);

		return customParamsJson;
	}

	/**
	 * Shared by event handling and ad-param parsing. It ignores case, and null, empty or unknown
	 * text gives NONE.
	 */
	private static YuMeAdBlockType parseAdBlockType(String adBlockTypeStr) {
		YuMeAdBlockType adBlockType = YuMeAdBlockType.NONE;

		if (StringUtils.isNotEmpty(adBlockTypeStr)) {
			if (adBlockTypeStr.equalsIgnoreCase("preroll"))
				adBlockType = YuMeAdBlockType.PREROLL;
			else if (adBlockTypeStr.equalsIgnoreCase("midroll"))
				adBlockType = YuMeAdBlockType.MIDROLL;
			else if (adBlockTypeStr.equalsIgnoreCase("postroll"))
				adBlockType = YuMeAdBlockType.POSTROLL;
		}

		return adBlockType;
	}
	/**
	 **************** JS SDK Utility Methods Stop ****************
	 */
}
