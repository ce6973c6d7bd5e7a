/*
 * Builds the JSON ad request body for one ad break: a single impression with video settings, app
 * and content details, device, geo and hardware facts, user demographics, and player and SDK
 * extensions. buildRequest first reparses two ampersand-separated query strings into the two lists
 * that getQsParam searches: the app's updated parameters and the ad parameters. populateParams
 * therefore gives correct results only after those parses. Each section starts from fixed defaults
 * and then calls populateParams for its category, which overwrites or appends fields from the
 * query strings; updated parameters take precedence over ad parameters. Most sections sit in their
 * own try blocks, so a failing section is logged and left out while the rest of the request is
 * still returned.
 */
package com.calrefen.android.sdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-request state in fields: each buildRequest call replaces the two parameter lists, and
 * the player section rewrites viewPort.
 */
final class JSONFramer {

    private Logger logger = Logger.getInstance();

    /**
     * Only stores the context. Every device, app, ad-parameter and configuration value in the
     * request is read through it at build time, not at construction.
     */
    public JSONFramer(AdSdkContext context) {
        this.context = context;
    }

    /**
     * eAdBreakType picks the video startdelay, and bIsPrefetch sets the SDK pre_fetch flag. Null
     * comes back when either query-string parse throws or one of the top-level id or imp puts
     * throws. Every other failure is caught inside its own section, which is then missing from the
     * result (for example no "device" key) while the other sections remain.
     */
    public final JSONObject buildRequest(YuMeAdBlockType eAdBreakType, boolean bIsPrefetch) {
        JSONObject jsonReq = null;
        try {
            jsonReq = new JSONObject();
            // Fresh lists on every call, filled in query-string order by the parses below, so
            // lookups never see parameters left from an earlier request.
            adQsParams = new ArrayList<QSParams>();
            updatedQsParams = new ArrayList<QSParams>();
            // Updated parameters are parsed before ad parameters, but lookup priority is set by
            // getQsParam, not by this order. A throw from either parse skips every section and
            // makes the method return null.
            parseUpdatedQsParams();
            parseAdQsParams();

            // Add Request Id for embedded SDK
            jsonReq.put("id", "NA");

            // The imp array gets exactly one impression object.
            JSONArray jsonImpArray = new JSONArray();
            JSONObject jsonImp = new JSONObject();
            // Add Request Id for embedded SDK
            jsonImp.put("id", "NA");
            jsonImp.put("instl", 1);
            // Add video parameters
            addVideoParams(jsonImp, eAdBreakType);
            jsonImpArray.put(jsonImp);
            jsonReq.put("imp", jsonImpArray);

            // Add App Params
            try {
                // jsonApp is attached to the request only inside the App/Extn block below. A
                // failure there, or in the name, domain or version lookups, leaves the request
                // with no "app" key, while a content failure drops only "content".
                JSONObject jsonApp = new JSONObject();
                jsonApp.put("id", "NA");
                jsonApp.put("bundle", "");
                jsonApp.put("name", context.bsp.YuMeBSP_GetAppName());
                jsonApp.put("domain", context.getAdParams().domainId);
                jsonApp.put("ver", context.bsp.YuMeBSP_GetAppVersion());
                // Add App/Content Params
                try {
                    JSONObject content = new JSONObject();
                    content.put("id", "NA");
                    content.put("title", "");
                    // Overwrites the empty title with the title query parameter, or leaves it
                    // empty when none is given.
                    populateParams(content, JsonAppParamsCategory.YuMeJSONAppParamsCategoryContent);
                    // App->Content->Extn
                    JSONObject contentExt = new JSONObject();
                    contentExt.put("guid", "");
                    contentExt.put("ad_break", 0);
                    contentExt.put("duration", 0);
                    // Creates empty tags and categories arrays first. populateParams then appends
                    // comma-separated values to these same arrays, so both keys exist even when no
                    // values are given.
                    addStringArray(contentExt, "tags", "");
                    addStringArray(contentExt, "categories", "");

                    // Replaces guid, ad_break and duration from query parameters. ad_break and
                    // duration fall back to 0 when missing or not integers.
                    populateParams(contentExt, JsonAppParamsCategory.YuMeJSONAppParamsCategoryContentExtn);

                    content.put("ext", contentExt);
                    jsonApp.put("content", content);
                } catch (JSONException joe) {
                    joe.printStackTrace();
                    logger.error("Exception appending Content Params to JSON Object.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Add App/Extn Params
                try {
                    JSONObject jsonAppExt = new JSONObject();
                    jsonAppExt.put("appInForeground", true);
                    jsonApp.put("ext", jsonAppExt);
                    jsonReq.put("app", jsonApp);
                } catch (JSONException joe) {
                    joe.printStackTrace();
                    logger.error("Exception appending App Params to JSON Object.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException joe) {
                joe.printStackTrace();
                logger.error("Exception appending App Params to JSON Object.");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Add App/Device Params
            try {
                // Fetch the latest state, and only then GetDeviceInfo.
                context.getDeviceManager().refreshStorageInfo();

                // required device data
                YuMeDeviceInfo vDeviceInfo = context.getDeviceManager().getDeviceInfo();
                ConnectionInfo vConnInfo = context.getDeviceManager().getConnectionInfo();

                // bundle up app info into json
                JSONObject jsonDevice = new JSONObject();
                // The flag is a string. Only a case-insensitive "true" gives dnt 1; any other text
                // gives 0.
                if (context.bsp.YuMeBSP_GetIsLimitAdTrackingEnabledFlag()
                        .equalsIgnoreCase("true")) {
                    jsonDevice.put("dnt", 1);
                } else {
                    jsonDevice.put("dnt", 0);
                }
                jsonDevice.put("ua", context.bsp.YuMeBSP_GetUserAgent());
                // Placeholder only. The Device category of populateParams, run once the rest of
                // the device object is built, replaces it.
                jsonDevice.put("ip", "");
                // App->Device->Geo
                try {
                    // The geo object has its own try, so a failure here drops only "geo" and the
                    // device object is still sent.
                    JSONObject jsonDeviceGeo = new JSONObject();
                    jsonDeviceGeo.put("lat", 0.000000);
                    jsonDeviceGeo.put("lon", 0.000000);
                    jsonDeviceGeo.put("country", "");
                    jsonDeviceGeo.put("city", "");
                    jsonDeviceGeo.put("zip", "");
                    jsonDeviceGeo.put("type", 1);
                    // When both lat and lon parse to non-zero numbers, this call changes the
                    // default type 1 to 3. Coordinates that are zero keep type 1.
                    populateParams(jsonDeviceGeo, JsonAppParamsCategory.YuMeJSONAppParamsCategoryDeviceGeo);
                    // App->Device->Geo->Extn
                    JSONObject jsonDeviceGeoExt = new JSONObject();
                    // One Calendar instant feeds both formatters, so local_time and local_date
                    // describe the same moment even when the call lands right at midnight.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat hourFormatter = new SimpleDateFormat(
                            "HH:mm:ss Z", Locale.US);
                    // The time and date use the device's default time zone, in Latin digits. For
                    // example, "14:05:09 -0800" and "03/07/2024".
                    jsonDeviceGeoExt.put("local_time",
                            hourFormatter.format(calendar.getTime()));
                    SimpleDateFormat dateFormatter = new SimpleDateFormat(
                            "MM/dd/yyyy", Locale.US);
                    jsonDeviceGeoExt.put("local_date",
                            dateFormatter.format(calendar.getTime()));
                    jsonDeviceGeoExt.put("state", "");

                    // Replaces the empty state with the state query parameter, or keeps it empty.
                    populateParams(jsonDeviceGeoExt, JsonAppParamsCategory.YuMeJSONAppParamsCategoryDeviceGeoExtn);
                    jsonDeviceGeo.put("ext", jsonDeviceGeoExt);
                    jsonDevice.put("geo", jsonDeviceGeo);
                } catch (JSONException joe) {
                    joe.printStackTrace();
                    logger.error("Exception appending Device Geo Params to JSON Object.");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null device info fails here after geo is attached. The device catch below then
                // drops the whole device object.
                jsonDevice.put("make", vDeviceInfo.make);
                jsonDevice.put("model", vDeviceInfo.model);
                jsonDevice.put("os", vDeviceInfo.osPlatform);
                jsonDevice.put("osv", vDeviceInfo.swVersion);
                jsonDevice.put("js", 1);
                // Sends the enum's ordinal, so the number depends on the declaration order of the
                // connection type constants; reordering them changes what is sent. The ext
                // connection object below sends the same enum by name instead.
                jsonDevice.put("connectiontype", vConnInfo.connectionType.ordinal());
                // Device type: connected TV(3), otherwise phone(1)
                if (context.getDeviceManager().getDeviceInfo().eType == YuMeDeviceType.TELEVISION) {
                    jsonDevice.put("devicetype", 3);
                } else {
                    jsonDevice.put("devicetype", 1);
                }
                jsonDevice.put("flashver", "");
                jsonDevice.put("ifa", context.bsp.YuMeBSP_GetAdvertisingId());
                try {
                    // Refreshes storage again and uses the returned snapshot. A null return makes
                    // storage_quota_in_mb an empty string instead of a number string such as
                    // "512.0".
                    StorageInfo storageInfo = context.getDeviceManager().refreshStorageInfo();
                    YuMeDeviceInfo deviceInfo = context.getDeviceManager().getDeviceInfo();
                    ConnectionInfo connInfo = context.getDeviceManager().getConnectionInfo();

                    // App->Device->Extn
                    JSONObject jsonDeviceExtn = new JSONObject();

                    // App->Device->Extn->Hardware
                    JSONObject jsonAppHardware = new JSONObject();
                    jsonAppHardware.put("hardware_version",
                            deviceInfo.hwVersion);
                    jsonAppHardware.put("cpu_usage", 0);
                    jsonAppHardware.put("supports_32bit_processes", true);
                    jsonAppHardware.put("supports_64bit_processes", true);

                    if (null != storageInfo)
                        jsonAppHardware.put("storage_quota_in_mb",
                                Float.toString(storageInfo.storageQuotaMb));
                    else
                        jsonAppHardware.put("storage_quota_in_mb", "");

                    JSONObject hwAccelerometer = new JSONObject();
                    hwAccelerometer.put("xaxis", 0);
                    hwAccelerometer.put("yaxis", 0);
                    hwAccelerometer.put("zaxis", 0);
                    // The zero defaults are replaced only when all three axis parameters parse as
                    // integers.
                    populateParams(
                            hwAccelerometer,
                            JsonAppParamsCategory.YuMeJSONAppParamsCategoryAccelerometer);
                    jsonAppHardware.put("accelerometer", hwAccelerometer);

                    jsonAppHardware.put("proximity_sensor", false);
                    // Battery level goes out as a decimal string, so 85 becomes "85", unlike the
                    // plain numbers used for volume and RAM.
                    jsonAppHardware.put("battery_status",
                            Integer.toString(context.bsp.YuMeBSP_GetBatteryLevel()));
                    jsonAppHardware.put("current_device", "");
                    jsonAppHardware.put("magnetic_field", false);
                    jsonAppHardware.put("gps", true);
                    jsonAppHardware.put("gyroscope", true);

                    jsonAppHardware.put("system_volume",
                            context.bsp.YuMeBSP_GetDeviceVolume());
                    jsonAppHardware.put("ram_size",
                            context.bsp.YuMeBSP_GetTotalRAMSizeMB());
                    jsonAppHardware.put("disk_usage", "");

                    // App->Device->Extn->Hardware->Display
                    JSONObject hwDisplay = new JSONObject();
                    hwDisplay.put("touch_screen_type", "capacitive");
                    hwDisplay.put("screen_dpi", deviceInfo.displayDpi);
                    hwDisplay.put("screen_height", deviceInfo.displayHeight);
                    hwDisplay.put("screen_width", deviceInfo.displayWidth);
                    hwDisplay.put("viewport", "");
                    jsonAppHardware.put("display", hwDisplay);

                    jsonDeviceExtn.put("hardware", jsonAppHardware);

                    // App->Device->Extn->Connection
                    JSONObject jsonAppConnection = new JSONObject();
                    // Same connection enum as connectiontype above, here as its toString text
                    // rather than its ordinal.
                    jsonAppConnection.put("type", connInfo.connectionType.toString());
                    jsonAppConnection.put("bandwidth",
                            Integer.toString(connInfo.bandwidth));
                    jsonAppConnection.put("service_provider",
                            deviceInfo.serviceProvider);

                    jsonDeviceExtn.put("connection", jsonAppConnection);

                    jsonDeviceExtn.put("ifasha1", context.bsp.YuMeBSP_GetSHA1AdvertisingId());
                    jsonDeviceExtn.put("ifamd5", context.bsp.YuMeBSP_GetMD5AdvertisingId());

                    jsonDeviceExtn.put("yume_user_agent", context.bsp.YuMeBSP_GetYuMeUserAgent());
                    jsonDeviceExtn.put("uuid", deviceInfo.uuid);

                    jsonDeviceExtn.put("height", deviceInfo.displayHeight);
                    jsonDeviceExtn.put("width", deviceInfo.displayWidth);

                    jsonDeviceExtn.put("child_frame", "");
                    jsonDeviceExtn.put("pixel_aspect_ratio", "");
                    jsonDeviceExtn.put("embed_auto_detect", false);

                    addStringArray(jsonDeviceExtn, "installed_browsers", "");
                    jsonDeviceExtn.put("embedded_in", "");

                    try {
                        // Locale.toString joins language and country with an underscore, such as
                        // "en_US". Because that text has no comma, preferred_languages gets it as
                        // a single-element array.
                        jsonDeviceExtn.put("system_language", Locale
                                .getDefault().toString());
                        addStringArray(jsonDeviceExtn, "preferred_languages",
                                Locale.getDefault().toString());
                    } catch (Exception e) {
                        // Fallback keeps both keys present with empty values if reading the
                        // default locale throws.
                        jsonDeviceExtn.put("system_language", "");
                        addStringArray(jsonDeviceExtn, "preferred_languages", "");
                    }

                    jsonDeviceExtn.put("local_file_read_disable", "");
                    jsonDeviceExtn.put("windowless_disabled", false);
                    jsonDeviceExtn.put("character_encoding", "UTF-16");
                    jsonDeviceExtn.put("bits_per_pixel", 32);

                    // App->Device->Extn->Browser
                    JSONObject jsonAppBrowser = new JSONObject();
                    jsonAppBrowser.put("browser_home_page", "");
                    jsonAppBrowser.put("browser_height", 0);
                    jsonAppBrowser.put("browser_width", 0);
                    jsonAppBrowser.put("browser_version", "");
                    jsonAppBrowser.put("browser_vendor", "");
                    jsonAppBrowser.put("web_engine", "");
                    jsonAppBrowser.put("cookie_life", "");
                    jsonAppBrowser.put("cookie_value", "");
                    jsonAppBrowser.put("cookie_enabled", true);
                    jsonAppBrowser.put("javascript_version", "");

                    jsonDeviceExtn.put("browser", jsonAppBrowser);

                    jsonDeviceExtn.put("product_sub", "");
                    addStringArray(jsonDeviceExtn, "plugins", "");
                    jsonDeviceExtn.put("platform", deviceInfo.osPlatform);
                    // Split on commas into ["https","http","ftp"].
                    addStringArray(jsonDeviceExtn, "hypertext_protocols",
                            "https,http,ftp");
                    jsonDeviceExtn.put("network_status", true);
                    jsonDeviceExtn.put("network_name", "");
                    jsonDeviceExtn.put("has_tls", true);

                    // App->Device->Extn->AdTracking
                    JSONObject jsonAdvertisingId = new JSONObject();
                    // Repeats the advertising id sent as ifa, adding its type, and sends the limit
                    // flag as its raw string rather than the 0/1 form used for dnt.
                    jsonAdvertisingId.put("id", context.bsp.YuMeBSP_GetAdvertisingId());
                    jsonAdvertisingId.put("type", context.bsp.YuMeBSP_GetAdvertisingIdType());
                    jsonAdvertisingId.put("limit",
                            context.bsp.YuMeBSP_GetIsLimitAdTrackingEnabledFlag());

                    jsonDeviceExtn.put("ad_tracking", jsonAdvertisingId);
                    populateParams(jsonDeviceExtn,
                            JsonAppParamsCategory.YuMeJSONAppParamsCategoryDeviceExtn);
                    jsonDevice.put("ext", jsonDeviceExtn);
                } catch (JSONException joe) {
                    joe.printStackTrace();
                    logger.error("Exception appending Device Ext Params to JSON Object.");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs last in the device block so its ip value replaces the empty placeholder set
                // near the start of the block.
                populateParams(jsonDevice,
                        JsonAppParamsCategory.YuMeJSONAppParamsCategoryDevice);

                jsonReq.put("device", jsonDevice);
            } catch (JSONException joe) {
                joe.printStackTrace();
                logger.error("Exception appending Device Params to JSON Object.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Add User/App params
            try {
                JSONObject jsonUser = new JSONObject();
                jsonUser.put("id", "NA");
                jsonUser.put("gender", "");
                jsonUser.put("buyeruid", "NA");
                jsonUser.put("yob", "");
                // Fills gender and yob from query parameters. yob becomes an integer here,
                // replacing the empty-string default, with 1000 when missing or not a number.
                populateParams(jsonUser,
                        JsonAppParamsCategory.YuMeJSONAppParamsCategoryUser);

                JSONObject jsonUserExtn = new JSONObject();
                JSONObject jsonUserExtnDemography = new JSONObject();
                jsonUserExtnDemography.put("age", 0);
                // These empty arrays are appended to by the Demography category below, so keywords
                // and interests exist even with no values.
                addStringArray(jsonUserExtnDemography, "keywords", "");
                addStringArray(jsonUserExtnDemography, "interests", "");
                jsonUserExtnDemography.put("income", "");
                jsonUserExtnDemography.put("education", "");

                populateParams(
                        jsonUserExtnDemography,
                        JsonAppParamsCategory.YuMeJSONAppParamsCategoryUserDemography);

                jsonUserExtn.put("demography", jsonUserExtnDemography);
                jsonUser.put("ext", jsonUserExtn);

                jsonReq.put("user", jsonUser);
            } catch (JSONException joe) {
                joe.printStackTrace();
                logger.error("Exception appending User Params to JSON Object.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Extension
            try {
                JSONObject jsonAppExtn = new JSONObject();
                // Player
                try {
                    // Player failures are logged and rethrown. That skips the SDK object too, and
                    // the outer catch leaves the request without any "ext" key.
                    JSONObject jsonAppExtnPlayer = new JSONObject();

                    // required device data
                    YuMeDeviceInfo vDeviceInfo = context.getDeviceManager().getDeviceInfo();

                    jsonAppExtnPlayer.put("version", "");
                    JSONObject jsonSWF = new JSONObject();
                    jsonSWF.put("flash_major_version", "");
                    jsonSWF.put("flash_minor_version", "");
                    jsonSWF.put("flash_major_revision", "");
                    jsonSWF.put("flash_minor_revision", "");
                    jsonSWF.put("flash_version", "");
                    jsonAppExtnPlayer.put("flash", jsonSWF);
                    String viewPortLoc = "";
                    // The same view info call feeds addVideoParams. A null result gives zero sizes
                    // both here and in the video object.
                    YuMeAdViewInfo adPlayerSize = context.getAppInterface().YuMeApp_GetAdViewInfo();
                    if (adPlayerSize != null) {
                        jsonAppExtnPlayer.put("width", adPlayerSize.width);
                        jsonAppExtnPlayer.put("height", adPlayerSize.height);
                        jsonAppExtnPlayer.put("max_width", adPlayerSize.width);
                        jsonAppExtnPlayer.put("max_height", adPlayerSize.height);
                        // Holds "left,top", such as "0,210". With no view info it is a lone comma,
                        // which leaves two empty fields in the viewport string below.
                        viewPortLoc = Integer.toString(adPlayerSize.left) + ","
                                + Integer.toString(adPlayerSize.top);
                    } else {
                        logger.info("Setting empty ViewPort params for Player.");
                        jsonAppExtnPlayer.put("width", 0);
                        jsonAppExtnPlayer.put("height", 0);
                        jsonAppExtnPlayer.put("max_width", 0);
                        jsonAppExtnPlayer.put("max_height", 0);
                        viewPortLoc = ",";
                    }
                    int resolution[] = new int[2];
                    // The call fills resolution in place, read below as width at index 0 and
                    // height at index 1.
                    context.bsp.YuMeBSP_GetContentViewSize(resolution);
                    int ContentWidth = resolution[0];
                    int ContentHeight = resolution[1];
                    // Subtracts the status and title bar height only when view info exists;
                    // otherwise the full content height is used.
                    if (adPlayerSize != null)
                        ContentHeight = ContentHeight
                                - adPlayerSize.statusBarAndTitleBarHeight;
                    // Eight comma-separated fields: 0, 0, content width, content height, left,
                    // top, then width and height again. With content 1080x1920, a 75 bar height
                    // and the view at left 0, top 210, it reads "0,0,1080,1845,0,210,1080,1845".
                    // Without view info it reads "0,0,1080,1920,,,1080,1920". The result is kept
                    // in the field and sent as ytp.
                    this.viewPort = "0,0," + Integer.toString(ContentWidth) + ","
                            + Integer.toString(ContentHeight) + ","
                            + viewPortLoc + "," + Integer.toString(ContentWidth)
                            + "," + Integer.toString(ContentHeight);
                    // Stays "none" when ad params are null or the play type is neither
                    // click-to-play nor auto-play.
                    String ypt = "none";
                    YuMeAdParams params = context.getAdParams();
                    if (params != null) {
                        if (params.ePlayType == YuMePlayType.CLICK_TO_PLAY)
                            ypt = "click_to_play";
                        else if (params.ePlayType == YuMePlayType.AUTO_PLAY)
                            ypt = "auto_play";
                    }
                    // Both streaming flags are true only when device info was obtained; the window
                    // sizes below follow the same check.
                    if (null != vDeviceInfo) {
                        jsonAppExtnPlayer.put("streaming_audio", true);
                        jsonAppExtnPlayer.put("streaming_video", true);
                    } else {
                        jsonAppExtnPlayer.put("streaming_audio", false);
                        jsonAppExtnPlayer.put("streaming_video", false);
                    }
                    jsonAppExtnPlayer.put("has_video_encoder", false);
                    jsonAppExtnPlayer.put("is_debug", false);
                    jsonAppExtnPlayer.put("max_level_idc", "0");
                    jsonAppExtnPlayer.put("volume", context.bsp.YuMeBSP_GetDeviceVolume());
                    jsonAppExtnPlayer.put("type", "");
                    jsonAppExtnPlayer.put("color", "");
                    jsonAppExtnPlayer.put("ovp_type_id", "");
                    jsonAppExtnPlayer.put("ovp_type_name", "");
                    jsonAppExtnPlayer.put("ovp_type_description", "");
                    jsonAppExtnPlayer.put("ytp", this.viewPort);
                    jsonAppExtnPlayer.put("ypt", ypt);
                    jsonAppExtnPlayer.put("window_active", true);
                    if (null != vDeviceInfo) {
                        jsonAppExtnPlayer.put("window_depth", vDeviceInfo.displayDpi);
                        jsonAppExtnPlayer.put("window_width", vDeviceInfo.displayWidth);
                        jsonAppExtnPlayer.put("window_height", vDeviceInfo.displayHeight);
                    } else {
                        jsonAppExtnPlayer.put("window_depth", 0);
                        jsonAppExtnPlayer.put("window_width", 0);
                        jsonAppExtnPlayer.put("window_height", 0);
                    }
                    jsonAppExtnPlayer.put("window_url", "");
                    jsonAppExtnPlayer.put("window_referrer_url", "");
                    jsonAppExtnPlayer.put("domain_url", "");
                    jsonAppExtnPlayer.put("mouse_inside_frame", "0,0");

                    jsonAppExtn.put("player", jsonAppExtnPlayer);
                } catch (JSONException joe) {
                    logger.error("Exception appending Player Params to JSON Object.");
                    throw joe;
                } catch (Exception e) {
                    throw e;
                }
                // SDK
                JSONObject jsonAppExtnSDK = new JSONObject();
                // The SDK and survey objects are built directly in the extension try. Any failure
                // from here on skips "sdk" and the whole "ext" key, not just one field.
                jsonAppExtnSDK.put("playlist_version", "");
                jsonAppExtnSDK.put("protocol_version", "");
                jsonAppExtnSDK.put("version", SdkVersion.getVersion());
                // exclude_placements starts empty here and is appended to by the SDK category of
                // populateParams at the end of this block.
                addStringArray(jsonAppExtnSDK, "exclude_placements", "");
                addStringArray(jsonAppExtnSDK, "exclude_ads", "");
                jsonAppExtnSDK.put("version", SdkVersion.getVersion());
                jsonAppExtnSDK.put("sdk_url", "");
                // Starts false and is replaced with true for prefetch requests, since a later put
                // with the same key wins.
                jsonAppExtnSDK.put("pre_fetch", false);
                addStringArray(jsonAppExtnSDK, "ad_guids", "");
                if(bIsPrefetch == true)
					jsonAppExtnSDK.put("pre_fetch", true);
				jsonAppExtnSDK.put("config_file_version", context.config.configFileVersion);
				jsonAppExtnSDK.put("is_embedded_in_acrobat", false);

                // Survey
                JSONObject jsonAppExtnSDKSurvey = new JSONObject();
                try {
                    jsonAppExtnSDKSurvey.put("enabled", "false");
                    jsonAppExtnSDKSurvey.put("type", "");
                    jsonAppExtnSDK.put("survey", jsonAppExtnSDKSurvey);
                } catch (JSONException joe) {
                    logger.error("Exception appending Survey Params to JSON Object.");
                    throw joe;
                } catch (Exception e) {
                    throw e;
                }

                JSONObject jsonAppExtnSDKClientData = new JSONObject();
                jsonAppExtnSDKClientData.put("local", "");
                jsonAppExtnSDK.put("client_data", jsonAppExtnSDKClientData);
                addStringArray(jsonAppExtnSDK, "mediation_sdks", "");
                // Appends comma-separated exclude_placements values, so "p1,p2" gives ["p1","p2"].
                populateParams(jsonAppExtnSDK, JsonAppParamsCategory.YuMeJSONAppParamsCategoryYuMeSDKExtn);
                jsonAppExtn.put("sdk", jsonAppExtnSDK);

                jsonReq.put("ext", jsonAppExtn);
            } catch (JSONException joe) {
                joe.printStackTrace();
                logger.error("Exception appending Extension Params to JSON Object.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException joe) {
            joe.printStackTrace();
            logger.error("Exception creating Request JSON Object.");
            // Discards the partial object, so callers get null rather than a request missing its
            // id or impression.
            jsonReq = null;
        } catch (Exception e) {
            e.printStackTrace();
            jsonReq = null;
        }

        return jsonReq;
    }

    /**
     * Errors are caught and logged here, not thrown. The impression is then still added, but
     * without a "video" key; a null result from getAdParams ends up the same way.
     */
    private void addVideoParams(JSONObject jsonParent, YuMeAdBlockType eAdBreakType) throws JSONException, Exception {
        try {
            JSONObject jsonVideo = new JSONObject();
            // Sent as the delivery array [1,2].
            int intSupportedTypes[] = { 1, 2 };
            YuMeAdParams params = context.getAdParams();
            JSONArray jsonAdTypeArray = new JSONArray();
            // Formats keep the list's order, so the first preferred format stays first in mimes; a
            // null list gives an empty array.
            if (params.videoAdFormatsPriorityList != null) {
                for (int i = 0; i < params.videoAdFormatsPriorityList.size();
                        i++) {
                    jsonAdTypeArray
                            .put(params.videoAdFormatsPriorityList.get(i));
                }
            }
            jsonVideo.put("mimes", jsonAdTypeArray);
            jsonVideo.put("linearity", 1);
            jsonVideo.put("minduration", 0);
            jsonVideo.put("maxduration", 0);
            addStringArray(jsonVideo, "protocols", "");
            YuMeAdViewInfo adPlayerSize = context.getAppInterface().YuMeApp_GetAdViewInfo();
            if (adPlayerSize != null) {
                jsonVideo.put("w", adPlayerSize.width);
                jsonVideo.put("h", adPlayerSize.height);
            } else {
                jsonVideo.put("w", 0);
                jsonVideo.put("h", 0);
            }
            int startDelay = 0;
            // Pre-roll and any other break type keep 0, MIDROLL sends -1 and POSTROLL sends -2.
            switch (eAdBreakType) {
                case MIDROLL:
                    startDelay = -1;
                    break;
                case POSTROLL:
                    startDelay = -2;
                    break;
                default:
                    break;
            }
            jsonVideo.put("startdelay", startDelay);
            addStringArray(jsonVideo, "playbackmethod", "");
            addIntArray(jsonVideo, "delivery", intSupportedTypes);
            addStringArray(jsonVideo, "api", "");
            addStringArray(jsonVideo, "companionad", "");
            addStringArray(jsonVideo, "companiontype", "");
            jsonParent.put("video", jsonVideo);
        } catch (JSONException joe) {
            joe.printStackTrace();
            logger.error("Exception appending Video Params to JSON Object.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each category reads its query parameters through getQsParam. It then overwrites fields the
     * caller already put, or appends to arrays the caller already created. A category without a
     * case leaves the object unchanged. It must run after the parses in buildRequest, because
     * getQsParam reads the lists they fill.
     */
    private void populateParams(JSONObject jsonObject, JsonAppParamsCategory eParamCat) throws JSONException, Exception {
        if (null == jsonObject) {
            logger.error("populateQsParamsInJsonObject(): Invalid input received.");
            return;
        }
        String paramVal;
        switch (eParamCat) {
            case YuMeJSONAppParamsCategoryContent:
                // Content
                paramVal = getQsParam("title");
                jsonObject.put("title", paramVal);
                break;

            case YuMeJSONAppParamsCategoryContentExtn:
                // App->Content->Extn
                paramVal = getQsParam("guid");
                jsonObject.put("guid", paramVal);

                paramVal = getQsParam("ad_break");
                // Integer.parseInt rejects an empty string and decimals, so a missing ad_break or
                // a value of "2.5" sends 0.
                try {
                    jsonObject.put("ad_break", Integer.parseInt(paramVal));
                } catch (NumberFormatException nfe) {
                    jsonObject.put("ad_break", 0);
                }

                paramVal = getQsParam("duration");
                try {
                    jsonObject.put("duration", Integer.parseInt(paramVal));
                } catch (NumberFormatException nfe) {
                    jsonObject.put("duration", 0);
                }

                paramVal = getQsParam("tags");
                addStringArray(jsonObject, "tags", paramVal);

                paramVal = getQsParam("categories");
                addStringArray(jsonObject, "categories", paramVal);
                break;

            case YuMeJSONAppParamsCategoryDeviceExtn:
                // App->Device->Extn
                paramVal = getQsParam("app_screen");
                if (paramVal == "") {
                    paramVal = "main";
                }
                jsonObject.put("embedded_in",
                        "app://" + context.bsp.YuMeBSP_GetAppName() + "/" + paramVal + "/"
                                + context.bsp.YuMeBSP_GetAppVersion());
                break;

            case YuMeJSONAppParamsCategoryDeviceGeo:
                // App->Device->Geo
                float latValue = 0.00000f;
                float longValue = 0.00000f;

                paramVal = getQsParam("lat");
                // Parsed floats replace the double defaults from the caller: "37.77" gives 37.77f,
                // while an empty or non-numeric value keeps 0.
                try {
                    latValue = Float.parseFloat(paramVal);
                } catch (NumberFormatException nfe) {
                }
                paramVal = getQsParam("lon");
                try {
                    longValue = Float.parseFloat(paramVal);
                } catch (NumberFormatException nfe) {
                }

                if (latValue != 0 && longValue != 0) {
                    jsonObject.put("type", 3);// If lat and long are set, then
                    // type should be 3
                }

                jsonObject.put("lat", latValue);
                jsonObject.put("lon", longValue);

                paramVal = getQsParam("country");
                // A missing country defaults to "USA"; city and zip stay empty when absent.
                if (paramVal == "") {
                    paramVal = "USA";
                }
                jsonObject.put("country", paramVal);

                paramVal = getQsParam("city");
                jsonObject.put("city", paramVal);

                paramVal = getQsParam("zip");
                jsonObject.put("zip", paramVal);

                break;

            case YuMeJSONAppParamsCategoryDeviceGeoExtn:
                // App->Device->Geo->Extn
                paramVal = getQsParam("state");
                jsonObject.put("state", paramVal);

                break;

            case YuMeJSONAppParamsCategoryDevice:
                // App->Device
                paramVal = getQsParam("ip");
                // Lookup order is the ip parameter, then client_ip, then the loopback address
                // 127.0.0.1.
                if (paramVal == "") {
                    paramVal = getQsParam("client_ip");
                }
                if (paramVal == "") {
                    paramVal = "127.0.0.1";
                }
                jsonObject.put("ip", paramVal);

                break;

            case YuMeJSONAppParamsCategoryUser:
                // User/App
                paramVal = getQsParam("gender");
                // male and female map to M and F in any letter case. Any other given value, such
                // as "O", is sent unchanged, and a missing one becomes "0".
                if (paramVal.equalsIgnoreCase("male")) {
                    paramVal = "M";
                } else if (paramVal.equalsIgnoreCase("female")) {
                    paramVal = "F";
                }
                if (paramVal == "") {
                    paramVal = "0";
                }
                jsonObject.put("gender", paramVal);

                paramVal = getQsParam("yob");
                // 1000 is the fallback year when yob is missing or not an integer: "1985" gives
                // 1985, while "85x" gives 1000.
                int iParamVal = 1000;
                try {
                    iParamVal = Integer.parseInt(paramVal);
                    jsonObject.put("yob", iParamVal);
                } catch (NumberFormatException nfe) {
                    jsonObject.put("yob", iParamVal);
                }
                break;

            case YuMeJSONAppParamsCategoryUserDemography:
                // User/App->Extn->Demography
                paramVal = getQsParam("age");
                try {
                    // A missing or non-integer age sends 0.
                    iParamVal = Integer.parseInt(paramVal);
                } catch (NumberFormatException nfe) {
                    iParamVal = 0;
                }
                jsonObject.put("age", iParamVal);

                paramVal = getQsParam("income");
                jsonObject.put("income", paramVal);

                paramVal = getQsParam("keywords");
                addStringArray(jsonObject, "keywords", paramVal);

                paramVal = getQsParam("interests");
                addStringArray(jsonObject, "interests", paramVal);

                paramVal = getQsParam("education");
                jsonObject.put("education", paramVal);

                break;

            case YuMeJSONAppParamsCategoryYuMeSDKExtn:
                // App=>Extn=>SDKExtn
                paramVal = getQsParam("exclude_placements");
                addStringArray(jsonObject, "exclude_placements", paramVal);
                break;
            case YuMeJSONAppParamsCategoryAccelerometer:
                // Device->Extn->Hardware->Accelerometer
                // any unparsable axis resets all three axes to 0
                try {
                    // A missing axis comes back as an empty string, which fails to parse, so the
                    // catch resets every axis, including any already written.
                    paramVal = getQsParam("xaxis");
                    jsonObject.put("xaxis", Integer.parseInt(paramVal));
                    paramVal = getQsParam("yaxis");
                    jsonObject.put("yaxis", Integer.parseInt(paramVal));
                    paramVal = getQsParam("zaxis");
                    jsonObject.put("zaxis", Integer.parseInt(paramVal));
                } catch (NumberFormatException nfe) {
                    jsonObject.put("xaxis", 0);
                    jsonObject.put("yaxis", 0);
                    jsonObject.put("zaxis", 0);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Looks a name up without regard to letter case. The first match in the updated list wins;
     * otherwise the first match in the ad list; otherwise an empty string. With updated "Age=30"
     * and ad "age=25", looking up "age" returns "30". A null list is skipped as if empty.
     */
    private String getQsParam(String name) {
        String value = "";
        if (name != null && updatedQsParams != null) {
            for (int i = 0; i < updatedQsParams.size(); i++) {
                QSParams qsParam = updatedQsParams.get(i);
                if (qsParam.name.equalsIgnoreCase(name)) {
                    value = qsParam.value;
                    break;
                }
            }
        }
        // Falls through to the ad list only when the updated list gave nothing. Stored values are
        // never empty, because pieces without a value are dropped during parsing.
        if (value == "") {
            if (name != null && adQsParams != null) {
                for (int i = 0; i < adQsParams.size(); i++) {
                    QSParams qsParam = adQsParams.get(i);
                    if (qsParam.name.equalsIgnoreCase(name)) {
                        value = qsParam.value;
                        return value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Splits the ad-params query string on "&", then each piece on "=". A piece needs both a name
     * and a value, so "a=" and a bare "b" are skipped, and "a=b=c" keeps name a and value b. Names
     * and values are stored as written, with no URL decoding.
     */
    private void parseAdQsParams() throws Exception {
        try {
            int qsElemCount = 0;
            YuMeAdParams adParams = context.getAdParams();
            String qsParam = null;
            if (adParams != null && adParams.qsParams != null) {
                qsParam = adParams.qsParams;
            }
            if (qsParam != null) {
                String strings[] = qsParam.split("&");
                if (strings != null) {
                    for (int i = 0; i < strings.length; i++) {
                        if (!strings[i].equals("")) {
                            String substrings[] = strings[i].split("=");
                            if (substrings != null && substrings.length > 1) {
                                QSParams qsParams = new QSParams(this);
                                qsParams.name = substrings[0];
                                qsParams.value = substrings[1];
                                // qsElemCount always equals the list's size, so this indexed add
                                // appends in query-string order.
                                adQsParams.add(qsElemCount, qsParams);
                                qsElemCount++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The list is set to null before rethrowing. getQsParam treats a null list as empty,
            // and buildRequest returns null in this case anyway.
            adQsParams = null;
            throw e;
        }
    }

    /**
     * Same splitting rules as parseAdQsParams, applied to the updated-parameters string from the
     * app interface; a null string leaves the list empty.
     */
    private void parseUpdatedQsParams() throws Exception {
        try {
            int qsElemCount = 0;
            String qsParam = context.getAppInterface().YuMeApp_GetUpdatedQSParams();
            if (qsParam != null) {
                String strings[] = qsParam.split("&");
                if (strings != null) {
                    for (int i = 0; i < strings.length; i++) {
                        if (!strings[i].equals("")) {
                            String substrings[] = strings[i].split("=");
                            if (substrings != null && substrings.length > 1) {
                                QSParams qsParams = new QSParams(this);
                                qsParams.name = substrings[0];
                                qsParams.value = substrings[1];
                                updatedQsParams.add(qsElemCount, qsParams);
                                qsElemCount++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            updatedQsParams = null;
            throw e;
        }
    }

    /**
     * Appends to the array already stored under the key, or starts a new one, then writes it back.
     * A null values array still leaves an empty array under the key.
     */
    private void addIntArray(JSONObject jsonObject, String strJsonName, int[] values) throws JSONException, Exception {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray(strJsonName);
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            if (jsonArray != null) {
                if (values != null) {
                    for (int value : values) {
                        jsonArray.put(value);
                    }
                }
                jsonObject.put(strJsonName, jsonArray);
            }
        } catch (JSONException joe) {
            logger.error("Exception appending " + strJsonName + " JSON Array.");
            throw joe;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Appends comma-separated pieces to the array already under the key, or to a new one, skipping
     * empty pieces, so "a,,b" adds "a" and "b". Pieces are not trimmed, so "a, b" adds " b". With
     * null or empty input the key still ends up holding an array, which is how callers create the
     * empty placeholders that populateParams later appends to.
     */
    private void addStringArray(JSONObject jsonObject, String strJsonName, String values) throws JSONException, Exception {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray(strJsonName);
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            if (jsonArray != null) {
                {
                    if (values != null && values != "") {
                        String strings[] = values.split(",");
                        if (strings != null) {
                            for (int i = 0; i < strings.length; i++) {
                                if (!strings[i].equals("")) {
                                    jsonArray.put(strings[i]);
                                }
                            }
                        }
                    }
                }
                jsonObject.put(strJsonName, jsonArray);
            }
        } catch (JSONException joe) {
            logger.error("Exception appending " + strJsonName + " JSON Array.");
            throw joe;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Ad-parameter pairs for the current request, replaced at the start of every buildRequest call
     * and searched second by getQsParam.
     */
    private List<QSParams> adQsParams;
    /**
     * Updated-parameter pairs from the app interface, searched first by getQsParam, so they
     * override ad parameters with the same name.
     */
    private List<QSParams> updatedQsParams;
    private AdSdkContext context;
    /**
     * Viewport string from the last player section that got that far; empty until a build reaches
     * it.
     */
    private String viewPort = "";
}
