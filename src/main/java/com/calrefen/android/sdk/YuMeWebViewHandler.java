/*
 * Sets up an Android WebView to host a page that talks to native code through a JavaScript bridge,
 * and offers ways to load that page, push script into it and stop its media. The constructor
 * applies the settings and attaches the client, chrome client and touch listener, passing itself
 * to the client. Callers load the page with loadMainPage, which registers the bridge first.
 * injectJavascript then runs scripts on the UI thread of the hosting Activity.
 */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YuMeWebViewHandler extends WebView {
    //~ Static fields/initializers --------------------------------------------------------------------------------------

    private static String javascriptInterfaceName = "ZIS_YUME_ANDROID";
    /**
     * Shared by every instance for trace and error messages.
     */
    static Logger                logger                  = Logger.getInstance();

    //~ Instance fields -------------------------------------------------------------------------------------------------

    protected Handler handler = null;
    /**
     * Returned by isLoaded; it starts false and this class only reads it.
     */
    protected boolean loaded  = false;

    //~ Constructors ----------------------------------------------------------------------------------------------------

    public YuMeWebViewHandler(Context context) {
        super(context);

        // setLayerType exists from API 11, so older devices keep their default layer.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        getSettings().setJavaScriptEnabled(true);
        setKeepScreenOn(true);
        // A scale of 0 leaves the initial zoom to the WebView default.
        setInitialScale(0);

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // enable support for new window
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);

        // enable html5 local storage
        getSettings().setDomStorageEnabled(true);

        // enable database
        getSettings().setDatabaseEnabled(true);

        // disable cache
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Give focus to webpage
        requestFocus(View.FOCUS_DOWN | View.FOCUS_UP | View.FOCUS_FORWARD | View.FOCUS_BACKWARD);

        // let media play without a user gesture where the platform offers the setting (looked up by reflection)
        Method[] methods = WebSettings.class.getDeclaredMethods();

        // Matches by name, ignoring case, so the setting is applied on releases where WebSettings
        // declares it and skipped where it does not; every matching method is invoked with false.
        for (Method method : methods) {
            if (method.getName().equalsIgnoreCase("setMediaPlaybackRequiresUserGesture")) {
                logger.log("Using SetMediaPlaybackRequiresUserGesture Method");

                // Reflection failures are only logged, so construction goes on and the gesture
                // requirement stays at its default.
                try {
                    method.invoke(getSettings(), false);
                } catch (IllegalArgumentException e) {
                    logger.log(e.getMessage());
                } catch (IllegalAccessException e) {
                    logger.log(e.getMessage());
                } catch (InvocationTargetException e) {
                    logger.log(e.getMessage());
                }
            }
        }

        // setAllowUniversalAccessFromFileURLs exists from API 16; false keeps scripts in file:
        // pages from reaching other origins.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        getSettings().setSupportZoom(false);
        getSettings().setUseWideViewPort(false);
        getSettings().setLoadWithOverviewMode(true);
        // The client receives this view so that it can act on it.
        setWebViewClient(new YuMeWebViewClient(this));
        setWebChromeClient(new YuMeWebChromeClient());
        setOnTouchListener(new YuMeTouchListener());

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    //~ Inner Interfaces ------------------------------------------------------------------------------------------------

    public static interface Handler {
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void loadMainPage(String html, YuMeJSSDKBridgeHandler jsbridge) {
        logger.log("Loading the Main Page modified html");

        // Registered before loadUrl so the page's scripts find the bridge under the shared name as
        // soon as they run.
        this.addJavascriptInterface(jsbridge, javascriptInterfaceName);

        // The html argument is handed to loadUrl, so it is treated as a URL to load, not as
        // markup.
        this.loadUrl(html);
    }

    public void injectJavascript(final String script) {

        // For example, the script "play()" becomes "javascript:play()", which loadUrl runs in the
        // current page.
        final String javascript_url = "javascript:" + script;
        logger.log("Inject: " + javascript_url);

        Context ctx = this.getContext();

        // Only an Activity offers runOnUiThread; with any other context the script is dropped
        // without notice.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new JavascriptInjectRunnable(this, javascript_url));
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    // Pauses the web view and clears the page so that playing media stops
    public void stopWebVideo() {
        try {
            // If the reflective onPause call throws, the later steps are skipped and the error is
            // only printed.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this, (Object[]) null);
            stopLoading();
            // Loading about:blank and then reloading replaces the page, which tears down any media
            // still playing.
            loadUrl("about:blank");
            reload();
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
