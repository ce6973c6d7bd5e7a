/*
 * Defines the operations a JS SDK handler exposes to callers: SDK init and deinit, showing,
 * stopping and preparing ads, prefetch, cache and download control, asset completion and failure
 * callbacks, and status queries. Most methods return a boolean and may throw
 * YuMeJSSDKHandlerException. The exceptions are GetDownloadPercentage (float), GetDownloadStatus
 * (YuMeDownloadStatus), NotifyOperationStatus (void), and HandleJSSdkAssetDownloadResponse, which
 * returns void and declares no exception.
 */
package com.calrefen.android.sdk;

public interface YuMeJSSDKHandlerInterface {

	public boolean YuMeJSSDKHandler_InitSDK( YuMeAdParams params ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_DeInitSDK( ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_ShowAd( String adId, YuMeAdParams params ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_StopAd( ) throws YuMeJSSDKHandlerException;

	/**
	 * Takes a typed event id, while the bridge's YuMeJSSDK_HandleEvent takes a string.
	 */
	public boolean YuMeJSSDKHandler_HandleEvent(YuMeEventType eventId) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_ModifyAdParams(YuMeAdParams params) throws YuMeJSSDKHandlerException;
	
	public boolean YuMeJSSDKHandler_IsAdAvailable( ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_InitAd( String adId, YuMeAdParams params) throws YuMeJSSDKHandlerException;

	/**
	 * Flags are booleans here; the bridge passes them to JS as quoted strings.
	 */
	public boolean YuMeJSSDKHandler_SetAutoPrefetchEnabled( boolean bEnableFlag) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_SetCacheEnabled( boolean bEnableFlag) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_ClearCache( ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_PauseDownload( ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_ResumeDownload( ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_AbortDownload( ) throws YuMeJSSDKHandlerException;	

	public boolean YuMeJSSDKHandler_GetAssetsComplete(String params) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_GetAssetsSizeComplete(String params) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_GetAssetFailed(String url, String params) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_GetAssetSizeFailed(String url, String params) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_CheckSpaceAvailabilityComplete(String data) throws YuMeJSSDKHandlerException;

	public float YuMeJSSDKHandler_GetDownloadPercentage() throws YuMeJSSDKHandlerException;

	/**
	 * The only member that declares no checked exception, so implementations must handle failures
	 * inside it.
	 */
	public void YuMeJSSDKHandler_HandleJSSdkAssetDownloadResponse(String clientUrl, boolean success);

	public YuMeDownloadStatus YuMeJSSDKHandler_GetDownloadStatus() throws YuMeJSSDKHandlerException;

	public void YuMeJSSDKHandler_NotifyOperationStatus( String operation, String status, String data ) throws YuMeJSSDKHandlerException;

	public boolean YuMeJSSDKHandler_GetJSSDKResources(JSSdkConfig configData) throws YuMeJSSDKHandlerException;
	
	public boolean YuMeJSSDKHandler_SetControlBarToggle( boolean flag ) throws YuMeJSSDKHandlerException;
}
