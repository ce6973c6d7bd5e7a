/*
 * Connects native Android code to a JavaScript ad SDK running in a WebView, in both directions.
 * Outbound methods build a JS call string, quote each argument with jsString, and pass it to
 * webView.injectJavascript. Inbound @JavascriptInterface methods are called by page script; they
 * either forward to handlerImpl or perform a device action (call, picture, calendar, open URL) and
 * report the result through YuMeJSSDK_NotifyOperationStatus. One show-ad timer is shared:
 * YuMeJSSDK_ShowAd starts it, and stop, deinit, certain events and a failed show_ad status cancel
 * it. The browserDialog is created by showUrl and torn down by dismissBrowserDialog when an ad
 * stops or completes.
 */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class YuMeJSSDKBridgeHandler {
	/**
	 * Every outbound script goes through this view, which is why the constructor rejects null
	 * here.
	 */
	final public YuMeWebViewHandler webView;
	/**
	 * Supplies the activity context and BSP interface used by the device actions (call, picture,
	 * calendar, open URL).
	 */
	private AdSdkContext nativeSdk = null;
	/**
	 * When null, every inbound method except YuMeNL_ConsoleLog only logs "SDK Not Initialized" and
	 * does nothing else.
	 */
	private YuMeJSSDKHandlerInterfaceImpl handlerImpl = null;
	/**
	 * Created lazily by showUrl and reused for later URLs; reset to null by dismissBrowserDialog
	 * so the next showUrl builds a fresh dialog.
	 */
	private BrowserDialog browserDialog = null;
	/**
	 * Filled on the first YuMeNL_StorePicture call and reused afterwards, so the default user
	 * agent is looked up at most once per bridge.
	 */
	private String userAgent = null;
	
	/**
	 * Non-null only while a show-ad timeout is pending; start and cancel are synchronized because
	 * the timer fires on its own thread.
	 */
	private Timer showAdTimer = null;
	
	static Logger log = Logger.getInstance();

	/**
	 * Only webView is checked; handlerImpl may be null, and that is what the inbound methods test
	 * for.
	 */
	public YuMeJSSDKBridgeHandler(YuMeWebViewHandler webView, YuMeJSSDKHandlerInterfaceImpl handlerImpl, AdSdkContext ctx) {
		if(webView == null) {
			throw new IllegalArgumentException("webView null");
		}

		this.webView = webView;
		this.handlerImpl = handlerImpl;
		this.nativeSdk = ctx;
	}

	/**
	 * The params string is passed as one quoted JS argument; for example abc becomes
	 * YuMeJSSDK_Init('abc').
	 */
	public void YuMeJSSDK_Init( String params ) throws  YuMeJSSDKBridgeHandlerException {
		// Start the script.
		String script = "YuMeJSSDK_Init" + "(" + jsString(params) + ")";
		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_ModifyAdParams( String params ) throws  YuMeJSSDKBridgeHandlerException {
		// Start the script.
		String script = "YuMeJSSDK_ModifyAdParams" + "(" + jsString(params) + ")";
		webView.injectJavascript( script );
	}
	
	/**
	 * The timeout is cancelled before deinit so a pending timer cannot inject a stop into a
	 * deinitialized SDK.
	 */
	public void YuMeJSSDK_DeInit() throws  YuMeJSSDKBridgeHandlerException {
		
		cancelShowAdTimeoutTimer();
		
		// Start the script.
		String script = "YuMeJSSDK_DeInit" + "(" + ")";
		webView.injectJavascript( script );
	}

	/**
	 * The timer is started before the script runs; if one is already pending it is not restarted,
	 * so the 30 s count runs from the first unanswered ShowAd.
	 */
	public void YuMeJSSDK_ShowAd(String adUrl, String adType) throws  YuMeJSSDKBridgeHandlerException {

		// Start timer for ShowAd request timeout.
		startShowAdTimeoutTimer();
		// Start the script.
		String script = "YuMeJSSDK_ShowAd" + "(" + jsString(adUrl) + ", "
				+ jsString(adType) + ")";

		webView.injectJavascript( script );
	}

	/**
	 * Also called by onShowAdTimeout, where the timer is already cancelled and this cancel does
	 * nothing.
	 */
	public void YuMeJSSDK_StopAd( ) throws YuMeJSSDKBridgeHandlerException {

		// Cancel Timer.
		cancelShowAdTimeoutTimer();

		// Start the script.
		String script = "YuMeJSSDK_StopAd" + "(" + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_SetControlBarToggle(String param) throws YuMeJSSDKBridgeHandlerException
	{	
		// Start the script.
		String script = "YuMeJSSDK_SetControlBarToggle" + "(" + jsString(param) + ")";

		webView.injectJavascript( script );
	}
	
	public void YuMeJSSDK_HandleEvent(String params) throws YuMeJSSDKBridgeHandlerException {
		// Start the script.
		String script = "YuMeJSSDK_HandleEvent" + "(" + jsString(params) + ")";
		webView.injectJavascript( script );

	}
	
	/**
	 * Used by the device actions below to report make_call, open_url and add_mraid_calendar_event
	 * results back to the page.
	 */
	public void YuMeJSSDK_NotifyOperationStatus(String operation, String status, String data ) throws YuMeJSSDKBridgeHandlerException {
		// Start the script.
		String script = "YuMeJSSDK_NotifyOperationStatus" + "(" + jsString(operation) + ", " + jsString(status) + ", " + jsString(data) + ")";
		webView.injectJavascript( script );
	}
	
	public void YuMeJSSDK_IsAdAvailable( ) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_IsAdAvailable()";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_InitAd(String adUrl, String adType, String fallbackAdType) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_InitAd" + "(" + jsString(adUrl) + ", "
				+ jsString(adType) + ", " + jsString(fallbackAdType) + ")";

		webView.injectJavascript( script );
	}

	/**
	 * The JS function called is YuMeJSSDK_SetAutoPrefetch, not the Java method's name; status is
	 * sent as a quoted string.
	 */
	public void YuMeJSSDK_SetAutoPrefetchEnabled(String status) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_SetAutoPrefetch" + "(" + jsString(status) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_SetCacheEnabled(String status) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_SetCacheEnabled" + "(" + jsString(status) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_ClearCache() throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_ClearCache" + "(" + ")";

		webView.injectJavascript( script );
	}

	/**
	 * The pause, resume and abort scripts call plural JS names (…Downloads) while the Java methods
	 * are singular.
	 */
	public void YuMeJSSDK_PauseDownload() throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_PauseDownloads" + "(" + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_ResumeDownload() throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_ResumeDownloads" + "(" + ")";

		webView.injectJavascript( script );

	}

	public void YuMeJSSDK_AbortDownload() throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_AbortDownloads" + "(" + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_GetAssetsComplete(String assetsStatus) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_GetAssetsComplete" + "(" + jsString(assetsStatus) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_GetAssetsSizeComplete(String assetsSizeStatus) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_GetAssetsSizeComplete" + "(" + jsString(assetsSizeStatus) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_GetAssetFailed(String assetUrl, String error) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_GetAssetFailed" + "(" + jsString(assetUrl) + ", " + jsString(error) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_GetAssetSizeFailed(String assetUrl, String error) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_GetAssetSizeFailed" + "(" + jsString(assetUrl) + ", " + jsString(error) + ")";

		webView.injectJavascript( script );
	}

	public void YuMeJSSDK_CheckSpaceAvailabilityComplete(String availability) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_CheckSpaceAvailabilityComplete" + "(" + jsString(availability) + ")";

		webView.injectJavascript( script );
	}

	/**
	 * All three strings are quoted separately and passed in this order.
	 */
	public void YuMeJSSDK_SetUpdatedReqInfoWithCntxtData(String updatedParams, String contextParams, String privateData) throws  YuMeJSSDKBridgeHandlerException {

		// Start the script.
		String script = "YuMeJSSDK_SetUpdatedReqInfoWithCntxtData" + "(" + jsString(updatedParams) + ", " + jsString(contextParams) + ", " + jsString(privateData) + ")";

		webView.injectJavascript( script );
	}

	/**
	 * Called by the page once the JS SDK has loaded; it is only relayed to handlerImpl.
	 */
	@JavascriptInterface
	public void YuMeNL_JSSDKPageLoaded() {
		log.debug("YuMeNL_JSSDKPageLoaded Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_JSSDKPageLoaded();
		}

	}

	@JavascriptInterface
	public void YuMeNL_NotifyOperationStatus(String operation, String success, String data) {
		log.debug("YuMeNL_NotifyOperationStatus invoked: " + operation + ", " + success + ", " + data);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			// The match is case-insensitive, so "SUCCESS" counts as success; any other value is
			// treated as failure.
			boolean bSuccess = success.equalsIgnoreCase("success") ;
			// A successful stop or deinit also closes any open browser dialog before the handler
			// is notified.
			if(bSuccess && (operation.equalsIgnoreCase("stop_ad") || operation.equalsIgnoreCase("deinit"))) {
				dismissBrowserDialog();
			}
			
			// Cancel timer if this is a failure notification for show_ad.
			if(bSuccess == false && operation.equalsIgnoreCase("show_ad")) {
				cancelShowAdTimeoutTimer();
			}
			
			handlerImpl.YuMeJSToNL_NotifyOperationStatus(operation, success, data);
		}
	}

	@JavascriptInterface
	public void YuMeNL_NotifyEvent(String adUrl, String event, String params) throws YuMeJSSDKBridgeHandlerException {
		log.debug("YuMeNL_NotifyEvent invoked: " + adUrl + ", " + event + ", " + params);
		if(handlerImpl == null) {
			log.error("YuMe SDK Not Initialized");
		} else {
		
			// Cancel timer.
			if(event.equalsIgnoreCase("ad_not_ready") ||
				event.equalsIgnoreCase("ad_playing") || 
				event.equalsIgnoreCase("ad_completed")|| 
				event.equalsIgnoreCase("ad_stopped")) {
					cancelShowAdTimeoutTimer();
			}
			
			// All four events above end the timeout, but only completion or stop closes the
			// dialog; ad_playing leaves it open.
			if(event.equalsIgnoreCase("ad_completed")|| event.equalsIgnoreCase("ad_stopped")) {
				dismissBrowserDialog();
			}			
			handlerImpl.YuMeJSToNL_NotifyEvent(adUrl, event, params);
			}
	}

	@JavascriptInterface
	public void YuMeNL_NotifyAdParams(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_NotifyAdParams Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_NotifyAdParams(params);
		}

	}

	@JavascriptInterface
	public void YuMeNL_MakeCall(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_MakeCall Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			// Stays false if the capability check throws, so that case also takes the unsupported
			// path.
			boolean IsCallActionSupported = false;
			try {
				IsCallActionSupported = nativeSdk.getBspInterface().YuMeBSP_IsCallOperationSupported();
			} catch (YuMeBSPException e) {
				e.printStackTrace();
				YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
			}
			if(!IsCallActionSupported) {
				log.debug("Call Action Not Supported by Native SDK");
				YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
			} else {
				// A null number ends the request here, without any status being sent to the page.
				if( params == null || nativeSdk == null) {
					return;
				}
				try {
					// The raw params become a tel: URI; for example 5551234 becomes tel:5551234.
					String number = "tel:" + params;
					nativeSdk.getBspInterface().YuMeBSP_MakeCall(number);
					YuMeJSSDK_NotifyOperationStatus("make_call", "success", "");
				} catch (YuMeBSPException e) {
					log.debug("Dial Call Failed");
					e.printStackTrace();
					YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
				}
			}
		}

	}

	@JavascriptInterface
	public void YuMeNL_AddCalendarEvent(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_AddCalendarEvent Invoked: " + params);
		if(handlerImpl == null) {
			log.error("YuMe SDK Not Initialized");
		} else {
			// This calendar request is always answered with failure; only the MRAID variant builds
			// a calendar intent.
			YuMeJSSDK_NotifyOperationStatus("add_calendar_event", "failed", "Calendar Not Supported");
		}

	}

	@JavascriptInterface
	public void YuMeNL_StorePicture(final String url) throws YuMeJSSDKBridgeHandlerException {
		log.debug("YuMeNL_StorePicture Invoked: " + url);
		if (handlerImpl == null) {
			log.error("YuMe SDK Not Initialized");
		} else {
			final Context mContext = nativeSdk.getActivityContext();
			if (mContext == null) {
				log.error("YuMeNL_StorePicture(): Invalid Activity Context.");
				return;
			}
			// The WebView default user agent is preferred; the SDK-version string is used only
			// when the default is empty.
			if (TextUtils.isEmpty(userAgent)) {
				final String ua = WebSettings.getDefaultUserAgent(mContext);
				if (TextUtils.isEmpty(ua)) {
					userAgent = "YuMeAdWidget/"
							+ nativeSdk.YuMeSDKBSP_GetVersion()
							+ " (Android)";
				} else {
					userAgent = ua;
				}
			}
			// The download runs through ImageRequest, and PictureDownloadListener, which is given
			// this bridge, the url and the context, handles its completion.
			ImageRequest.download(url, userAgent, new PictureDownloadListener(this, url, mContext));
		}
	}

	@JavascriptInterface
	public void YuMeNL_AddMRAIDCalendarEvent(String params)	throws YuMeJSSDKBridgeHandlerException, ParseException {
		log.debug("YuMeNL_AddMRAIDCalendarEvent Invoked: " + params);
		if (handlerImpl == null) {
			log.error("YuMe SDK Not Initialized");
			return;
		}
		// Checked before parsing because the context is later cast to Activity to reach the UI
		// thread.
		Context mContext = nativeSdk.getActivityContext();
		if (mContext == null)
		{
			log.error("YuMeNL_AddMRAIDCalendarEvent(): Invalid Activity Context.");
			return;
		}
		try {
			JSONObject root = new JSONObject(params);

			// Dates must be minute precision with an RFC 822 offset such as +0000 after the
			// minutes; getTime() turns them into epoch milliseconds for the calendar extras.
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
			Intent calIntent = new Intent(Intent.ACTION_EDIT);
			calIntent.setType("vnd.android.cursor.item/event");
			// Each key is optional; a missing key just leaves that extra off the intent.
			if (root.has("start"))
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,	formatter.parse(root.getString("start")).getTime());
			if (root.has("end"))
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, formatter.parse(root.getString("end")).getTime());
			if (root.has("description"))
				calIntent.putExtra(CalendarContract.Events.TITLE, root.getString("description"));
			if (root.has("summary"))
				calIntent.putExtra(CalendarContract.Events.DESCRIPTION, root.getString("summary"));
			if (root.has("location"))
				calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, root.getString("location"));

			((Activity) mContext).runOnUiThread(new AddCalendarEventRunnable(this, calIntent, mContext));
			// Success is reported as soon as the intent is posted to the UI thread, so it reflects
			// parsing, not whether a calendar app accepted the event.
			YuMeJSSDK_NotifyOperationStatus("add_mraid_calendar_event", "success", "");
		} catch (JSONException | ParseException e) {
			// Malformed JSON or a date not matching the pattern lands here and is reported as
			// failed.
			log.error("Parsing Calendar JSON failed with error: " + e.getMessage());
			YuMeJSSDK_NotifyOperationStatus("add_mraid_calendar_event", "failed", "");
		}
	}

	/**
	 * Returns true only when there is a context, a PackageManager, and at least one activity
	 * resolving the intent with MATCH_DEFAULT_ONLY; otherwise false.
	 */
	final boolean canHandleIntent(final Intent i) {
		final Context mContext = nativeSdk.getActivityContext();
		if (mContext != null) {
			PackageManager packageManager = mContext.getPackageManager();
			if (packageManager != null) {
				List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
				if (list != null && !list.isEmpty())
				{
					return true;
				}
			}
		}
		return false;
	}

	@JavascriptInterface
	public void YuMeNL_OpenUrl(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_OpenUrl Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
			return;
		}
		// The context is cast to Activity below, so the work can run on the UI thread through
		// OpenUrlRunnable.
		final Context mContext = nativeSdk.getActivityContext();
		if (mContext == null)
		{
			log.error("YuMeNL_OpenUrl(): Invalid Activity Context.");
			return;
		}
		
		((Activity) mContext).runOnUiThread(new OpenUrlRunnable(this, params));
	}

	@JavascriptInterface
	public void YuMeNL_InitiatePrefetch() throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_InitiatePrefetch Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_InitiatePrefetch();
		}

	}

	@JavascriptInterface
	public void YuMeNL_GetAssets(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_GetAssets Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			
			// The params string is forwarded unparsed; the handler interprets it.
			handlerImpl.YuMeJSToNL_GetAssets(params);
		}
	}


	@JavascriptInterface
	public void YuMeNL_GetAssetsSize(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_GetAssetsSize Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_GetAssetsSize(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_ClearCache() throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_ClearCache Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			// Forwarding calls such as this one never inject script themselves; any reply to the
			// page comes from handlerImpl.
			handlerImpl.YuMeJSToNL_ClearCache();
		}
	}

	@JavascriptInterface
	public void YuMeNL_AbortDownloads() throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_AbortDownload Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_AbortDownload();
		}
	}

	@JavascriptInterface
	public void YuMeNL_PauseDownloads() throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_PauseDownload Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_PauseDownload();
		}
	}

	@JavascriptInterface
	public void YuMeNL_ResumeDownloads() throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_ResumeDownload Invoked");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_ResumeDownload();
		}
	}

	/**
	 * The raw params go to the handler; the result returns to the page through
	 * YuMeJSSDK_CheckSpaceAvailabilityComplete when the native side calls it.
	 */
	@JavascriptInterface
	public void YuMeNL_CheckSpaceAvailability(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_CheckSpaceAvailability Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_CheckSpaceAvailability(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_SetDownloadStatus(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_SetDownloadStatus Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_SetDownloadStatus(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_SetAdOrientation(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_SetAdOrientation Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_SetAdOrientation(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_SetAllDownloadsCompleted(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_SetAllDownloadsCompleted Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_SetAllDownloadsCompleted(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_SetAdAvailabilityStatus(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_SetAdAvailabilityStatus Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_SetAdAvailabilityStatus(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_GetUpdatedReqInfoWithCntxtData(String params) throws YuMeJSSDKBridgeHandlerException{
		log.debug("YuMeNL_GetUpdatedReqInfoWithCntxtData Invoked: " + params);
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			handlerImpl.YuMeJSToNL_GetUpdatedReqInfoWithCntxtData(params);
		}
	}

	@JavascriptInterface
	public void YuMeNL_ConsoleLog(String params) throws YuMeJSSDKBridgeHandlerException{
		// Unlike the other inbound methods, this one does not check handlerImpl, so page logging
		// works before initialization.
		log.debug("YuMeNL_ConsoleLog Invoked: " + params);
	}
	
	@JavascriptInterface
	public void YuMeNL_PlayVideo() throws YuMeJSSDKBridgeHandlerException{
		// The page asks native to call back into its own YuMeJSSDK_PlayVideo, making a round trip
		// through the bridge.
		log.debug("YuMeNL_PlayVideo Invoked: ");
		if(handlerImpl == null){
			log.error("YuMe SDK Not Initialized");
		} else {
			// Start the script.
			String script = "YuMeJSSDK_PlayVideo" + "(" + ")";
			webView.injectJavascript( script );
		}
	}
	
	private static String jsString(String value) {
		String s = String.valueOf(value);
		// The capacity covers the two quotes; escaping may grow the builder past this size.
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * The field is cleared even when the dialog is not showing, so the next showUrl creates a new
	 * dialog.
	 */
	private void dismissBrowserDialog() {
		// Dismiss browser Dialog.
		if ( browserDialog != null ){
			// dismiss
			if ( browserDialog != null && browserDialog.isShowing() ) browserDialog.dismiss();
			browserDialog = null;
		}
	}
	
	/**
	 * The first call creates the dialog with the URL; later calls load the new URL into the
	 * existing dialog.
	 */
	final void showUrl(String url) {
		if(browserDialog == null) {
			Context context = nativeSdk.getActivityContext();
			if(context != null) {
				browserDialog = new BrowserDialog(context, url, new BrowserDialogListener(this));
			}
		} else {
			browserDialog.loadUrl(url);
		}
		
		// No activity context to create the dialog with.
		if ( browserDialog == null ) {
			return;
		}
		
		// open_url success is sent only when the dialog goes from hidden to shown; loading a URL
		// into a visible dialog sends nothing.
		if ( !browserDialog.isShowing() ) {
			try {
				YuMeJSSDK_NotifyOperationStatus("open_url", "success", "");
			} catch (YuMeJSSDKBridgeHandlerException e) {
				e.printStackTrace();
			}
			browserDialog.show();
		}

	}
	
	// **** Timeout support for ShowAd Request *****//
	
	public synchronized void startShowAdTimeoutTimer() {
		// Only one timer exists at a time; a second start while one is pending is ignored.
		if (showAdTimer == null) {
			log.debug("YuMeJSSDK_ShowAd(): StartShowAdTimeoutTimer Invoked");
			showAdTimer = new Timer();
			TimerTask handleShowAdTimeoutTask = new ShowAdTimeoutTask(this);
			// A one-shot task 30 * 1000 = 30000 ms after the start.
			showAdTimer.schedule(handleShowAdTimeoutTask, 30 * 1000);
		}
	}
	
	private synchronized void cancelShowAdTimeoutTimer() {
		if (showAdTimer != null) {
			log.debug("YuMeJSSDK_ShowAd(): StopShowAdTimeoutTimer Invoked");
			// Timer.cancel drops the scheduled task and ends the timer's thread; clearing the
			// field lets the next ShowAd start a new one.
			showAdTimer.cancel();
			showAdTimer = null;
		}
	}
	
	/**
	 * The timer is cancelled first, so the cancel inside YuMeJSSDK_StopAd finds no timer and a
	 * stop is injected only once.
	 */
	final void onShowAdTimeout() {
		cancelShowAdTimeoutTimer();
		log.error("YuMeJSSDK_ShowAd(): Failed with Timeout");
		// Attempt to Stop the ad.
		try {
			YuMeJSSDK_StopAd();
		} catch (YuMeJSSDKBridgeHandlerException e) {
			e.printStackTrace();
		}
	}
	
}
